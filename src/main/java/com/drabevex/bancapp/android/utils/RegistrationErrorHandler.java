package com.drabevex.bancapp.android.utils;

import android.content.Intent;

import com.drabevex.bancapp.android.ui.HomeActivity;

/**
 * Error handler implementation for processing errors during the Auth/Registration flow.
 * Unlike most generic error handlers, this class provides more tailored handling for
 * registration-specific errors.
 */
public abstract class RegistrationErrorHandler extends ErrorHandler {

    /**
     * @param fragmentName
     *            name passed on to the base error handler
     */
    public RegistrationErrorHandler(String fragmentName) {
        super(fragmentName);
    }

    // Error code 4406 is mapped to its registration-specific variant "4406_reg".
    @Override
    public String convertErrorCode(String errorCode) {
        // Null codes throw here. Only "4406" is changed, becoming "4406_reg"; every other code is
        // returned unchanged.
        if (errorCode.equals("4406")) {
            return errorCode + "_reg";
        }
        return errorCode;
    }

    @Override
    public void onTimeOutClick() {
        // A timeout is handled the same way as the positive "Try Again" button.
        tryAgain();
    }

    @Override
    public void onTryAgainPositiveClick() {
        tryAgain();
    }

    @Override
    public void onTryAgainNegativeClick() {
        // Declining to retry leaves the registration flow for HomeActivity. CLEAR_TOP finishes the
        // activities above an existing HomeActivity in the task.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    /**
     * Called when the user taps the "Try Again" button or the request times out.
     */
    public abstract void tryAgain();

}
