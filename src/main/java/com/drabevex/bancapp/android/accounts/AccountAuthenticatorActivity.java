package com.drabevex.bancapp.android.accounts;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An AppCompat activity that the account authenticator starts: it hands the result set by
 * setAccountAuthenticatorResult back to the AccountManager caller when it finishes, or reports a
 * cancel when none was set.
 */
public class AccountAuthenticatorActivity extends AppCompatActivity {

    private AccountAuthenticatorResponse myResponse;
    private Bundle myResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (myResponse != null) {
            myResponse.onRequestContinued();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        myResult = result;
    }

    @Override
    public void finish() {
        if (myResponse != null) {
            if (myResult != null) {
                myResponse.onResult(myResult);
            } else {
                myResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            myResponse = null;
        }
        super.finish();
    }
}
