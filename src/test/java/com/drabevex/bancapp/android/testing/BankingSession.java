package com.drabevex.bancapp.android.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.AuthenticatorActivity;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.registration.RegistrationDetails;
import com.drabevex.bancapp.android.managers.DataCacheMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/**
 * A customer at the bank stand-in (customer 40012345, born 12 April 1985) going through the app's
 * own registration and login screens. Use with {@code @Config(shadows = ShadowAppAccountManager.class)}.
 */
public final class BankingSession {

    private BankingSession() {
    }

    /** Starts the bank stand-in at the app's base url, on a device with a fixed id. */
    public static BankServer startBank() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BankServer server = BankServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UserAccountMgr.getInstance().setAuthToken(null);
        return server;
    }

    /** Lets the app's background loads finish, then stops the bank. */
    public static void stopBank(BankServer server) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Home's banking entry with no account: the registration pages, the bank's questions, then a
     * PIN chosen twice.
     */
    public static void register(Activity myHost, String pin) throws Exception {
        List<Boolean> created = new ArrayList<>();
        UserAccountMgr.getInstance().setupNewAccount(myHost, created::add);
        ActivityController<RegistrationDetails> controller = registerFrom(myHost, R.id.chooseAuth_Pin, setPin -> {
            press(setPin, pin);
            setPin.findViewById(R.id.pinView_btnOK).performClick();
            settle();
            press(setPin, pin);
            setPin.findViewById(R.id.pinView_btnOK).performClick();
        });
        controller.postResume();
        waitFor("the account", () -> !created.isEmpty());
        assertEquals("[true]", created.toString());
    }

    /** Enters a PIN or pattern on the screen that sets or asks for it. */
    public interface Entry {
        void enter(Activity screen) throws Exception;
    }

    /**
     * The registration pages the host started (the authenticator's answer to addAccount): the
     * requirements and terms, the bank's questions, then the login method ({@code R.id.chooseAuth_Pin}
     * or {@code R.id.chooseAuth_Pattern}) set on its screen by {@code setUp}, whose result
     * registration then receives. Resume the returned registration to finish.
     */
    public static ActivityController<RegistrationDetails> registerFrom(Activity myHost, int method, Entry setUp) throws Exception {
        Intent intent = shadowOf(myHost).getNextStartedActivity();
        ActivityController<RegistrationDetails> controller = Robolectric.buildActivity(RegistrationDetails.class, intent).setup();
        RegistrationDetails registration = controller.get();
        View next = registration.findViewById(R.id.regDetails_btnNext);

        if (!UserAccountMgr.getInstance().hasAccount(myHost)) {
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
        registration.findViewById(method).performClick();
        settle();

        Intent setIntent = shadowOf(registration).getNextStartedActivity();
        Activity set = AppHost.start(setIntent);
        settle();
        setUp.enter(set);
        waitFor("the login method", set::isFinishing);

        shadowOf(registration).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        return controller;
    }

    public static Activity openLogin(Activity myHost, List<String> tokens) throws Exception {
        UserAccountMgr.getInstance().reAuthoriseLogin(myHost, tokens::add);
        Intent intent = shadowOf(myHost).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        waitFor("the keypad or pattern", () -> login.findViewById(R.id.pinView_btn1) != null
                || login.findViewById(R.id.enterPattern_patternView) != null);
        return login;
    }

    public static void answer(ViewGroup questions, int index, String value) throws Exception {
        ((EditText) questions.getChildAt(index).findViewById(R.id.inputChallenge_txbValue)).setText(value);
        settle();
    }

    /**
     * Taps the keypad's digits, letting each tap through before the next.
     */
    public static void press(Activity activity, String digits) {
        int[] keys = {R.id.pinView_btn0, R.id.pinView_btn1, R.id.pinView_btn2, R.id.pinView_btn3, R.id.pinView_btn4,
                R.id.pinView_btn5, R.id.pinView_btn6, R.id.pinView_btn7, R.id.pinView_btn8, R.id.pinView_btn9};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Draws a pattern on the screen's pattern grid, through the dots at the given (row, column)
     * pairs in order, e.g. {@code 0,0, 0,2, 2,2} for the top row then down the right side.
     */
    public static void draw(Activity activity, int... rowsAndColumns) {
        View grid = activity.findViewById(R.id.enterPattern_patternView);
        float cellX = grid.getWidth() / 3f;
        float cellY = grid.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(grid, now, action, cellX * (rowsAndColumns[i + 1] + 0.5f), cellY * (rowsAndColumns[i] + 0.5f));
        }
        int last = rowsAndColumns.length - 2;
        touch(grid, now, MotionEvent.ACTION_UP, cellX * (rowsAndColumns[last + 1] + 0.5f), cellY * (rowsAndColumns[last] + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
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
