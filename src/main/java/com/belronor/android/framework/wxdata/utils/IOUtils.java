package com.belronor.android.framework.wxdata.utils;

import java.io.File;

import android.content.Context;

/**
 * Private sub-directories of the app's files directory. init(Context) must be called first, with
 * the application.
 */
public final class IOUtils {

    private static Context appContext;

    private IOUtils() {
    }

    public static void init(Context context) {
        // Keeps the application context, not an activity, so the static field holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * @return the private sub-directory, created when missing, or null when it can't be
     */
    public static File getFilesDir(String subDirName) {
        // Throws NullPointerException if init has not run.
        File dir = new File(appContext.getFilesDir(), subDirName);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * Deletes the files of the private sub-directory.
     */
    public static void clearFilesDirs(String subDirName) {
        File[] files = new File(appContext.getFilesDir(), subDirName).listFiles();
        if (files != null) {
            for (File file : files) {
                // Deletes only the direct entries. A non-empty sub-directory stays, and failed
                // deletes are ignored.
                file.delete();
            }
        }
    }
}
