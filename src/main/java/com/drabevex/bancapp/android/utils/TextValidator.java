package com.drabevex.bancapp.android.utils;

/**
 * An implementation of this class returns true if all the input fields are valid.
 */
public interface TextValidator {
    /**
     * Checked after every text change to decide whether the form's control button is enabled.
     */
    public boolean isDataValid();
}
