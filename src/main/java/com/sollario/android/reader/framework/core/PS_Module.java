package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Module class framework it does nothing except for provide lifecycle methods.
 */
public class PS_Module extends FrameLayout {

    /**
     * All hooks are empty, so subclasses override only the ones they need.
     */
    public PS_Module(Context context) {
        super(context);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
