/*
 * Helpers for activities: pinning the font scale, mapping an error code for logging, hiding the
 * soft keyboard, and converting between booleans and 0/1 ints.
 */
package com.drabevex.bancapp.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the activities.
 */
public class Utils {

    /** Keeps the layouts at the given font scale whatever the device setting. */
    public static void forceFontScale(Context context, Configuration configuration, float scale) {
        // Skips the resource update when the scale already matches. The configuration passed in is
        // changed in place.
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /** The code under which a 4406 error is logged. */
    public static String convert4406LogError(String errorCode) {
        // Any other code, null included, comes back unchanged.
        return "4406".equals(errorCode) ? "4406_log" : errorCode;
    }

    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getIntForBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean getBooleanForInt(int value) {
        // Any non-zero value, negative included, counts as true.
        return value != 0;
    }
}
