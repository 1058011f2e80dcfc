package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * AsyncTask that deletes the files lying directly in the application's data folder.
 */
public class PS_CacheCleaner extends AsyncTask<Object, Integer, Boolean> {

    /**
     * The context.
     */
    private Context context;

    /**
     * Instantiates a new cache cleaner.
     *
     * @param context the context
     */
    public PS_CacheCleaner(Context context) {
        this.context = context;
    }

    /**
     * Does the work in background.
     *
     * @param p the p
     * @return the boolean
     */
    @Override
    protected Boolean doInBackground(Object... p) {

        // delete the files in the application's data folder
        File folder = context.getFilesDir().getParentFile();
        // Only plain files directly in the parent of getFilesDir are deleted; subfolders and their
        // contents stay. Delete results are not checked, so the task returns true regardless.
        for (File childFile : folder.listFiles()) {
            if (childFile.isFile()) {
                childFile.delete();
            }
        }

        // allows for garbage collection!
        context = null;

        return true;
    }
}
