package com.drabevex.bancapp.android.bat.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the pattern library's preference utilities: gives access to the library's own
 * preferences file.
 */
public class Prefs {

    /**
     * Gets the preferences of the pattern library.
     *
     * @param ctx
     *            the context
     * @return the library's shared preferences
     */
    public static SharedPreferences p(final Context ctx) {
        return ctx.getSharedPreferences(Sys.LIB_NAME, Context.MODE_PRIVATE);
    }
}
