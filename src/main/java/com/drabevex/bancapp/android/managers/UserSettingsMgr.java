/*
 * Holds the signed-in user's settings, fetched through APIMgr, in a lazily created singleton that
 * registers with UserAccountMgr for auth changes. init starts a background task whose result is
 * stored on the main thread in onPostExecute. The manager counts as initialised only if the error
 * handler saw no error and a result came back, and only then are listeners told. Auth statuses 1,
 * 2 and 3 cancel the current load and clear the settings, and two of the feature checks fall back
 * to DataCacheMgr's configuration while settings are absent.
 */
package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.mappings.UserSettings;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserSettingsMgr implements UserAccountMgr.AccountAuthoriser {
    private static UserSettingsMgr mInstance;
    /**
     * True only after a successful load; clearSettings resets it.
     */
    private boolean mIsInitialised;
    private UserSettings mUserSettings;


    /**
     * Latest load task, kept so an auth change can cancel it and isRunning can inspect it.
     */
    private userSettingsLoaderTask mUserSettingsLoaderTask;

    private List<UserSettingsListener> mListeners;

    private UserSettingsMgr() {
        mIsInitialised = false;
        // Registering here means the first getInstance call is what starts auth change delivery to
        // this manager.
        UserAccountMgr.getInstance().addAuthListener(this);

        mListeners = new ArrayList<>();
    }

    public static UserSettingsMgr getInstance() {
        if (mInstance == null) {
            mInstance = new UserSettingsMgr();
        }
        return mInstance;
    }

    public void init(final Activity activity) {
        // Each call creates a new task and replaces the stored reference; an earlier task that was
        // not cancelled still assigns its result when it finishes.
        mUserSettingsLoaderTask = new userSettingsLoaderTask();
        mUserSettingsLoaderTask.execute(activity);
    }

    public void clearSettings() {
        mIsInitialised = false;
        mUserSettings = null;
    }

    @Override
    protected void finalize() throws Throwable {
        clearSettings();
        UserAccountMgr.getInstance().removeAuthListener(this);

        super.finalize();
    }

    @Override
    public void onAccountAuthChange(int newStatus) {
        // Statuses 1, 2 and 3 share one branch; any other status leaves both the settings and the
        // task untouched.
        switch (newStatus) {
            case 1:
            case 2:
            case 3:
                if (mUserSettingsLoaderTask != null) {
                    // cancel(false) does not interrupt the running request, but a cancelled
                    // AsyncTask gets onCancelled instead of onPostExecute, so its result cannot
                    // refill the settings cleared next.
                    mUserSettingsLoaderTask.cancel(false);
                }
                clearSettings();
                break;
        }
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public boolean isInitialised() {
        return mIsInitialised;
    }

    public void addListener(UserSettingsListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(UserSettingsListener listener) {
        mListeners.remove(listener);
    }


    /**
     * Loaded settings win; otherwise the cached configuration is walked, and a null anywhere in
     * that chain throws NullPointerException, which is logged and leaves the result false.
     */
    public boolean isNppAvailable() {
        boolean nppAvailable = false;
        if (mUserSettings != null) {
            nppAvailable = mUserSettings.isNppAvailable();
        } else {
            try {
                nppAvailable = DataCacheMgr.getInstance().getConfiguration().getFeatures().getNpp().isAvailable();
            } catch (NullPointerException e) {
                Log.e(UserSettingsMgr.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return nppAvailable;
    }

    /**
     * Same fallback pattern as isNppAvailable, reading canManageAlias from the settings or from
     * the configuration.
     */
    public boolean canManagePayID() {
        boolean nppAvailable = false;
        if (mUserSettings != null) {
            nppAvailable = mUserSettings.canManageAlias();
        } else {
            try {
                nppAvailable = DataCacheMgr.getInstance().getConfiguration().getFeatures().getNpp().canManageAlias();
            } catch (NullPointerException e) {
                Log.e(UserSettingsMgr.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return nppAvailable;
    }

    /**
     * There is no configuration fallback here, so the result is false until settings are loaded,
     * or if the lookup throws.
     */
    public boolean canCreateNewSecureMessage() {
        boolean createNewMessage = false;
        try {
            if (mUserSettings != null) {
                createNewMessage = mUserSettings.canCreateNewSecureMessage();
            }
        } catch (Exception e) {
            Log.e(UserSettingsMgr.class.getSimpleName(), e.getMessage(), e);
        }
        return createNewMessage;
    }


    private void notifyListeners() {
        if (mListeners != null) {
            for (UserSettingsListener listener : mListeners) {
                listener.onUserSettingsInitialised();
            }
        }
    }



    private class userSettingsLoaderTask extends AsyncTask<Activity, Void, UserSettings> {

        private UserSettingsMgr.InitialiseErrorHandler userSettingsErrorHandler =
                new UserSettingsMgr.InitialiseErrorHandler("userSettings");

        userSettingsLoaderTask() {
        }



        @Override
        protected UserSettings doInBackground(Activity... activities) {
            Activity activity = activities[0];
            // The activity is attached before the request so the handler's callbacks have an
            // activity to start intents from or to retry with.
            userSettingsErrorHandler.attachHandler(activity);
            return APIMgr.getUserSettings(userSettingsErrorHandler);
        }

        @Override
        protected void onPostExecute(UserSettings result) {
            super.onPostExecute(result);

            mUserSettings = result;
            // A non-null result is not enough: any error reported to the handler during the call
            // also leaves the manager uninitialised, and then no listener is notified.
            mIsInitialised = !userSettingsErrorHandler.hasErrorBeenReceived() &&
                    mUserSettings != null;

            if (mIsInitialised) {
                notifyListeners();
            }
        }

        protected boolean isRunning() {
            // Checks the manager's current task, not this instance, so once init replaces the task
            // this reports on the newer one.
            return !UserSettingsMgr.this.mUserSettingsLoaderTask.isCancelled() &&
                    UserSettingsMgr.this.mUserSettingsLoaderTask.getStatus() == Status.RUNNING;
        }
    }

    public interface UserSettingsListener {
        void onUserSettingsInitialised();
    }

    /**
     * Error handler that holds the activity only weakly, so a pending request does not keep the
     * activity from being collected.
     */
    private class InitialiseErrorHandler extends ErrorHandler {
        private volatile WeakReference<Activity> myActivity;

        public InitialiseErrorHandler(String callerValue) {
            super(callerValue);
        }

        @Override
        public String convertErrorCode(String code) {
            String result = code;
            // Code 4406 is passed on as 4406_log; every other code is returned unchanged.
            if(result.equals("4406")) {
                result += "_log";
            }
            return result;
        }

        public void attachHandler(Activity myActivity) {
            if ( this.myActivity == null) {
                this.myActivity = new WeakReference<>(myActivity);
            } else {
                // Replacing the reference synchronizes on the old reference object, the same lock
                // getActivity takes while reading it.
                synchronized (this.myActivity) {
                    this.myActivity = new WeakReference<>(myActivity);
                }
            }
        }

        public void detachHandler() {
            myActivity = null;
        }

        @Override
        public void onTimeOutClick() {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            // Detaching after navigating away means later calls to getActivity return null.
            detachHandler();
        }

        @Override
        public void onTryAgainPositiveClick() {
            Activity activity = getActivity();
            // Retrying reruns init with the same activity, which builds a new task and with it a
            // new error handler.
            UserSettingsMgr.this.init(activity);
        }

        @Override
        public void onTryAgainNegativeClick() {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            detachHandler();
        }



        @Override
        public Activity getActivity() {
            Activity result = null;
            if(myActivity != null) {
                synchronized (myActivity) {
                    result = myActivity.get();
                }
            }

            return result;
        }
    }

}
