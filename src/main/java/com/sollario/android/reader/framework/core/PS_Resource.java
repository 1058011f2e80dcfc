package com.sollario.android.reader.framework.core;

/**
 * PS_Resource
 *
 * A resource url and the path of the file it is stored in.
 */
public class PS_Resource {
    public String url;
    public String filePath;

    /**
     * Pairs a resource URL with the local file path it is saved to; neither value is checked.
     */
    public PS_Resource(String url, String filePath) {
        this.url      = url;
        this.filePath = filePath;
    }
}
