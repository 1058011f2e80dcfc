package com.sollario.android.reader.framework.core;

/**
 * Holds the info for one tab.
 */
public class PS_TabInfo {
    public Class<?> c;
    public String TAG;
    public int icon;
    public String label;
    /**
     * A Boolean object, so it stays null until set; unboxing a null value throws
     * NullPointerException.
     */
    public Boolean showHeader;
}
