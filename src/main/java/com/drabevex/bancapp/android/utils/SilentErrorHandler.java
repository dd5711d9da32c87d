package com.drabevex.bancapp.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

/**
 * A dummy implementation of {@link ErrorHandler} that provides no UI and produces a log message when an error has
 * occured. Useful for detection of service error codes in an instance where you do not want to display any UI but still
 * detect specific errors.
 */
public class SilentErrorHandler extends ErrorHandler {

    /**
     * Used only to look up error message strings by name.
     */
    private final Context myContext;

    /**
     * @param context
     *            used to look up error messages
     */
    public SilentErrorHandler(Context context) {
        super();
        myContext = context;
    }

    /**
     * @param context
     *            used to look up error messages
     * @param fragmentName
     *            name passed on to the base error handler
     */
    public SilentErrorHandler(Context context, String fragmentName) {
        super(fragmentName);
        myContext = context;
    }

    @Override
    protected void queueDialog(int eventId, String errorCode, String errorMessage) {

        // If a screen does not set an error message, Get a message based on the error code that was returned:
        if (TextUtils.isEmpty(errorMessage)) {
            try {
                // The string is looked up by name, so code "500" reads resource "error_code_500".
                // An unknown name gives identifier 0, and getString then throws
                // Resources.NotFoundException.
                errorMessage = myContext.getString(myContext.getResources().getIdentifier(
                        "error_code_" + errorCode, "string", myContext.getPackageName()));
            } catch (Resources.NotFoundException e) {
                // This error code is not known:
                Log.e(SilentErrorHandler.class.getSimpleName(), "Error code '" + errorCode
                        + "' for is not known. Error occured in class " + getClass().getSimpleName() + " [" + e + "]");
                // For an unknown code, only the error line is logged and the warning below is
                // skipped.
                return;
            }
        }

        // Log the error:
        Log.w(SilentErrorHandler.class.getSimpleName(), "A request failed with error code '" + errorCode
                + "' and message '" + errorMessage + "'");

    }

    @Override
    public Activity getActivity() {
        // This handler has no UI, so anything reading getActivity() from it must handle null.
        return null;
    }

    @Override
    public void onTryAgainPositiveClick() {
        // Nothing to do
    }

    @Override
    public void onTryAgainNegativeClick() {
        // Nothing to do
    }

    @Override
    public void onTimeOutClick() {
        // Nothing to do
    }

    @Override
    public String convertErrorCode(String errorCode) {
        // Codes are used as given, with no registration-specific mapping.
        return errorCode;
    }
}
