package com.lorridor.utils;

import android.content.Context;

/**
 * Where the app keeps its files.
 */
public class FileUtil {
    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
