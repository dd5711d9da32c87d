package com.drabevex.bancapp.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabevex.bancapp.android.bat.registration.RegistrationDetails;

/**
 * The app's account authenticator, bound by the AccountManager through
 * {@link AuthenticatorService}. Adding an account starts the registration
 * ({@link RegistrationDetails}); asking for an auth token starts the login
 * ({@link AuthenticatorActivity}). Both screens hand their result back through the
 * authenticator response they are given.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context myContext;

    public Authenticator(Context context) {
        super(context);
        myContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return intentResult(new Intent(myContext, RegistrationDetails.class), response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        return intentResult(new Intent(myContext, AuthenticatorActivity.class), response);
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // the user's local banking data goes with the account
        UserAccountMgr.getInstance().cleanUpUserData(myContext);
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * A result asking the AccountManager to start the given screen, which answers the response.
     */
    private static Bundle intentResult(Intent intent, AccountAuthenticatorResponse response) {
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}
