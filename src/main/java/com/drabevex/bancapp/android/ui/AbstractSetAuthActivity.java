/*
 * Base screen for setting a PIN during registration. onCreate reads the AccountBuilder passed in
 * the launching intent, then lets the subclass build its UI through init. The subclass later calls
 * sendRegistration with the chosen PIN, which registers the device through APIMgr and hands the
 * outcome back to the caller as an activity result. The only state shared between calls and
 * callbacks is the builder, the progress dialog and the last error code, which the error handler
 * writes and its try-again callback reads.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.utils.AccountBuilder;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSetAuthActivity extends BancAppActivty {
    /**
     * Result code returned instead of RESULT_OK or RESULT_CANCELED when the user retries after
     * error code "4475", so the caller can tell this case apart.
     */
    public static final int RESULT_SETPIN = 155;
    public static final String RETURN_EXTRA_REGISTRATION_RESPONSE = "REGISTRATION_RESPONSE";
    public static final String RETURN_EXTRA_PIN_LENGTH = "PIN_LENGTH";
    public static final String INTENT_EXTRA_ACCOUNT_BUILDER = "ACCOUNT_BUILDER";

    /**
     * Taken from the INTENT_EXTRA_ACCOUNT_BUILDER extra. sendRegistration dereferences it without
     * a check, so the launching intent must supply it.
     */
    private AccountBuilder myAccountBuilder;
    private ProgressDialog myProgressDialog;

    /**
     * Called exactly once from onCreate, after the builder is read and before the loading state is
     * cleared, so subclasses can already use the builder here.
     */
    protected abstract void init();

    /**
     * Holds the last code passed through the registration error handler's convertErrorCode, such
     * as "4406_reg". onTryAgainPositiveClick reads it to choose between returning RESULT_SETPIN
     * and resending.
     */
    private String errorCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarColor(ContextCompat.getColor(this, R.color.section_banking));
        myAccountBuilder = (AccountBuilder) getIntent().getSerializableExtra(INTENT_EXTRA_ACCOUNT_BUILDER);

        // The builder must be assigned before this call.
        init();

        setLoadingState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog may still be showing if the activity is destroyed while a request is in
        // flight. Dismissing it here and nulling the field releases its window.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button returns to HomeActivity with CLEAR_TOP instead of simply going
        // back.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(AbstractSetAuthActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Shows a blocking progress dialog, then sends the PIN and the device details through
     * APIMgr.registerUser. On success it finishes with RESULT_OK. Failures go to the error
     * handler, which can resend, cancel, return RESULT_SETPIN or go home.
     */
    protected void sendRegistration(final String pin) {
        // Every call, including a resend from the try-again callback, creates a new dialog and
        // overwrites the field.
        myProgressDialog = ProgressDialog.show(AbstractSetAuthActivity.this, "", "Processing your request...", true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

        ErrorHandler errorHandler = new ErrorHandler("getRegistrationChallenge") {

            @Override
            public String convertErrorCode(String code) {

                // Only "4406" is rewritten, to "4406_reg", before it is stored and returned. Every
                // other code passes through unchanged.
                if(code.equals("4406")) {
                    code = code+"_reg";
                }
                AbstractSetAuthActivity.this.errorCode = code;
                return code;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed before the base handler runs, so it does not
                // stay up behind any error dialog the base handler shows.
                myProgressDialog.dismiss();
                super.onErrorResponse(error);
            }

            @Override
            public void onTimeOutClick() {
                reRegister();
            }

            @Override
            public void onTryAgainPositiveClick() {

                // When the stored code is "4475", the activity finishes with RESULT_SETPIN. For
                // any other code it resends the same PIN, which builds a fresh dialog and error
                // handler.
                if(AbstractSetAuthActivity.this.errorCode != null && AbstractSetAuthActivity.this.errorCode.equals("4475")){
                    Intent intent1 = new Intent();
                    setResult(RESULT_SETPIN, intent1);
                    finish();
                }else {
                    sendRegistration(pin);
                }
            }

            @Override
            public void onTryAgainNegativeClick() {
                // Only starts HomeActivity with CLEAR_TOP and sets no result here.
                Intent intent1 = new Intent(getActivity(), HomeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            }

            @Override
            public Activity getActivity() {
                return AbstractSetAuthActivity.this;
            }

            @Override
            protected void registerAgainDialog(String title, String message) {
                // Both the timeout callback and this dialog's button end in reRegister.
                showDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reRegister();
                    }
                }, null, title, message);
            }

            private void reRegister() {
                Intent intent = new Intent();
                // RESULT_CANCELED with an empty intent tells the caller that registration has to
                // start over.
                setResult(RESULT_CANCELED, intent);
                finish();
            }

        };

        String deviceLabel = myAccountBuilder.getDeviceLabel();
        String deviceHardwareId = myAccountBuilder.getDeviceHardwareId();
        String authToken = myAccountBuilder.getSessionToken();
        // The key argument is the last 16 characters of the hardware id: for a 20-character id,
        // substring(4) keeps characters 4 to 19. An id shorter than 16 characters makes substring
        // throw. The device id is passed with all hyphens removed.
        String encryptedPin = Encrypter.encrypt(deviceHardwareId.substring(myAccountBuilder.getDeviceHardwareId().length() - 16),
                                                myAccountBuilder.getDeviceId().replace("-", ""), pin);

        Map<String, String> options = new HashMap<>();
        // The encrypted PIN is sent under the challenge name held in the builder, as the only
        // entry in the options map.
        options.put(myAccountBuilder.getPinChallengeName(), encryptedPin);

        APIMgr.registerUser(this, deviceLabel, deviceHardwareId, authToken, options, new Response.Listener<RegRequirements>() {
            @Override
            public void onResponse(RegRequirements response) {
                myProgressDialog.dismiss();

                // The PIN length is stored in the builder and also returned as an extra. The PIN
                // itself is never put in the result.
                myAccountBuilder.setPinLength(pin.length());
                Intent intent = new Intent();
                intent.putExtra(RETURN_EXTRA_REGISTRATION_RESPONSE, response);
                intent.putExtra(RETURN_EXTRA_PIN_LENGTH, pin.length());
                setResult(RESULT_OK, intent);
                finish();
            }
        }, errorHandler);
    }
}
