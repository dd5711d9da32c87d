package com.drabevex.bancapp.android.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the app's {@link Authenticator} to the AccountManager, which binds this service for the
 * account type declared in res/xml/authenticator.xml.
 */
public class AuthenticatorService extends Service {

    private Authenticator myAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        myAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myAuthenticator.getIBinder();
    }
}
