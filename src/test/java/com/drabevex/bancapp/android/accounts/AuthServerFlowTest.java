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
    private Activity myHost;

    @Before
    public void startBank() throws Exception {
        myApp = RuntimeEnvironment.getApplication();
        myServer = BankServer.start(Uri.parse(myApp.getString(R.string.base_url)).getPort());
        Settings.Secure.putString(myApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UserAccountMgr.getInstance().setAuthToken(null);
        myHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBank() throws Exception {
        // lets the app's background loads (e.g. the accounts after registering) finish first, so
        // none is left waiting on this test's main looper
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (myServer != null) {
            myServer.stop();
        }
    }

    @Test
    public void registeredDeviceLogsInWithItsPin() throws Exception {
        register("1234");
        assertNotNull(UserAccountMgr.getInstance().getUserData(myApp, UserAccountMgr.USER_DATA_REGISTERED_DEVICE_HASH));
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(tokens);
        press(login, "1234");
        waitFor("the session", () -> !tokens.isEmpty());

        assertNotNull(tokens.get(0));
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
        // the devices are as registered, so no "devices changed" dialog
        assertFalse(showingDialog());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        register("1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(new ArrayList<>());
        press(login, "9999");
        waitFor("the error", this::showingDialog);

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Incorrect PIN"));
        assertFalse(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void changedPinIsTheOneThatLogsIn() throws Exception {
        register("1234");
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
        assertEquals(Activity.RESULT_OK, shadowOf(changer).getResultCode());
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(tokens);
        press(login, "5678");
        waitFor("the session", () -> !tokens.isEmpty());
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void removingThisDeviceDeregistersIt() throws Exception {
        register("1234");

        ManageDevices devices = Robolectric.buildActivity(ManageDevices.class).setup().get();
        RadioGroup list = devices.findViewById(R.id.manageDevices_rdgDevices);
        waitFor("the devices", () -> list.getChildCount() == 1);
        list.check(list.getChildAt(0).getId());
        devices.findViewById(R.id.manageDevices_btnRemove).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> !UserAccountMgr.getInstance().hasAccount(myApp));
    }

    @Test
    public void forgottenLoginDetailsAreResetByRegisteringAgain() throws Exception {
        register("1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(new ArrayList<>());
        shadowOf(login).clickMenuItem(R.id.menuitem_forgot_login_details);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reset", login::isFinishing);
        assertFalse(UserAccountMgr.getInstance().hasRegisteredAccount(myApp));

        // the next banking entry registers again, straight to the bank's questions
        register("4321");
        assertTrue(UserAccountMgr.getInstance().hasRegisteredAccount(myApp));
    }

    @Test
    public void logoutEndsTheSessionAtTheBank() throws Exception {
        register("1234");
        String session = UserAccountMgr.getInstance().getAuthToken();
        assertTrue(isLiveAtTheBank(session));

        Activity banking = Robolectric.buildActivity(ManageDevices.class).setup().get();
        shadowOf(banking).clickMenuItem(R.id.menuitem_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        waitFor("the session's end", () -> !isLiveAtTheBank(session));
    }

    @Test
    public void idleSessionTimesOut() throws Exception {
        register("1234");
        String session = UserAccountMgr.getInstance().getAuthToken();

        SessionTimer.getInstance().resetTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));

        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        waitFor("the session's end", () -> !isLiveAtTheBank(session));
    }

    /**
     * Home's banking entry with no account: the registration pages, the bank's questions, then a
     * PIN chosen twice.
     */
    private void register(String pin) throws Exception {
        List<Boolean> created = new ArrayList<>();
        UserAccountMgr.getInstance().setupNewAccount(myHost, created::add);
        Intent intent = shadowOf(myHost).getNextStartedActivity();
        ActivityController<RegistrationDetails> controller = Robolectric.buildActivity(RegistrationDetails.class, intent).setup();
        RegistrationDetails registration = controller.get();
        View next = registration.findViewById(R.id.regDetails_btnNext);

        if (!UserAccountMgr.getInstance().hasAccount(myApp)) {
            waitFor("the requirements", () -> next.getVisibility() == View.VISIBLE && next.isEnabled());
            next.performClick();
            settle();
            next.performClick();
        }
        waitFor("the questions", () -> registration.findViewById(R.id.inputChallenges_llFields) != null
                && ((ViewGroup) registration.findViewById(R.id.inputChallenges_llFields)).getChildCount() == 2);
        ViewGroup questions = registration.findViewById(R.id.inputChallenges_llFields);
        answer(questions, 0, "40012345");
        answer(questions, 1, "12041985");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        waitFor("the login methods", () -> registration.findViewById(R.id.chooseAuth_Pin) != null);
        // the keypad reads the PIN rules from the data cache that registration loads
        waitFor("the data cache", () -> DataCacheMgr.getInstance().isInitialised());
        registration.findViewById(R.id.chooseAuth_Pin).performClick();
        settle();

        Intent pinIntent = shadowOf(registration).getNextStartedActivity();
        SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class, pinIntent).setup().get();
        settle();
        press(setPin, pin);
        setPin.findViewById(R.id.pinView_btnOK).performClick();
        settle();
        press(setPin, pin);
        setPin.findViewById(R.id.pinView_btnOK).performClick();
        waitFor("the PIN", setPin::isFinishing);

        shadowOf(registration).receiveResult(pinIntent, shadowOf(setPin).getResultCode(), shadowOf(setPin).getResultIntent());
        controller.postResume();
        waitFor("the account", () -> !created.isEmpty());
        assertEquals("[true]", created.toString());
    }

    private Activity openLogin(List<String> tokens) throws Exception {
        UserAccountMgr.getInstance().reAuthoriseLogin(myHost, tokens::add);
        Intent intent = shadowOf(myHost).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        waitFor("the keypad", () -> login.findViewById(R.id.pinView_btn1) != null);
        return login;
    }

    private static void answer(ViewGroup questions, int index, String value) throws Exception {
        ((EditText) questions.getChildAt(index).findViewById(R.id.inputChallenge_txbValue)).setText(value);
        settle();
    }

    /**
     * Taps the keypad's digits, letting each tap through before the next.
     */
    private static void press(Activity activity, String digits) {
        int[] keys = {R.id.pinView_btn0, R.id.pinView_btn1, R.id.pinView_btn2, R.id.pinView_btn3, R.id.pinView_btn4,
                R.id.pinView_btn5, R.id.pinView_btn6, R.id.pinView_btn7, R.id.pinView_btn8, R.id.pinView_btn9};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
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
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean showingDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("no " + what);
    }
}
