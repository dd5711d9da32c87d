/*
 * Builds styled strings that join a superscript to a text, raising and resizing only the
 * superscript characters.
 */
package com.drabevex.bancapp.android.core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

/**
 * Utility Class to help with the necessity of superscript on number in the app
 */
public class Superscript {
    public static SpannableString prependSuperscript(String string, String superscript, float sizing) {
        SpannableString str = new SpannableString(superscript + string);
        // Both spans cover indexes 0 up to superscript.length(). With superscript "*" and string
        // "100", only the "*" is raised and scaled by sizing, for example 0.5 for half size.
        str.setSpan(new SuperscriptSpan(), 0, superscript.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(sizing), 0, superscript.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public static SpannableString appendSuperscript(String string, String superscript, float sizing) {
        SpannableString str = new SpannableString(string + superscript);
        // The start index str.length() - superscript.length() selects the tail. For "100" plus
        // "st", the spans cover indexes 3 to 5.
        str.setSpan(new SuperscriptSpan(), str.length() - superscript.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(sizing), str.length() - superscript.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

}
