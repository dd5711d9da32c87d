package com.drabevex.bancapp.android.accounts;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.utils.ErrorHandler;

/**
 * Service form of the session timer. Each start request restarts a 285-second countdown ticking
 * every 30 seconds, with the warning threshold read from resources.
 */
@Deprecated
public class Timer extends Service {
    // time units in milliseconds
    private static final int SECONDS = 1000;
    private static final int MINUTES = 1000 * 60;

    // Create the session timer and read the notify threshold from resources
    @Override
    public void onCreate() {
        // Built once per service instance; onStartCommand restarts it.
        timer = new MyCounter(285 * SECONDS, 30 * SECONDS);
        selectedAccount = null;
        // The resource value replaces the field's default of 45, because field initializers run
        // before onCreate.
        secondsNotifyBeforeReachingTimeOut = getResources().getInteger(R.integer.seconds_notify_before_reaching_timeout);
        super.onCreate();
    }

    // Called for each service start, initially and subsequently.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // reset/restart and begin timer
        timer.cancel();
        // Every start request resets the countdown to the full 285 seconds.
        timer.start();

        // The default result is START_STICKY, so the system may recreate the service after killing
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    public static interface TimerStatusListener {
        // This interface method will be called when the countdown reaches the configured value in integers.xml.
        void onBeforeSessionTimeOut();
    }

    public static BankAccount selectedAccount = null;
    /**
     * Static, so the listener outlives individual service instances.
     */
    private static TimerStatusListener statusListener = null;
    // Seconds before timeout to notify; configured in res/values/integers.xml
    private int secondsNotifyBeforeReachingTimeOut = 45;
    MyCounter timer;    // session timer

    // Set the selected bank account txn history
    public static void setSelectedAccount(BankAccount account) {
        selectedAccount = account;
    }

    public static void setStatusListener(TimerStatusListener listener) {
        statusListener = listener;
    }

    // Cease timers
    @Override
    public void onDestroy() {
        // Cancel so no tick or onFinish runs after the service is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    // Implement timer methods
    private class MyCounter extends CountDownTimer {

        MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void stopTimer() {
            this.cancel();
        }

        // Logout from backend when the session times out and stop service(timer)
        @Override
        public void onFinish() {
            // call http request to backend to logout
            UserAccountMgr.getInstance().endSessionWithBat(logoutResponseListener, endSessionErrorHandler);

            // reset states and clean-up when time out
            UserAccountMgr.getInstance().sessionTimedOut();
            setSelectedAccount(null);
            // Ends the service. A later start creates a new instance, and with it a fresh timer.
            stopSelf();
        }

        // Timer will tick every 30 seconds
        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are converted to milliseconds: 45 gives 45000, so the ticks near 45 s and 15
            // s remaining notify.
            if (statusListener != null)
                if (secondsNotifyBeforeReachingTimeOut * 1000 >= millisUntilFinished)
                    statusListener.onBeforeSessionTimeOut();
        }
    }


    // Error handler for logout
    ErrorHandler endSessionErrorHandler = new ErrorHandler("endSession") {

        // Every integer error code maps to 15.
        public int convertErrorCode(int errorCodeInInt) {
            return 15;
        }

        public String convertErrorCode(String errorCodeInString) {
            // Code "4406" gets a "_log" suffix; other codes pass through unchanged.
            if (errorCodeInString.equals("4406"))
                errorCodeInString += "_log";

            return errorCodeInString;
        }

        public Activity getActivity() {
            return null;
        }

        @Override
        public void onTryAgainPositiveClick() {
        }

        @Override
        public void onTryAgainNegativeClick() {
        }

        @Override
        public void onTimeOutClick() {
        }
    };


    // Logout response listener
    Response.Listener<Boolean> logoutResponseListener = new Response.Listener<Boolean>() {

        @Override
        public void onResponse(Boolean isSignedOutSuccess) {
            if (isSignedOutSuccess) {
                Log.d(Timer.class.getSimpleName(), "Successfully logout from backend service.");
                // Response will be received once the api is successfully executed
            } else {
                Log.d(Timer.class.getSimpleName(), "Failed to logout from backend service.");
                // Response will be false if unable to process the api call
            }
        }
    };

    /**
     * Start-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Just return null since we do not want to bind something
        return null;
    }


}
