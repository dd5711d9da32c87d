package com.drabevex.bancapp.android.bat.lockpattern;

import android.view.View;

/**
 * View Compat v16
 * 
 * 
 */
public class ViewCompat_v16 {
    /**
     * Request the announcement of a accessibility event. The event will be
     * populated with the speech value
     * 
     * @param view
     *            the view
     * @param speech
     *            the speech to announce
     */
    public static void announceForAccessibility(final View view, final CharSequence speech) {
        // View.announceForAccessibility exists only from API 16, so this must not run on older
        // platforms.
        view.announceForAccessibility(speech);
    }
}
