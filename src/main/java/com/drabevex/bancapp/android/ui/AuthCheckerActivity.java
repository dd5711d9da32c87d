/*
 * Base class for screens that need a logged-in user. On each resume it registers with the account,
 * auth, data-cache and settings singletons. It then creates an account, re-authorises, or
 * refreshes the session and loads accounts, cache and settings. Every load callback funnels into
 * init, which calls the subclass's onUserInit only after authorisation and all three stores are
 * ready, and only once. It also builds the settings and logout menu and performs logout. Auth
 * state changes are handled in onAccountAuthChange, and push tokens are updated or removed on
 * background threads.
 */
package com.drabevex.bancapp.android.ui;

import android.accounts.AccountsException;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.AuthenticatorActivity;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.registration.Congratulations;
import com.drabevex.bancapp.android.bat.settings.CustomiseAccounts;
import com.drabevex.bancapp.android.bat.settings.ManageDevices;
import com.drabevex.bancapp.android.bat.settings.SetBalance;
import com.drabevex.bancapp.android.bat.settings.SetQuickBalance;
import com.drabevex.bancapp.android.bat.settings.SetSavingsGoal;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.io.IOException;
import java.util.List;

public abstract class AuthCheckerActivity extends DrawerActivity
                                          implements UserAccountMgr.AccountAuthoriser,
                                                     BankAccountsMgr.AccountsLoadedListener,
                                                     DataCacheMgr.DataCacheInitialiser,
                                                     UserSettingsMgr.UserSettingsListener {
    /**
     * Request code for the PIN confirmation launched from the change-PIN menu item.
     * onActivityResult acts only on this code combined with RESULT_OK.
     */
    private static final int REQUEST_CODE_AUTHENTICATION = 1000;

    /**
     * Last state received in onAccountAuthChange, set to 1 in onCreate. While it equals 2, onPause
     * keeps the auth listener registered.
     */
    private int authStatus;
    /**
     * Set by init after onUserInit returns. It stops the many load callbacks that reach init from
     * running onUserInit again.
     */
    private boolean myUserInit;
    /**
     * Dialog currently shown by this activity. onResume dismisses it before re-login, and the
     * dialog buttons reset the field to null.
     */
    AlertDialog myDialog;

    /**
     * Error handler for the session refresh made in onResume. Its positive try-again resends the
     * refresh with this same handler. The other button callbacks do nothing.
     */
    ErrorHandler mySessionErrorListener = new ErrorHandler("updateSession") {

        @Override
        public String convertErrorCode(String code) {
            // Only "4406" gets the "_log" suffix. Any other code is returned unchanged.
            return (code.equals("4406")) ? code = code+"_log" : code;
        }

        @Override
        public void onTimeOutClick() {}

        @Override
        public void onTryAgainPositiveClick() {
            UserAccountMgr.getInstance().updateSessionWithBat(AuthCheckerActivity.this, null, mySessionErrorListener);
        }

        @Override
        public void onTryAgainNegativeClick() {}

        @Override
        public Activity getActivity() {
            return AuthCheckerActivity.this;
        }
    };
    
    /**
     * Error handler for the end-session call made at logout. Every button callback is empty, and
     * the int overload maps any code to 15.
     */
    ErrorHandler endSessionErrorHandler = new ErrorHandler("endSession") {

        @Override
        public String convertErrorCode(String code) {
            return (code.equals("4406")) ? code = code+"_log" : code;
        }

        @Override
        public void onTimeOutClick() {}

        @Override
        public void onTryAgainNegativeClick() {}

        @Override
        public void onTryAgainPositiveClick() {}

        @Override
        public Activity getActivity() {
            return AuthCheckerActivity.this;
        }

        @Override
        public int convertErrorCode(int code) {
            return 15;
        }
    };

    /**
     * Only logs whether the backend logout succeeded. logOut carries on with local cleanup without
     * reading this result.
     */
    Response.Listener<Boolean> logoutResponseListener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            if (response)
                Log.d(AuthCheckerActivity.class.getSimpleName(), "Successfully logout from backend service.");
            else
                Log.d(AuthCheckerActivity.class.getSimpleName(), "Failed to logout from backend service.");
        }
    };

    /**
     * When false, onCreateOptionsMenu leaves out the settings menu entirely. Subclasses clear it
     * through setSettingsRequired.
     */
    private boolean myIsSettingsRequired = true;
    private boolean myIsLogoutButtonHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authStatus = 1;

        // Keep screen content out of screenshots and the task list
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The loading state stays on until the bank accounts manager reports it has been
        // initialised.
        setLoadingState(!BankAccountsMgr.getInstance().isInitialised());

        // override font scale settings for all devices
        Configuration config = getResources().getConfiguration();
        Utils.forceFontScale(this, config,1.0f);
    }

    @Override
    protected void onDestroy() {
        // Removed here as well as in onPause, because onPause keeps this listener while authStatus
        // is 2.
        UserAccountMgr.getInstance().removeAuthListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu depends on whether accounts are initialised and on the savings-goal preference,
        // so it is rebuilt on every resume.
        invalidateOptionsMenu();

        BankAccountsMgr bankAccountsMgr = BankAccountsMgr.getInstance();
        // The account, auth and settings listeners are added on every resume and removed in
        // onPause, so callbacks only arrive while the screen is in the foreground.
        bankAccountsMgr.addAccountListener(this);

        UserAccountMgr userAccountMgr = UserAccountMgr.getInstance();
        userAccountMgr.addAuthListener(this);

        DataCacheMgr dataCacheMgr = DataCacheMgr.getInstance();
        dataCacheMgr.addInitialisationListener(this);

        UserSettingsMgr userSettingsMgr = UserSettingsMgr.getInstance();
        userSettingsMgr.addListener(this);

        // Three paths: first run with no registered account, registered but not authorised, or
        // authorised, which starts all the loading.
        if (!userAccountMgr.hasRegisteredAccount(this)) {  // create account if user first time
            createAccount();
        } else if (!isAuthorised()) {
            // Any dialog still showing, such as the logout or timeout prompt, is dismissed before
            // re-login starts.
            if (myDialog != null) {
                myDialog.dismiss();
            }
            reLogin();
        } else {
                // Authorised path: reset the session timer and refresh the server session before
                // loading data.
                SessionTimer.getInstance().resetTimer();
                userAccountMgr.updateSessionWithBat(this, null, mySessionErrorListener);

                dataCacheMgr.init(this);

                // Before onUserInit has run, the loading indicator follows the account manager's
                // state.
                if(!myUserInit) {
                setLoadingState(!bankAccountsMgr.isInitialised());
            }

            if (!bankAccountsMgr.isInitialised()) {
                bankAccountsMgr.initAccounts(this);
            }

            if (!userSettingsMgr.isInitialised()) {
                // Loading stays on until onUserSettingsInitialised clears it.
                userSettingsMgr.init(this);
                setLoadingState(true);
            }

            // A secure-message token is requested only when the feature is enabled in the cached
            // configuration and none is stored in the account's user data. Errors are swallowed by
            // empty callbacks.
            if (DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable() && StringUtils.isEmpty(userAccountMgr.getUserData(this, "SECURE_MESSAGE_TOKEN"))) {
                SecureMessageMgr.getInstance().createSecureMessageTokenWithUnreadCount(new ErrorHandler() {
                    @Override
                    public String convertErrorCode(String code) {
                        return (code.equals("4406")) ? code = code+"_log" : code;
                    }

                    @Override
                    public void onTimeOutClick() {}

                    @Override
                    public void onTryAgainNegativeClick() {}

                    @Override
                    public void onTryAgainPositiveClick() {}

                    @Override
                    public Activity getActivity() {
                        return AuthCheckerActivity.this;
                    }

                    @Override
                    public int convertErrorCode(int code) {
                        return 15;
                    }
                });
            }

            // If everything was already loaded before this resume, no load callback will fire, so
            // init is called directly here.
            if (!myUserInit && isAuthorised() && isAccountsLoaded() && dataCacheMgr.isInitialised() && userSettingsMgr.isInitialised()) {
                init();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When authStatus is 2, the auth listener stays registered through the pause.
        if (authStatus != 2)
            UserAccountMgr.getInstance().removeAuthListener(this);
        BankAccountsMgr.getInstance().removeAccountListener(this);
        UserSettingsMgr.getInstance().removeListener(this);
    }

    /**
     * Shows loading and sets up a new account. Only on first creation does it request the Firebase
     * token and open Congratulations. If setup throws AccountsException, it falls back to
     * re-authorising login when the user is not authorised.
     */
    private void createAccount() {
        final UserAccountMgr userAccountMgr = UserAccountMgr.getInstance();
        try {
            setLoadingState(true);
            userAccountMgr.setupNewAccount(this, new UserAccountMgr.CreateAccountListener() {
                @Override
                public void onAccountCreated(boolean firstTimeCreated) {
                    if (firstTimeCreated) {
                        //Get Firebase token
                        FirebaseInstanceId.getInstance().getToken();
                        startActivity(new Intent(AuthCheckerActivity.this, Congratulations.class));
                    }
                }
            });
        } catch (AccountsException e) {
            if (!isAuthorised()) {
                userAccountMgr.reAuthoriseLogin(this, null);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Both setContentView overloads call init once accounts and cache are ready. init itself
        // rechecks authorisation, settings and the myUserInit guard.
        if (isAccountsLoaded() && DataCacheMgr.getInstance().isInitialised()) {
            init();
        }
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (isAccountsLoaded() && DataCacheMgr.getInstance().isInitialised()) {
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until accounts are initialised the menu stays empty. onAccountsLoaded calls
        // invalidateOptionsMenu to fill it in.
        if (BankAccountsMgr.getInstance().isInitialised()) {
            if (myIsSettingsRequired) {
                // The shared preference for a set savings goal picks between the main_set and main
                // menu resources.
                if (SharedprefsMgr.isSavingsGoalSet()) {
                    getMenuInflater().inflate(R.menu.main_set, menu);
                } else {
                    getMenuInflater().inflate(R.menu.main, menu);
                }
                // Boolean resources switch off the quick-balance and savings-goal items for builds
                // that lack those features.
                if (!this.getResources().getBoolean(R.bool.has_quick_balance)) {
                    menu.findItem(R.id.menuitem_set_quick_balance).setVisible(false);
                }
                if (!this.getResources().getBoolean(R.bool.has_savings_goal)) {
                    menu.findItem(R.id.menuitem_set_savings_goal).setVisible(false);
                }
            }

            if (!myIsLogoutButtonHidden) {
                getMenuInflater().inflate(R.menu.logout, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        AlertDialog.Builder dialog;

        ActivityManager activityManager = (ActivityManager) getSystemService (ACTIVITY_SERVICE);

        switch (item.getItemId()) {
            case R.id.menuitem_customise_accounts:
                intent = new Intent(AuthCheckerActivity.this, CustomiseAccounts.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            case R.id.menuitem_change_pin:
                // Show change pin screen
                intent = new Intent(AuthCheckerActivity.this, AuthenticatorActivity.class);
                // The PIN screen is opened for a result. On RESULT_OK, onActivityResult passes the
                // returned "PIN" extra on to ChangePinPatternActivity as "OLD_PIN".
                intent.putExtra("IS_PIN_CONFIRMATION", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
                return true;
            case R.id.menuitem_manage_devices:
                intent = new Intent(this, ManageDevices.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            case R.id.menuitem_logout:
                // The dialog theme is chosen by API level, with Lollipop as the cut-off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);

                } else {
                    dialog = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
                }

                // The dialog cannot be cancelled, so the user must press Cancel or OK. Only OK
                // runs logOut.
                dialog.setCancelable(false);
                dialog.setMessage(R.string.padlock_message);
                dialog.setNegativeButton("Cancel", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myDialog = null;
                    }
                });
                dialog.setPositiveButton("OK", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                    }
                });

                myDialog = dialog.show();
                // The message view exists only after show(), which is why it is centred after the
                // dialog is displayed.
                TextView messageText = (TextView) myDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);

                // Unlike the other items, logout returns false after showing its dialog.
                return false;

            case R.id.menuitem_set_balance:
                intent = new Intent(this, SetBalance.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            case R.id.menuitem_set_quick_balance:
                intent = new Intent(this, SetQuickBalance.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            case R.id.menuitem_set_savings_goal:
                intent = new Intent(this, SetSavingsGoal.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            default:
                // Unknown items are passed to the superclass, but this method returns false
                // whatever it answers.
                super.onOptionsItemSelected(item);
                return false;
        }
    }

    private void sendLogoutCall() {
        // Both the response and error handlers only log the outcome or ignore it, so a failed
        // backend logout does not stop the local logout.
        UserAccountMgr.getInstance().endSessionWithBat(logoutResponseListener, endSessionErrorHandler);
    }

    /**
     * Order: ask the backend to end the session, detach this activity's auth and settings
     * listeners, invalidate the auth token, clear settings and the data cache. Then it returns to
     * HomeActivity with CLEAR_TOP and shows a toast.
     */
    private void logOut() {
        sendLogoutCall();
        UserAccountMgr.getInstance().removeAuthListener(this);
        UserSettingsMgr.getInstance().removeListener(this);
        UserAccountMgr.getInstance().invalidateAuthToken(this);
        UserSettingsMgr.getInstance().clearSettings();

        DataCacheMgr.getInstance().invalidateCache();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(this, R.string.banking_logout_text, Toast.LENGTH_LONG).show();
    }

    /**
     * Read only in onCreateOptionsMenu, so a change takes effect the next time the menu is
     * rebuilt, for example by invalidateOptionsMenu in onResume.
     */
    protected void setSettingsRequired(boolean required) {
        myIsSettingsRequired = required;
    }

    protected void hideLogoutButton() {
        myIsLogoutButtonHidden = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Check if response returned from coming back from authentication flow
        if (requestCode == REQUEST_CODE_AUTHENTICATION && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ChangePinPatternActivity.class);
            intent.putExtra("OLD_PIN", data.getStringExtra("PIN"));
            startActivity(intent);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccountsLoading() {

    }

    @Override
    public void onAccountsLoaded(List<BankAccount> userAccounts, BankAccount defaultAccount) {
        setLoadingState(false);
        invalidateOptionsMenu();
        if (DataCacheMgr.getInstance().isInitialised()) {
            init();
        }
    }

    @Override
    public void onDataCacheLoaded() {
        if (isAccountsLoaded()) {
            init();
        }
    }

    @Override
    public void onUserSettingsInitialised() {
        // init still checks the other conditions, so this does not force onUserInit to run.
        setLoadingState(false);
        init();
    }

    public boolean isAuthorised() { return UserAccountMgr.getInstance().isAuthorised(); }
    public boolean isUserInit() { return myUserInit; }
    protected boolean hasRegisteredAccount() { return UserAccountMgr.getInstance().hasRegisteredAccount(this); }
    public boolean isAccountsLoaded() {
        return BankAccountsMgr.getInstance().isInitialised();
    }

    @Override
    public void onAccountAuthChange(int authorisationState) {
        authStatus = authorisationState;

        if (authorisationState == 2) {
            DataCacheMgr.getInstance().invalidateCache();
            if (!isFinishing()) {
                AlertDialog.Builder dialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
                } else {
                    dialog = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
                }

                dialog.setCancelable(false);

                String myMessage = "Your session has timed out for security reasons, " +
                        "please login again to continue banking.";
                dialog.setMessage(myMessage);

                dialog.setPositiveButton("OK", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myDialog = null;
                        reLogin();
                    }
                });

                myDialog = dialog.show();
                TextView messageText = (TextView) myDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            } else {
                reLogin();
            }
        } else if (authorisationState == 1) {
            reLogin();
        } else if (authorisationState == 3) {
            // Log out from push notification, redirect to Home
            removePushNotificationToken();

            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // may have completed authentication flow
            if (isAccountsLoaded() && DataCacheMgr.getInstance().isInitialised() && UserSettingsMgr.getInstance().isInitialised()) {
                init();
            }
        }
    }

    private void reLogin() {
        // The token passed back to this listener is ignored. Any later auth change reaches this
        // activity through onAccountAuthChange.
        UserAccountMgr.getInstance().reAuthoriseLogin(this, new UserAccountMgr.AuthTokenListener() {
            @Override
            public void authTokenReceived(String authToken) {
            }
        });
    }

    /**
     * Runs the one-time setup only when authorised and the accounts, data cache and user settings
     * are all initialised. The push token update starts before onUserInit, and the flag is set
     * only after onUserInit returns.
     */
    private void init() {
        if (!myUserInit && isAuthorised() && isAccountsLoaded() && DataCacheMgr.getInstance().isInitialised() && UserSettingsMgr.getInstance().isInitialised()) {

            updatePushNotificationToken();

            onUserInit();

            myUserInit = true;
        }
    }

    /**
     * Sends the push token on a new thread, and only while the shared-pref flag marks an update as
     * pending. The token comes from the account's user data, then shared prefs, then Firebase, and
     * the first non-empty one is sent. A true response stores false for the flag, so later inits
     * skip the call; false leaves it pending.
     */
    private void updatePushNotificationToken() {
        Response.Listener<Boolean> responseListener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                SharedprefsMgr.setPushNotificationTokenUpdated(!response);
            }
        };

        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public String convertErrorCode(String code) {
                // The string code maps to null, and the int overload maps every code to 15. All
                // button callbacks are empty, so a failed token upload produces no user-facing
                // retry.
                return null;
            }

            @Override
            public void onTimeOutClick() {

            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {

            }

            @Override
            public Activity getActivity() {
                return AuthCheckerActivity.this;
            }

            @Override
            public int convertErrorCode(int code) {
                return 15;
            }
        };

        Runnable callAPI = new Runnable() {
            @Override
            public void run() {
                if (SharedprefsMgr.isPushNotificationTokenUpdated()) {
                    String token = UserAccountMgr.getInstance().getUserData(AuthCheckerActivity.this, "PUSH_NOTIFICATION_TOKEN");
                    if (StringUtils.isEmpty(token)) {
                        token = SharedprefsMgr.getPushNotificationToken();
                    }
                    if (StringUtils.isEmpty(token)) {
                        token = FirebaseInstanceId.getInstance().getToken();
                    }
                    if (!StringUtils.isEmpty(token)) {
                        APIMgr.updatePushNotificationToken(token, responseListener, errorHandler);
                    }
                }
            }
        };

        new Thread(callAPI).start();

    }

    /**
     * Deletes the Firebase instance id on a new thread and logs an IOException if one occurs. It
     * then marks an upload as pending and clears the token stored in shared prefs. The next
     * updatePushNotificationToken therefore sends again, falling through to Firebase when the
     * account's user data holds no token.
     */
    private void removePushNotificationToken() {
        Runnable callAPI = new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    Log.e(AuthCheckerActivity.class.getSimpleName(), e.getMessage(), e);
                }

                // Mark the token as pending upload
                SharedprefsMgr.setPushNotificationTokenUpdated(true);

                // Clear token in shared pref
                SharedprefsMgr.setPushNotificationToken("");
            }
        };
        new Thread(callAPI).start();
    }

    /**
     * Subclass hook. init calls it at most once per activity instance, after authorisation and
     * once accounts, data cache and settings are all ready.
     */
    protected abstract void onUserInit();
}
