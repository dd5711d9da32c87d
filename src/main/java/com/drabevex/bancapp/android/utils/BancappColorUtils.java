package com.drabevex.bancapp.android.utils;

import android.graphics.Color;

/**
 * Colour helpers for the toolbar and status bar shades.
 */
public class BancappColorUtils {

    /** The colour with each RGB channel scaled by the factor (0..1), alpha kept. */
    public static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.max((int) (Color.red(color) * factor), 0),
                Math.max((int) (Color.green(color) * factor), 0),
                Math.max((int) (Color.blue(color) * factor), 0));
    }
}
