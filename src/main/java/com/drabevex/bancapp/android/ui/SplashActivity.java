/*
 * Shows the splash layout for a fixed delay and then opens HomeActivity with a fade, passing along
 * any extras the activity was launched with. On creation it invalidates the auth token, logs the
 * screen and reads an unread message count from the launch extras. On each resume it refreshes the
 * data cache, clears a stored logged-in flag, starts the update check service and saves a changed
 * push token. The delayed navigation is posted on resume and removed on pause, so leaving early
 * cancels it and returning restarts the full delay.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.service.UpdateCheckService;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.utils.BancappColorUtils;

import java.lang.ref.WeakReference;

/**
 * {@link SplashActivity} shows a temporary activity that's displayed when the app is loading.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before moving on: 3 * 1000 = 3000.
     */
    private static final long SPLASH_SHOW_TIME = 3 * 1000;

    private static Handler splashHandler = new Handler();

    /**
     * The task holds the activity only through a weak reference, so a pending post does not by
     * itself keep the activity alive.
     */
    private Runnable splashTask = new SplashTask(this);

    /**
     * Static so the static SplashTask can forward the launch extras; each onCreate overwrites it,
     * with null when there are no extras.
     */
    private static Bundle launcherBundle = null;

    public SplashActivity() {
        //Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        splashHandler.removeCallbacks(splashTask);
        UserAccountMgr.getInstance().invalidateAuthToken(this);
        BancappApplication app = (BancappApplication) getApplication();
        app.logFirebaseScreen(this, "Splash");

        launcherBundle = getIntent().getExtras();
        if (launcherBundle != null) {
            processLauncherBundle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DataCacheMgr.getInstance().init(this, true);

        // Reset the loggedIn flag whenever the splash screen is shown.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Session_Sets",0);
        // The flag is only overwritten when already present, and commit writes it synchronously
        // before the navigation is posted.
        if (sharedPreferences.contains("loggedIn")){
            sharedPreferences.edit().putBoolean("loggedIn", false).commit();
        }

        splashHandler.postDelayed(splashTask, SPLASH_SHOW_TIME);
        checkForUpdates();

        String token = FirebaseInstanceId.getInstance().getToken();
        UserAccountMgr accountMgr = UserAccountMgr.getInstance();
        // The previous token is read from account data for a registered user and from shared
        // preferences otherwise, matching where each case stores it below.
        String oldToken = accountMgr.hasRegisteredAccount(this.getBaseContext()) ?
                accountMgr.getUserData(this, "PUSH_NOTIFICATION_TOKEN") :
                SharedprefsMgr.getPushNotificationToken();
        boolean hasPushTokenSet = !TextUtils.isEmpty(token);
        // A null or empty token never replaces the stored one. A new token always goes to shared
        // preferences and is marked as updated; it goes to account data as well only for a
        // registered user.
        if (hasPushTokenSet && !token.equals(oldToken)) {
            if (accountMgr.hasRegisteredAccount(this.getBaseContext())) { //Registered user
                accountMgr.setUserData(this, "PUSH_NOTIFICATION_TOKEN", token);
            }
            SharedprefsMgr.setPushNotificationToken(token);
            SharedprefsMgr.setPushNotificationTokenUpdated(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        splashHandler.removeCallbacks(splashTask);
    }

    private void processLauncherBundle() {
        if (launcherBundle.containsKey("unread_count")) {
            // Push payload values arrive as strings. A zero, negative, missing or unreadable
            // count leaves the current unread count unchanged.
            try {
                int unreadMessagesCount = Integer.parseInt(launcherBundle.getString("unread_count", "0"));
                if (unreadMessagesCount > 0) {
                    SecureMessageMgr.getInstance().setSecureMessagesUnreadCount(unreadMessagesCount);
                }
            } catch (NumberFormatException e) {
                Log.e(SplashActivity.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    private void checkForUpdates() {
        // Check for updates here
        Intent updateCheckIntent = new Intent(this, UpdateCheckService.class);
        try {
            // A refused service start is logged and ignored, so the splash still moves on.
            startService(updateCheckIntent);
        } catch (SecurityException error) { //Background service not allowed
            Log.e(SplashActivity.class.getSimpleName(), error.getMessage(), error);
        }
    }

    private static class SplashTask implements Runnable {

        private WeakReference<SplashActivity> myActivity = null;

        public SplashTask(SplashActivity activity) {
            myActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Carries the launch extras to the home screen and finishes the splash so back
            // navigation does not return to it.
            if (myActivity.get().getApplicationContext() != null) {
                Intent intent = new Intent(myActivity.get().getApplicationContext(), HomeActivity.class);
                if (launcherBundle != null) {
                    intent.putExtras(launcherBundle);
                }
                myActivity.get().startActivity(intent);
                myActivity.get().overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                myActivity.get().finish();
            }
        }
    }

    /**
     * Sets the status bar color to a darker color than the actual value of the toolbar color.
     * @param color The base color to darken.
     */
    private void setStatusbarColor(int color) {
        // Status bar coloring needs API 21; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The resource holds a percentage; for 20, the factor passed to darker is 1 - 20/100 =
            // 0.8.
            int percentage = getResources().getInteger(R.integer.statusbar_dark_percentage);
            window.setStatusBarColor(BancappColorUtils.darker(color, 1f - ((float) percentage / 100f)));
        }
    }
}
