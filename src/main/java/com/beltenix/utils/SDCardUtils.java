package com.beltenix.utils;

import android.os.Environment;

import com.beltenix.MainApplication;

import java.io.File;

public class SDCardUtils {
    /**
     * The app's external files directory while external storage is mounted, else its internal
     * files directory.
     */
    public static String getLocalPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = MainApplication.getApplication().getExternalFilesDir(null);
            if (dir != null) {
                return dir.getPath();
            }
        }
        return MainApplication.getApplication().getFilesDir().getPath();
    }
}
