package com.drabevex.bancapp.android.accounts;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import com.android.volley.Response;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.utils.ErrorHandler;

/**
 * Singleton session countdown of 285 seconds, ticking every 30 seconds. It warns the listener in
 * the last 45 seconds and logs out when it finishes.
 */
public class SessionTimer extends CountDownTimer
{
	// time units in milliseconds
    private static final int SECONDS = 1000;
    private static final int MINUTES = 1000 * 60;

    private static SessionTimer __this = null;

    // Constructor to initialize session timer as singleton
	private SessionTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}
	
	public static SessionTimer getInstance()
	{
		// After onFinish clears __this, the next call builds a fresh timer.
		if (__this == null)
			__this = new SessionTimer(285 * SECONDS, 30 * SECONDS);
		
		return __this;
	}

    // reset/restart session timer, and timer tick immediately
    public void resetTimer()
    {
        // Cancelling first drops any pending tick, so the countdown restarts from the full 285
        // seconds.
        __this.cancel();
        __this.start();
    }

	// 0:45 = 45000 milliseconds before session timeout
	private final int NOTIFY_BEFORE_SESSION_TIMEOUT_SECONDS = 45 * SECONDS;

	/**
	 * The static listener is kept across timer instances, including the one created after a
	 * timeout.
	 */
	private static TimerStatusListener __statusListener = null;
	public interface TimerStatusListener
	{
		void onBeforeSessionTimeOut();
	}
	
	public void setStatusListener(TimerStatusListener listener)
	{
		__statusListener = listener;
	}

    public static BankAccount selectedAccount    = null;

    // Set the selected account
    public static void setSelectedAccount(BankAccount account)
    {
        selectedAccount = account;
    }

    // Timer will tick every 30 seconds
	@Override
	public void onTick(long millisUntilFinished)
	{
		if(__statusListener != null)
			if(NOTIFY_BEFORE_SESSION_TIMEOUT_SECONDS >= millisUntilFinished)
				__statusListener.onBeforeSessionTimeOut();
	}

	// Logout from backend and drop the singleton when the session times out
	@Override
	public void onFinish()
	{
        // call http request to backend to logout
        UserAccountMgr.getInstance().endSessionWithBat(
                logoutResponseListener, endSessionErrorHandler);

        // reset states and clean-up when time out
        UserAccountMgr.getInstance().sessionTimedOut();
		// Clearing __this means this finished timer is never reused by getInstance.
		setSelectedAccount(null);
		__this = null;
	}

    // http error handler for logout
    private ErrorHandler endSessionErrorHandler = new ErrorHandler("endSession") {

        // Every integer error code maps to 15.
        public int convertErrorCode(int errorCodeInInt)
        {
            return 15;
        }

        public String convertErrorCode(String errorCodeInString)
        {
            // Code "4406" gets a "_log" suffix; other codes pass through unchanged.
            if (errorCodeInString.equals("4406"))
                errorCodeInString += "_log";

            return errorCodeInString;
        }

        // No activity is returned and the click callbacks are empty, so a logout error leads to no
        // follow-up action here.
        public Activity getActivity()
        {
            return null;
        }

        @Override
        public void onTryAgainPositiveClick() { }
        @Override
        public void onTryAgainNegativeClick() { }
        @Override
        public void onTimeOutClick() { }
    };

    // logout response listener
    private Response.Listener<Boolean> logoutResponseListener = new Response.Listener<Boolean>() {

        /*
         * This is a success callback containing the expected
         * data. This will be received only when the api
         * is successfully executed at the server.
         */
        @Override
        public void onResponse(Boolean isSignedOutSuccess) {
            if (isSignedOutSuccess) {
                Log.d(SessionTimer.class.getSimpleName(), "Successfully logout from backend service.");
                // response will be received once the api is successfully executed
            } else {
                Log.d(SessionTimer.class.getSimpleName(), "Failed to logout from backend service.");
                // response will be false if unable to process the api call
            }
        }
    };

}
