/*
 * Drives whole user journeys through the app's real activities under Robolectric, while a bank
 * server started before each test answers over HTTP and is stopped after it. Most tests first
 * register an account from a bare host activity. The login tests then invalidate the token so the
 * login screen has to run. Each test acts on the screens and checks UserAccountMgr, the latest
 * alert dialog and the activities each screen starts. The private bank helper talks to the same
 * server directly, either to set it up (new terms, a second device) or to check what the app did
 * there. Timers are driven by advancing the main looper's virtual clock.
 */
package com.drabevex.bancapp.android.accounts;

import static com.drabevex.bancapp.android.testing.BankingSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.bat.registration.Congratulations;
import com.drabevex.bancapp.android.bat.registration.TermAndConditionUpdate;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.bat.settings.ManageDevices;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.APIParser;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.pojo.Manifest;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.ChangePinPatternActivity;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

/**
 * The banking entry, login branches, PIN/pattern change, session keep-alive, step-up challenge,
 * app version gate, forced re-registration and the banking drawer, against the bank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class AuthJourneysTest {

    /**
     * The server returned by startBank, kept so stopTheBank can shut it down and the code wait can
     * check that it exists.
     */
    private BankServer myServer;
    private Application myApp;
    /**
     * A plain activity with no UI of its own, used as the caller that the registration and login
     * screens are launched from.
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
        // Runs even when the test fails, so a failing test still releases its server.
        stopBank(myServer);
    }

    @Test
    public void homeBankingTileRegistersAndCongratulates() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FeatureBaseTile) home.getSupportFragmentManager().findFragmentById(R.id.tile_mobile_banking)).performClick();
        AppHost.run(600);
        // The tile's click must have started MainActivity by the time the next started intent is
        // read. That intent is then launched for real and becomes the registration host.
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), entry.getComponent().getClassName());
        Activity banking = AppHost.start(entry);

        // Registration starts from the banking screen with the PIN option. The callback types the
        // PIN and presses OK, settles so the confirmation entry is ready, then types the same PIN
        // again to confirm it.
        registerFrom(banking, R.id.chooseAuth_Pin, setPin -> {
            press(setPin, "1234");
            setPin.findViewById(R.id.pinView_btnOK).performClick();
            settle();
            press(setPin, "1234");
            setPin.findViewById(R.id.pinView_btnOK).performClick();
        }).postResume();

        // Up to 15000 ms is allowed for the banking screen to move on, and it must land on
        // Congratulations.
        Activity congratulations = AppHost.follow(banking, 15000);
        assertTrue(congratulations instanceof Congratulations);
        // A finished registration leaves both a registered account and a live session, so no
        // separate login is needed.
        assertTrue(UserAccountMgr.getInstance().hasRegisteredAccount(myApp));
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void patternRegistersAndLogsIn() throws Exception {
        registerWithPattern();
        // Registering by pattern must be recorded in the account's AUTH_TYPE user data.
        assertEquals(AuthType.PATTERN, AuthType.getAuthType(UserAccountMgr.getInstance().getUserData(myApp, "AUTH_TYPE")));
        // Dropping the token means the next openLogin has to authenticate again.
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        // openLogin's callback appends each token it hands back, so a non-empty list means the
        // login finished.
        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(myHost, tokens);
        // Draws the same sequence that was drawn at registration, which must open a session.
        draw(login, 0, 0, 0, 2, 2, 2);
        waitFor("the session", () -> !tokens.isEmpty());
        assertTrue(UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void loginAfterAnotherDeviceRegisteredOffersTheDevices() throws Exception {
        register(myHost, "1234");
        // A second device is registered for the same customer directly at the bank, so the bank's
        // device list no longer matches what this app registered.
        registerAnotherPhone();
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(myHost, new ArrayList<>());
        press(login, "1234");
        waitFor("the devices dialog", this::showingDialog);
        // The dialog must carry the different_devices text, and its positive button must lead to
        // ManageDevices.
        assertEquals(myApp.getString(R.string.different_devices),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity devices = AppHost.follow(login, 1000);
        assertTrue(devices instanceof ManageDevices);
        RadioGroup list = devices.findViewById(R.id.manageDevices_rdgDevices);
        // The list fills asynchronously. Two entries means both this phone and the other one came
        // back from the bank.
        waitFor("both devices", () -> list.getChildCount() == 2);
    }

    @Test
    public void loginAfterNewTermsAcceptsThemAndKeepsTheSession() throws Exception {
        register(myHost, "1234");
        // A debug call makes the bank publish new terms before the next login, and the content id
        // it reports is checked to confirm they changed.
        assertEquals("13", bank("POST", "/debug/new-terms", null, null).getString("contentId"));
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(myHost, new ArrayList<>());
        press(login, "1234");
        // With new terms pending, a correct PIN leads to TermAndConditionUpdate instead of
        // straight back to the caller.
        Activity terms = AppHost.follow(login, 15000);
        assertTrue(terms instanceof TermAndConditionUpdate);
        // The terms screen carries the session opened by that login in its intent, under
        // SESSION_TOKEN.
        String session = terms.getIntent().getStringExtra(AuthenticatorActivity.SESSION_TOKEN);
        // Waiting for OK to become enabled gives the terms time to load before they are accepted.
        waitFor("the terms", () -> terms.findViewById(R.id.btmBtns_btnOk).isEnabled());
        terms.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the acceptance", terms::isFinishing);

        // Accepting must keep that same session as the app's token, with no new login. The bank
        // must still answer a session PUT with it, returning status 2000.
        assertEquals(session, UserAccountMgr.getInstance().getAuthToken());
        assertEquals(2000, bank("PUT", "/session/", session, null).getInt("status"));
    }

    @Test
    public void bankingMenuChangesThePinToAPattern() throws Exception {
        register(myHost, "1234");
        // ManageDevices serves here as a banking screen that has the banking options menu.
        Activity banking = Robolectric.buildActivity(ManageDevices.class).setup().get();
        // The menu is used only after the accounts manager is initialised and pending main-thread
        // work has run.
        waitFor("the accounts", () -> BankAccountsMgr.getInstance().isInitialised());
        shadowOf(Looper.getMainLooper()).idle();

        // Changing the PIN first asks for the current one, in a screen started for result.
        shadowOf(banking).clickMenuItem(R.id.menuitem_change_pin);
        Intent confirmIntent = shadowOf(banking).getNextStartedActivityForResult().intent;
        Activity confirm = AppHost.start(confirmIntent);
        waitFor("the keypad", () -> confirm.findViewById(R.id.pinView_btn1) != null);
        press(confirm, "1234");
        waitFor("the confirmation", confirm::isFinishing);
        // Robolectric does not pass results between separately built activities, so the confirm
        // screen's result is handed back to the banking screen by hand. That result is what lets
        // the banking screen move on to ChangePinPatternActivity.
        shadowOf(banking).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        Activity choose = AppHost.follow(banking, 1000);
        assertTrue(choose instanceof ChangePinPatternActivity);
        choose.findViewById(R.id.chooseAuth_Pattern).performClick();
        Intent changeIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        Activity change = AppHost.start(changeIntent);
        waitFor("the grid", () -> change.findViewById(R.id.enterPattern_patternView) != null);
        // Drawn twice: once to set the new pattern and once to confirm it.
        draw(change, 0, 0, 0, 2, 2, 2);
        draw(change, 0, 0, 0, 2, 2, 2);
        waitFor("the change", change::isFinishing);
        // The result is again fed back by hand, and the chooser must finish once it receives the
        // completed change.
        shadowOf(choose).receiveResult(changeIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(choose.isFinishing());

        UserAccountMgr.getInstance().invalidateAuthToken(myApp);
        List<String> tokens = new ArrayList<>();
        Activity login = openLogin(myHost, tokens);
        // Logging in by drawing the new pattern shows the account now uses the pattern instead of
        // the PIN.
        draw(login, 0, 0, 0, 2, 2, 2);
        waitFor("the session", () -> !tokens.isEmpty());
    }

    @Test
    public void activeUserStaysInAndTimeoutAsksToLogInAgain() throws Exception {
        register(myHost, "1234");
        Activity devices = Robolectric.buildActivity(ManageDevices.class).setup().get();
        settle();
        // The first screen is open while 200 s of virtual time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));

        // the user moves on to another banking screen: the session is kept alive
        Activity banking = Robolectric.buildActivity(ManageDevices.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        // After 400 s in total the user is still authorised, because opening the second screen
        // restarted the idle period.
        assertTrue(UserAccountMgr.getInstance().isAuthorised());

        // Another 90 s makes 290 s since the second screen opened, with no further activity, and
        // that must end the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        // Expiry shows a dialog whose positive button must lead from the banking screen to
        // AuthenticatorActivity.
        waitFor("the timeout dialog", this::showingDialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(devices).clearNextStartedActivities();
        Activity login = AppHost.follow(banking, 1000);
        assertTrue(login instanceof AuthenticatorActivity);
        waitFor("the keypad", () -> login.findViewById(R.id.pinView_btn1) != null);
        press(login, "1234");
        // Entering the PIN on that login screen must open a fresh session.
        waitFor("the new session", () -> UserAccountMgr.getInstance().isAuthorised());
    }

    @Test
    public void challengeScreenReturnsTheCodeTheBankSent() throws Exception {
        register(myHost, "1234");
        // A transfer form that the bank answers with a challenge. It is reused below with the
        // answer appended.
        String transfer = "fromAccountNumber=10234567&amount=150000&toBsb=941200&toAccountNumber=12345678"
                + "&toAccountName=J%20Citizen&yourReferenceInternal=rent";
        String session = UserAccountMgr.getInstance().getAuthToken();
        JSONObject reply = bank("POST", "/transaction-pay-anyone/", session, transfer);
        assertEquals(3000, reply.getInt("status"));

        Intent intent = new Intent(myApp, ChallengesActivity.class)
                .putExtra(ChallengesActivity.INTENT_EXTRA_CHALLENGE, APIParser.parseChallenge(reply.getJSONObject("challenge")));
        Activity challenge = Robolectric.buildActivity(ChallengesActivity.class, intent).setup().get();
        settle();
        // The bank keeps the last code it sent. lastCode returns null until one exists, so this
        // waits for it.
        waitFor("the code", () -> myServer != null && lastCode() != null);
        String code = lastCode();
        ((EditText) challenge.findViewById(R.id.SMS_ed)).setText(code);
        // Settling lets the typed code register before OK is pressed.
        settle();
        challenge.findViewById(R.id.challenges_btnOK).performClick();

        Intent result = shadowOf(challenge).getResultIntent();
        // The screen must finish with RESULT_OK, returning the typed code and the matrix name
        // smsOtp, which is used below as the form field name.
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        assertEquals(code, result.getStringExtra(ChallengesActivity.RETURN_DATA_RESULT));
        assertEquals("smsOtp", result.getStringExtra(ChallengesActivity.RETURN_DATA_MATRIX_NAME));
        // the caller resends the transfer with the answer encrypted
        String answer = java.net.URLEncoder.encode(com.drabevex.bancapp.android.utils.Encrypter.encryptPin(myApp, code, false), "UTF-8");
        // With hasChallengeResponse=1 and the answer added, the bank must reply 2003 instead of
        // the 3000 challenge status.
        reply = bank("POST", "/transaction-pay-anyone/", session, transfer + "&hasChallengeResponse=1&smsOtp=" + answer);
        assertEquals(2003, reply.getInt("status"));
    }

    @Test
    public void appBelowTheMinimumVersionIsSentToTheStore() throws Exception {
        register(myHost, "1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);
        // the minimum version the bank publishes in its content manifest (1.0.0) lets this app in
        Manifest.ManifestItem minimum = null;
        // The manifest is fetched on a separate thread and awaited, and the loop keeps the last
        // item named minAppVersion.
        for (Manifest.ManifestItem item : onAThread(APIMgr::getManifestFile).getManifestItems()) {
            if ("minAppVersion".equals(item.getName())) {
                minimum = item;
            }
        }
        assertEquals("1.0.0", minimum.getVersion());
        // The login screen is opened after the item is saved locally, and with 1.0.0 it shows no
        // dialog.
        SharedprefsMgr.saveManifestItem(minimum);
        openLogin(myHost, new ArrayList<>());
        assertFalse(showingDialog());

        // a newer minimum turns this version away
        minimum.setVersion("9.0");
        SharedprefsMgr.saveManifestItem(minimum);
        Activity login = openLogin(myHost, new ArrayList<>());
        assertTrue(showingDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every activity the login started. An intent without a component is recorded by
        // its data URI, which is how the store link appears.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString());
        }
        // Sorting makes the check independent of start order: exactly HomeActivity and the market
        // link for this package must have been started.
        java.util.Collections.sort(started);
        assertEquals("[.ui.HomeActivity, market://details?id=" + myApp.getPackageName() + "]", started.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void lockedDeviceMustRegisterAgain() throws Exception {
        register(myHost, "1234");
        UserAccountMgr.getInstance().invalidateAuthToken(myApp);

        Activity login = openLogin(myHost, new ArrayList<>());
        // Three wrong PINs in a row. The first two refusal dialogs are dismissed and the screen
        // settles before the next try; the third dialog is left open.
        for (int i = 0; i < 3; i++) {
            press(login, "9999");
            waitFor("the refusal", this::showingDialog);
            if (i < 2) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
            }
        }
        // Accepting the last dialog must finish the login and remove the account from the account
        // manager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deregistration", login::isFinishing);
        assertFalse(UserAccountMgr.getInstance().hasAccount(myApp));
    }

    @Test
    public void drawerOpensItsFiveScreens() throws Exception {
        register(myHost, "1234");
        Activity banking = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        NavigationView drawer = banking.findViewById(R.id.nav_view);
        // items and screens are index-aligned. Each drawer entry must be visible and must open the
        // screen at the same index; for example, drawerItem_cards opens
        // ui.cards.CardsHomeActivity.
        int[] items = {R.id.drawerItem_home, R.id.drawerItem_banking, R.id.drawerItem_secure_messages,
                R.id.drawerItem_additional, R.id.drawerItem_cards};
        String[] screens = {"ui.HomeActivity", "bat.main.MainActivity", "ui.securemessages.SecureMessageHomeActivity",
                "ui.views.NonNativeBankingMain", "ui.cards.CardsHomeActivity"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(drawer.getMenu().findItem(items[i]).isVisible());
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Each item is followed from the banking screen, which stays the launcher for every
            // iteration.
            Activity screen = AppHost.follow(banking, 1000);
            // Stripping the app package prefix leaves names such as ui.HomeActivity to compare.
            assertEquals(screens[i], screen.getClass().getName().substring("com.drabevex.bancapp.android.".length()));
            settle();
            // The opened screen must still be running after pending work settles.
            assertFalse(screen.isFinishing());
        }
    }

    // ------------------------------------------------------------------ helpers

    private void registerWithPattern() throws Exception {
        // setupNewAccount's callback appends once the account is created. Registration then runs
        // from myHost with the pattern option, drawn once to set it and once to confirm it.
        List<Boolean> created = new ArrayList<>();
        UserAccountMgr.getInstance().setupNewAccount(myHost, created::add);
        registerFrom(myHost, R.id.chooseAuth_Pattern, setPattern -> {
            draw(setPattern, 0, 0, 0, 2, 2, 2);
            settle();
            draw(setPattern, 0, 0, 0, 2, 2, 2);
        }).postResume();
        waitFor("the account", () -> !created.isEmpty());
    }

    /** A second phone of the same customer registers at the bank (as its app would). */
    private void registerAnotherPhone() throws Exception {
        String hw = "f0e1d2c3b4a5968778695a4b3c2d1e0f";
        // Makes the three registration calls another device would make, all sharing the session
        // from the first call. The first sends the hardware id and label, the second identifies
        // the customer, and the third sends a device PIN encrypted by BankServer.encrypt with that
        // hardware id and the returned device id.
        JSONObject start = bank("POST", "/registration-challenge/", null,
                "deviceHardwareId=" + hw + "&deviceLabel=Other%20phone&registrationInitialStep=1&contentId=12");
        String session = start.getString("sessionToken");
        String device = start.getString("deviceId");
        bank("POST", "/registration-challenge/", session, "ibUsername=40012345&dateOfBirth=12041985");
        String pin = java.net.URLEncoder.encode(BankServer.encrypt("2468", hw, device), "UTF-8");
        // The final step must return status 2001, or the test fails here, before any login.
        assertEquals(2001, bank("POST", "/registration-challenge/", session, "devicePin=" + pin).getInt("status"));
    }

    /**
     * Any failure, including a reply with no code field, yields null, so callers can poll until
     * the bank has sent a code.
     */
    private String lastCode() {
        try {
            return bank("GET", "/debug/last-code", null, null).getString("code");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends one request to the configured base_url with the API version and key headers. The
     * session header and a UTF-8 url-encoded form body are added only when given. Replies with
     * status 400 or above are read from the error stream so their JSON body still comes back, and
     * every reply must parse as a JSON object. The connection is disconnected whether or not
     * reading succeeds.
     */
    private JSONObject bank(String method, String path, String session, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(myApp.getString(R.string.base_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-API-Version", "1");
        connection.setRequestProperty("X-API-key", myApp.getString(R.string.X_API_key));
        if (session != null) {
            connection.setRequestProperty("X-API-SessionToken", session);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            boolean ok = connection.getResponseCode() < 400;
            byte[] body = (ok ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs the call on a new thread and waits for it to finish. get rethrows any failure wrapped
     * in an ExecutionException.
     */
    private static <T> T onAThread(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        waitFor("the answer", task::isDone);
        return task.get();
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
