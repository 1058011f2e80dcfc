package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Async to clear the application's cache folder.
 * Passes the final result back to the GenericListener
 */
public class PS_DataClearer extends AsyncTask<Object, Integer, Boolean> {

    /**
     * The context.
     */
    private Context context;

    /**
     * The listener.
     */
    private PS_Sollario.GenericListener listener;


    /**
     * Instantiates a new PS_DataClearer
     *
     * @param context  the context
     * @param listener the listener
     */
    public PS_DataClearer(Context context, PS_Sollario.GenericListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Does cleaning of the data in the background thread.
     */
    protected Boolean doInBackground(Object... p) {
        // Removes the cache folder and everything in it, the folder itself included; the result is
        // always true.
        File root = context.getCacheDir();
        deleteRecursive(root);
        return true;
    }

    /**
     * On post execute fire off the listener on the call back.
     *
     * @param result the result
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, so finished is called there. This class never calls
        // cancelled.
        if (listener != null) {
            listener.finished();
        }
    }

    /**
     * Delete the file, or the directory with everything in it
     *
     * @param fileOrDirectory the file or directory
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are removed first because File.delete only removes an empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
}
