package com.drabevex.bancapp.android.bat.lockpattern;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import com.drabevex.bancapp.android.R;

/**
 * User Interface utilities
 * 
 * 
 */
public class UI {
    private static final String CLASSNAME = UI.class.getName();

    /**
     * Adjusts the size of a floating dialog on large screen devices
     * 
     * @param dialog
     *            the dialog
     */
    public static void adjustDialogSizeForLargeScreen(final Dialog dialog) {
        UI.adjustDialogSizeForLargeScreen(dialog.getWindow());
    }

    /**
     * Adjusts the size of a floating dialog window on large screen devices
     * 
     * @param window
     *            the dialog window
     */
    public static void adjustDialogSizeForLargeScreen(final Window window) {
        // Only floating windows on screens flagged large by a boolean resource are resized. All
        // others keep their current layout.
        if (window.isFloating()
                && window.getContext().getResources()
                        .getBoolean(R.bool.alp_is_large_screen)) {
            // Compute the best fixed height and width
            final DisplayMetrics displayMetrics = window.getContext().getResources()
                    .getDisplayMetrics();
            final boolean displayMetricsPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
            final int displayMetricsMinor = displayMetrics.widthPixels;
            final int displayMetricsMajor = displayMetrics.heightPixels;

            // getFraction multiplies the fraction by the given base. For example, a 65% fraction
            // with a base of 1200 px gives 780 px. Orientation picks only which resource is read,
            // and the base here is always widthPixels.
            final int windowWidth = (int) window
                    .getContext()
                    .getResources()
                    .getFraction(
                            displayMetricsPortrait ? R.dimen.aosp_dialog_fixed_width_minor
                                    : R.dimen.aosp_dialog_fixed_width_major, displayMetricsMinor,
                            displayMetricsMinor);
            // The height base is always heightPixels, with the major or minor resource chosen by
            // orientation.
            final int windowHeight = (int) window
                    .getContext()
                    .getResources()
                    .getFraction(
                            displayMetricsPortrait ? R.dimen.aosp_dialog_fixed_height_major
                                    : R.dimen.aosp_dialog_fixed_height_minor, displayMetricsMajor,
                            displayMetricsMajor);

            // Update the window width and height
            window.setLayout(windowWidth, windowHeight);
        }
    }

    /**
     * Resolves a resource id from the given theme attribute
     * 
     * @param ctx
     *            the context
     * @param resid
     *            the resources id
     * @return the attribute value
     */
    public static int resolveAttribute(final Context ctx, final int resid) {
        // Check from theme first
        final TypedValue typedValue = new TypedValue();

        // Check if failed to resolve the attribute
        if (!ctx.getTheme().resolveAttribute(resid, typedValue, true)) {
            // Zero means the attribute is not in the theme, so callers must treat 0 as no
            // resource.
            return 0;
        }

        // resolveRefs is true, so references are followed and this is the final resource id.
        return typedValue.resourceId;
    }
}
