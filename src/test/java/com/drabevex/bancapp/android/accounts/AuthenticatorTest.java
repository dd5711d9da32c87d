/*
 * Checks the two UserAccountMgr entry points that go through the account manager: adding an
 * account and asking for a token. Each launches a screen whose intent carries an
 * AccountAuthenticatorResponse. The tests play that screen's part by calling the response
 * directly, then idle the main looper so the answer reaches the callback given to UserAccountMgr.
 */
package com.drabevex.bancapp.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.registration.RegistrationDetails;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class AuthenticatorTest {

    @Test
    public void addingTheAccountOpensRegistrationWhoseResultReachesTheCaller() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> created = new ArrayList<>();

        // Adding the account must start RegistrationDetails rather than finish by itself.
        UserAccountMgr.getInstance().setupNewAccount(host, created::add);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RegistrationDetails.class.getName(), started.getComponent().getClassName());

        // what RegistrationDetails hands back once the account is created
        Bundle result = new Bundle();
        result.putBoolean(UserAccountMgr.KEY_CREATION_SUCCESSFUL, true);
        response(started).onResult(result);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback must run exactly once, with the creation flag true.
        assertEquals("[true]", created.toString());
    }

    @Test
    public void askingForATokenOpensTheLoginScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle userData = new Bundle();
        // The account is active but has no token, so reAuthoriseLogin has to start the login
        // screen instead of answering with a session.
        userData.putString("ACCOUNT_ACTIVE", "true");
        AccountManager.get(host).addAccountExplicitly(
                new Account(host.getString(R.string.app_name), host.getString(R.string.account_type)), null, userData);
        UserAccountMgr.getInstance().setAuthToken(null);
        final List<String> answers = new ArrayList<>();

        UserAccountMgr.getInstance().reAuthoriseLogin(host, answers::add);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), started.getComponent().getClassName());

        // the login screen left without logging in
        response(started).onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        // A cancelled login answers the callback once, with null in place of a token.
        assertTrue(answers.get(0) == null);
    }

    /**
     * Reads the response that the account manager attached to the launched screen's intent.
     */
    private static AccountAuthenticatorResponse response(Intent started) {
        return started.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
    }
}
