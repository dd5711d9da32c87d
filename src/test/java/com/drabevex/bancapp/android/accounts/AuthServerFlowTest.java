/*
 * Exercises single account flows through the real activities: PIN login after registration, a
 * refused PIN, a PIN change, removing this device, resetting forgotten details, logout and idle
 * timeout. Each test gets its own bank server and a bare host activity from the setup methods. It
 * registers first, then drives screens and checks UserAccountMgr and the latest alert dialog.
 * Where the effect lives at the bank, isLiveAtTheBank probes the session directly, and the test
 * polls it until the bank agrees.
 */
package com.drabevex.bancapp.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.registration.RegistrationDetails;
import com.drabevex.bancapp.android.bat.settings.ManageDevices;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import static com.drabevex.bancapp.android.testing.BankingSession.*;
import com.drabevex.bancapp.android.ui.SetPinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/**
 * Registration, login and device management through the real screens against the bank stand-in
 * (customer 40012345, born 12 April 1985).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class AuthServerFlowTest {

    private BankServer myServer;
    private Application myApp;
    /**
     * A plain activity used as the caller that the registration and login screens are launched
     * from.
     */
    private Activity myHost;

    @Before
    public void startTheBank() throws Exception {
        myApp = RuntimeEnvironment.getApplication();
        myServer = startBank();
        myHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopTheBank() throws Exception {
        // Runs even when a test fails, so each test's server is released.
        stopBank(myServer);
    }

    @Test
    public void registeredDeviceLogsInWithItsPin() throws Exception {
        register(myHost, "1234");
        // Registration must store the registered-device hash in the account's user data.
        assertNotNull(UserAccountMgr.getInstance().getUserData(myApp, UserAccountMgr.USER_DATA_REGISTERED_DEVICE_HASH));
        // Dropping the token means openLogin has to authenticate again.
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        // Filled by openLogin's callback, so a non-empty list means the login completed.
        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(myHost, tokens);
        press(login, "1234");
        waitFor("the session", () -> !tokens.isEmpty());

        assertNotNull(tokens.get(0));
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
        // the devices are as registered, so no "devices changed" dialog
        assertFalse(showingDialog());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        register(myHost, "1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(myHost, new ArrayList<>());
        press(login, "9999");
        waitFor("the error", this::showingDialog);

        // The refusal dialog's message must begin with Incorrect PIN, and the session must stay
        // closed.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Incorrect PIN"));
        assertFalse(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void changedPinIsTheOneThatLogsIn() throws Exception {
        register(myHost, "1234");
        // Opens the login activity in change-PIN mode with the old PIN already supplied, so the
        // test only enters the new PIN twice, each time followed by OK.
        Intent change = new Intent(myApp, AuthenticatorActivity.class)
                .putExtra(AuthenticatorActivity.INTENT_EXTRA_PIN_MODE, AuthenticatorActivity.PIN_MODE_CHANGE_PIN)
                .putExtra(AuthenticatorActivity.INTENT_EXTRA_OLD_PIN, "1234")
                .putExtra(AuthenticatorActivity.INTENT_EXTRA_AUTH_TYPE, AuthType.PIN);
        Activity changer = Robolectric.buildActivity(AuthenticatorActivity.class, change).setup().get();
        waitFor("the keypad", () -> changer.findViewById(R.id.pinView_btn1) != null);
        press(changer, "5678");
        changer.findViewById(R.id.pinView_btnOK).performClick();
        settle();
        press(changer, "5678");
        changer.findViewById(R.id.pinView_btnOK).performClick();
        waitFor("the change", changer::isFinishing);
        // RESULT_OK shows the change was accepted, and the login below must then succeed with
        // 5678.
        assertEquals(Activity.RESULT_OK, shadowOf(changer).getResultCode());
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(myHost, tokens);
        press(login, "5678");
        waitFor("the session", () -> !tokens.isEmpty());
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void removingThisDeviceDeregistersIt() throws Exception {
        register(myHost, "1234");

        ManageDevices devices = Robolectric.buildActivity(ManageDevices.class).setup().get();
        RadioGroup list = devices.findViewById(R.id.manageDevices_rdgDevices);
        // Only this device is registered, so the list fills with exactly one entry.
        waitFor("the devices", () -> list.getChildCount() == 1);
        // Selecting that entry and confirming removal in the dialog must remove the app's account.
        list.check(list.getChildAt(0).getId());
        devices.findViewById(R.id.manageDevices_btnRemove).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> !UserAccountMgr.getInstance().hasAccount(myApp));
    }

    @Test
    public void forgottenLoginDetailsAreResetByRegisteringAgain() throws Exception {
        register(myHost, "1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(myHost, new ArrayList<>());
        // The forgot-login menu asks for confirmation. Accepting must finish the login and drop
        // the registered account.
        shadowOf(login).clickMenuItem(R.id.menuitem_forgot_login_details);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reset", login::isFinishing);
        assertFalse(UserAccountMgr.getInstance().hasRegisteredAccount(myApp));

        // the next banking entry registers again, straight to the bank's questions
        register(myHost, "4321");
        assertTrue(UserAccountMgr.getInstance().hasRegisteredAccount(myApp));
    }

    @Test
    public void logoutEndsTheSessionAtTheBank() throws Exception {
        register(myHost, "1234");
        String session = UserAccountMgr.getInstance().getAuthToken();
        // The registration's session must be live before logout, so the final wait really shows
        // logout ended it.
        assertTrue(isLiveAtTheBank(session));

        Activity banking = Robolectric.buildActivity(ManageDevices.class).setup().get();
        // Logout asks for confirmation. After accepting, the app is unauthorised at once, while
        // the session's end at the bank is polled for.
        shadowOf(banking).clickMenuItem(R.id.menuitem_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        waitFor("the session's end", () -> !isLiveAtTheBank(session));
    }

    @Test
    public void idleSessionTimesOut() throws Exception {
        register(myHost, "1234");
        String session = UserAccountMgr.getInstance().getAuthToken();

        // Restarting the timer fixes the start of the idle period. 290 s of virtual time with no
        // activity must then end the session, both in the app and at the bank.
        SessionTimer.getInstance().resetTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));

        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        waitFor("the session's end", () -> !isLiveAtTheBank(session));
    }


    /**
     * Asks the bank directly whether the session is still live (extending it).
     */
    private boolean isLiveAtTheBank(String session) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(myApp.getString(R.string.base_url) + "/session/").openConnection();
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("X-API-Version", "1");
            connection.setRequestProperty("X-API-key", myApp.getString(R.string.X_API_key));
            connection.setRequestProperty("X-API-SessionToken", session);
            try {
                // Only HTTP 200 counts as live; any other status returns false.
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked so the probe can be used inside the wait
            // conditions without a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded to keep a progress spinner from
     * counting as a shown dialog.
     */
    private boolean showingDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }
}
