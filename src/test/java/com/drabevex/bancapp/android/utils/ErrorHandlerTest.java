/*
 * Drives ErrorHandler.onErrorResponse with Volley errors that carry bank status codes, and checks
 * three results: the dialog's message, what happens to the device account and the session, and
 * which callback the OK button fires. Before each test, an activity is created and an active
 * account of the app's type is registered. An anonymous ErrorHandler subclass records each
 * callback by name in myCalls, so a test can assert the exact sequence. clickOkOnDialog runs the
 * main looper so that the queued dialog appears and its click is handled.
 */
package com.drabevex.bancapp.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    private Activity myActivity;
    private AccountManager myAccountManager;
    private String myAccountType;
    /**
     * Holds callback names in the order they fired; toString renders one call as "[register
     * again]".
     */
    private final List<String> myCalls = new ArrayList<>();

    @Before
    public void registerDevice() {
        // setup() takes the activity through create, start and resume, so it can host the dialog.
        myActivity = Robolectric.buildActivity(Activity.class).setup().get();
        myAccountManager = AccountManager.get(myActivity);
        myAccountType = myActivity.getString(R.string.account_type);
        Bundle userData = new Bundle();
        userData.putString("ACCOUNT_ACTIVE", "true");
        myAccountManager.addAccountExplicitly(new Account("BancApp", myAccountType), null, userData);
    }

    @Test
    public void deviceUnknownToTheBankIsRegisteredAgain() {
        handler().onErrorResponse(serverError(4431, "This device is not registered. Please register again."));

        assertEquals("This device is not registered. Please register again.", clickOkOnDialog());
        // Status 4431 removes the device's account: none of the app's type remain.
        assertEquals(0, myAccountManager.getAccountsByType(myAccountType).length);
        assertEquals("[register again]", myCalls.toString());
    }

    @Test
    public void endedSessionLogsOutAndAsksToLogInAgain() {
        // Asserting the session first shows that it is the error, not the setup, that clears it.
        UserAccountMgr.getInstance().setAuthToken("session-1");
        assertTrue(UserAccountMgr.getInstance().isAuthorised());

        handler().onErrorResponse(serverError(4426, "Your session has ended."));

        assertEquals("Your session has ended.", clickOkOnDialog());
        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        // Unlike status 4431, status 4426 keeps the device account; only the session ends.
        assertEquals(1, myAccountManager.getAccountsByType(myAccountType).length);
        assertEquals("[login again]", myCalls.toString());
    }

    /**
     * Shows the queued dialog, presses its OK button and returns the dialog's message.
     */
    private String clickOkOnDialog() {
        // The dialog is posted to the main looper, so the looper must be idled before
        // getLatestAlertDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets any work the click queued run before the test reads myCalls.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static VolleyError serverError(int status, String message) {
        // The message is joined in without escaping, so it must not contain quotes or backslashes;
        // for 4426 the body is {"status":4426,"error":{"overrideMessage":"Your session has
        // ended."}}.
        String json = "{\"status\":" + status + ",\"error\":{\"overrideMessage\":\"" + message + "\"}}";
        // The HTTP status is 400 for every case; the bank's own code is carried only inside the
        // JSON body.
        return new VolleyError(new NetworkResponse(400, json.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    /**
     * Each override appends its own label to myCalls, and convertErrorCode returns the code
     * unchanged.
     */
    private ErrorHandler handler() {
        return new ErrorHandler("test") {
            @Override
            public void onTryAgainPositiveClick() {
                myCalls.add("try again");
            }

            @Override
            public void onTryAgainNegativeClick() {
                myCalls.add("cancel");
            }

            @Override
            public Activity getActivity() {
                return myActivity;
            }

            @Override
            public void onTimeOutClick() {
                myCalls.add("time out");
            }

            @Override
            public String convertErrorCode(String errorCode) {
                return errorCode;
            }

            @Override
            public void onLoginAgainPositiveClick() {
                myCalls.add("login again");
            }

            @Override
            protected void onRegisterAgainDialogClick() {
                myCalls.add("register again");
            }
        };
    }
}
