/*
 * Exposes a stub authenticator to the account framework. onCreate builds one SyncAuthenticator for
 * the service, and onBind hands out that instance's binder, so every bind of this service reaches
 * the same object. Each method of the authenticator either returns null or throws
 * UnsupportedOperationException.
 */
package com.drabevex.bancapp.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator of the sync account type (R.string.sync_account_type): the system lets the app
 * add the account that SyncUtils.createSyncAccount creates for the manifest sync adapter only when
 * the app authenticates that type. The account carries no credentials, so nothing is supported.
 */
public class SyncAuthenticatorService extends Service {

    /**
     * Set in onCreate and read only by onBind; the system runs onCreate before any onBind, so the
     * field is set by then.
     */
    private SyncAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new SyncAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Has no state of its own; the Context is only passed on to the base class.
     */
    private static class SyncAuthenticator extends AbstractAccountAuthenticator {

        SyncAuthenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returns null rather than a Bundle holding an intent, so no add-account screen is
            // started for this type.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            // Any token request for this account type fails here, because the account holds no
            // credentials to make a token from.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
