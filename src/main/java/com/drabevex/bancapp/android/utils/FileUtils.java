package com.drabevex.bancapp.android.utils;

import android.content.Context;

import java.io.File;

/**
 * Files the app keeps in its own files directory.
 */
public class FileUtils {

    public static void deleteCachedImage(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }
    }
}
