/*
 * Turns Volley request failures into modal alert dialogs shown on the main thread. onErrorResponse
 * records that an error arrived and returns early if errors are being ignored. Otherwise it sorts
 * the failure into timeout or no connection, network failure, server JSON body, or anything else,
 * and queues a dialog type together with an error code and message. Server statuses go through
 * processError, which maps the converted code to a dialog type. queueDialog posts a Message to
 * myErrorHandler on the main looper; its handleMessage dispatches to the private dialog builders,
 * and each of these calls showDialog with button listeners that run subclass hooks or
 * account-manager actions.
 */
package com.drabevex.bancapp.android.utils;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.HomeActivity;

import java.util.concurrent.TimeoutException;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;

/**
 * Providing the application a nice way to handle Volley errors. Provides dialogs and account
 * manager interaction.
 */
public abstract class ErrorHandler implements Response.ErrorListener
{
    // Error dialog types
    private static final int DIALOG_TYPE_LOGIN = 0;
    /**
     * These values travel as Message.what from queueDialog to myErrorHandler, whose switch maps
     * each one to a dialog builder; a value with no matching case shows nothing.
     */
    private static final int DIALOG_TYPE_TRY_AGAIN = 1;
    private static final int DIALOG_TYPE_DO_NOTHING = 2;
    private static final int DIALOG_TYPE_REGISTER = 3;
    private static final int DIALOG_TYPE_TIMEOUT = 4;
    private static final int DIALOG_TYPE_GO_HOME_DIALOG = 5;
    private static final int DIALOG_TYPE_DEREGISTER = 6;

    /**
     * Public so subclasses can return it from convertErrorCode(int); processError then only logs
     * it and shows no dialog.
     */
    public static final int ERROR_DO_NOTHING_NO_DIALOG = 15;

    // Parameters for handler
    private static final String ARG_ERROR_CODE = "ARG_ERROR_CODE";
    /**
     * Bundle keys shared by queueDialog, showDoNothingDialog and handleMessage; renaming one side
     * alone would make handleMessage read null.
     */
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * Fallback code. When the message is empty, showDialog turns it into the resource name
     * "error_code_5555", and processError sends it to the try-again dialog.
     */
    private static final String ERROR_UNKNOWN = "5555";
    /**
     * Passed with the NetworkError try-again dialog, but that call always carries a message, so
     * this code only reaches the debug log in showDialog.
     */
    private static final String ERROR_LOGIN_AGAIN = "4406_log";

    private static final String GOOGLE_ANALYTICS_EVENT_CATEGORY_BAT = "BAT";

    private static final String DIALOG_POSITIVE = "OK";
    private static final String DIALOG_NEGATIVE = "Cancel";

    /**
     * Written from the Volley callback and read by callers; hasErrorBeenReceived lets a caller
     * check whether onErrorResponse has ever run on this instance.
     */
    private volatile Boolean myIsIgnoringErrors;
    private volatile Boolean myErrorReceived;

    /**
     * Sent as the "label" of the analytics event logged for each server JSON error.
     */
    private String googleAnalyticsEventLabel = "unIdentified";

    protected ErrorHandler()
    {
        myIsIgnoringErrors = false;
        myErrorReceived = false;
    }

    protected ErrorHandler(String googleAnalyticsEventLabel)
    {
        // Chains to the no-argument constructor so both flags are set to false before the label is
        // stored; unlike the setter, this stores null or empty labels as given.
        this();
        this.googleAnalyticsEventLabel = googleAnalyticsEventLabel;
    }

    public void setGoogleAnalyticsEventLabel(String googleAnalyticsEventLabel)
    {
        // A null or empty label falls back to "unIdentified", the same value the field starts
        // with.
        this.googleAnalyticsEventLabel = TextUtils.isEmpty(googleAnalyticsEventLabel) ? "unIdentified"
                : googleAnalyticsEventLabel;
    }

    public static void saveExceptionToHockey(Throwable t, CrashManagerListener crashManagerListener)
    {
        // Saving only happens when the hockey_app_id string resource is non-empty, so builds
        // without an id skip it silently.
        if (!TextUtils.isEmpty(BancappApplication.getInstance().getString(R.string.hockey_app_id)))
        {
            ExceptionHandler.saveException(t, Thread.currentThread(), crashManagerListener);
        }
    }

    public boolean hasErrorBeenReceived()
    {
        synchronized (myErrorReceived)
        {
            return myErrorReceived;
        }
    }

    public void setIgnoreErrors(boolean ignore)
    {
        synchronized (myIsIgnoringErrors)
        {
            myIsIgnoringErrors = ignore;
        }
    }

    public boolean isIgnoringErrors()
    {
        return myIsIgnoringErrors;
    }

    public void onErrorResponse(VolleyError volleyError)
    {
        synchronized (myErrorReceived)
        {
            // The flag is set before the ignore check, so hasErrorBeenReceived reports true even
            // for errors that are ignored.
            myErrorReceived = true;
        }
        synchronized (myIsIgnoringErrors)
        {
            if (myIsIgnoringErrors)
            {
                return;
            }
        }

        // The order matters: in Volley, NoConnectionError is a subclass of NetworkError, so
        // checking NetworkError first would give a lost connection the server-error text instead
        // of the timeout text.
        if (volleyError instanceof TimeoutError
                || volleyError.getCause() instanceof TimeoutException
                || volleyError instanceof NoConnectionError)
        {
            queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_UNKNOWN, BancappApplication.getInstance()
                    .getString(R.string.time_out_msg));
        }
        else if (volleyError instanceof NetworkError)
        {
            queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_LOGIN_AGAIN, BancappApplication.getInstance()
                    .getString(R.string.server_error_msg));
        }
        else if (volleyError.networkResponse != null)
        {
            try
            {
                // We always expect json from the server
                String jsonResponse = new String(volleyError.networkResponse.data, "utf-8");
                // The body must look like {"status": int, "error": {"overrideMessage": string}};
                // any missing key throws JSONException, and the catch below shows the generic
                // try-again dialog. Note that status is read from the top level, not from inside
                // error.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject error = jsonObject.getJSONObject("error");
                int code = jsonObject.getInt("status");
                String userFriendlyMescassage = error.getString("overrideMessage");

                // Send to Firebase
                Bundle action = new Bundle();
                action.putString("category", GOOGLE_ANALYTICS_EVENT_CATEGORY_BAT);
                // For example, status 4406 gives the action "error 4406" under category "BAT".
                action.putString("action", "error " + code);
                action.putString("label", googleAnalyticsEventLabel);

                BancappApplication.getInstance().logFirebaseEvent(action);

                // These two statuses skip processError and convertErrorCode; the null message
                // makes showDialog look up error_code_5555 instead of the server text.
                if (code == 40001 || code == 2000)
                {
                    queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_UNKNOWN, null);
                }
                else
                {
                    processError(code, userFriendlyMescassage);
                }
            }
            catch (Exception e)
            {
                // Catches decoding and JSON failures, and also anything thrown synchronously by
                // logFirebaseEvent or processError, such as a null activity in processError.
                queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_UNKNOWN, BancappApplication.getInstance()
                        .getString(R.string.server_error_msg));
            }

        }
        else
        {
            // Any other exception appeareance will be shown with following dialog
            queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_UNKNOWN, BancappApplication.getInstance()
                    .getString(R.string.server_error_msg));
        }
    }

    public void showDialog(DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative,
            String errorCode, String message)
    {
        // Only shows when the subclass still has a live activity; with a null or finishing
        // activity the call is a no-op apart from the log line.
        Activity context = getActivity();
        Log.d(ErrorHandler.class.getSimpleName(), "Error code shown: " + errorCode);
        if (context != null && !context.isFinishing())
        {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                builder = new AlertDialog.Builder(context, R.style.MyDialogThemePostLollipop);
            }
            else
            {
                builder = new AlertDialog.Builder(context, R.style.MyDialogThemePreLollipop);
            }
            // Not cancelable, so the back key cannot dismiss it; the user must press a button,
            // which is how the hooks are guaranteed a chance to run.
            builder.setCancelable(false);

            if (TextUtils.isEmpty(message))
            {
                int resource;
                try
                {
                    // With no message, the text comes from a string resource named after the code;
                    // for example, code "4406" looks up R.string.error_code_4406 in the app
                    // package.
                    resource = context.getResources().getIdentifier("error_code_" + errorCode,
                            "string", context.getPackageName());
                    builder.setMessage(resource);
                }
                catch (Resources.NotFoundException e)
                {
                    // On a missing resource it logs and calls itself with ERROR_UNKNOWN and the
                    // same empty message, so the second pass uses error_code_5555.
                    android.util.Log.e(ErrorHandler.class.getSimpleName(),
                            "Error code '" + errorCode + "' for this is not known. Error occured in class "
                                    + getClass().getSimpleName() + " [" + e + "]");

                    // Show generic dialog
                    showDialog(listenerPositive, listenerNegative, ERROR_UNKNOWN, message);
                    return;
                }
            }
            else
            {
                builder.setMessage(message);
            }

            builder.setPositiveButton(DIALOG_POSITIVE, listenerPositive);
            // Only tryAgainDialog passes a negative listener, so every other dialog type has a
            // single OK button.
            if (listenerNegative != null)
            {
                builder.setNegativeButton(DIALOG_NEGATIVE, listenerNegative);
            }
            AlertDialog dialog = builder.show();
            // The message view can only be looked up after show(), because the dialog's views are
            // created then.
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
        }
    }

    public void showLoginDialog()
    {
        queueDialog(DIALOG_TYPE_LOGIN, ERROR_LOGIN_AGAIN, null);
    }

    public void showTryAgainDialog()
    {
        queueDialog(DIALOG_TYPE_TRY_AGAIN, ERROR_UNKNOWN, null);
    }

    public void showDoNothingDialog(String message)
    {
        // Unlike queueDialog, no error code is put in the bundle, so handleMessage reads it as
        // null and the log line shows "null".
        Message msg = myErrorHandler.obtainMessage(DIALOG_TYPE_DO_NOTHING);
        msg.getData().putString(ARG_MESSAGE, message);
        msg.sendToTarget();
    }

    protected void queueDialog(final int action, final String errCode, final String msg)
    {
        // Safe to call from any thread: obtainMessage takes a pooled Message aimed at the
        // main-looper handler, and sendToTarget queues it, so the dialog is built later on the UI
        // thread.
        Message message = myErrorHandler.obtainMessage(action);
        Bundle bundle = message.getData();
        bundle.putString(ARG_ERROR_CODE, errCode);
        bundle.putString(ARG_MESSAGE, msg);
        message.sendToTarget();
    }

    /**
     * Process error according to predefined dialog types..
     * 
     * @param code - error code
     * @param overrideMessage - error message
     */
    private void processError(int code, String overrideMessage)
    {
        // Two conversions are used: the String form goes into the dialog, where it names the
        // string resource or is logged, and the int form chooses the switch case. By default the
        // int form returns its input unchanged.
        String errorCode = convertErrorCode(String.valueOf(code));
        int errorCodeNumber = convertErrorCode(code);

        UserAccountMgr mgr = UserAccountMgr.getInstance();
        switch (errorCodeNumber)
        {
            // positive callback: login again
            case 4426:
            case 4427:
                queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                break;
            // login again if an account exists, otherwise go home
            case 4406:
                // A 4406 leads to re-login only if an account is registered or the user is
                // authorised; otherwise the user is sent home.
                if (mgr.hasRegisteredAccount(getActivity()) || mgr.isAuthorised())
                {
                    queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                }
                else
                {
                    queueDialog(DIALOG_TYPE_GO_HOME_DIALOG, errorCode, overrideMessage);
                }
                break;
            // positive callback: try again
            case 5555:
            case 4475:
            case 4025:
                queueDialog(DIALOG_TYPE_TRY_AGAIN, errorCode, overrideMessage);
                break;
            case 4449:
                queueDialog(DIALOG_TYPE_GO_HOME_DIALOG, errorCode, overrideMessage);
                break;
            case 4015:
            case 4023:
            case 4431:
            case 4404:
                queueDialog(DIALOG_TYPE_REGISTER, errorCode, overrideMessage);
                break;
            case 4443:
            case 4454:
                queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                break;
            case 4440:
            case 4441:
                queueDialog(DIALOG_TYPE_REGISTER, errorCode, overrideMessage);
                break;
            case 4436:
            case 4437:
            case 4433:
                queueDialog(DIALOG_TYPE_GO_HOME_DIALOG, errorCode, overrideMessage);
                break;
            case 4438:
                queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                break;
            case 4434:
                queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                break;
            case 5005:
                queueDialog(DIALOG_TYPE_REGISTER, errorCode, overrideMessage);
                break;
            case 5006:
                queueDialog(DIALOG_TYPE_TRY_AGAIN, errorCode, overrideMessage);
                break;
            case 5007:
            case 5008:
            case 5009:
                queueDialog(DIALOG_TYPE_GO_HOME_DIALOG, errorCode, overrideMessage);
                break;
            case ERROR_DO_NOTHING_NO_DIALOG:
                Log.d(ErrorHandler.class.getSimpleName(),
                        "Do nothing, no dialog selected; Error code: " + errorCode
                                + " Override error message: " + overrideMessage);
                break;
            case 3001:
                // With neither a registered account nor authorisation, the server message is
                // replaced by the timeOut_while_registering string, and the dialog leads home
                // instead of to login.
                if (!mgr.hasRegisteredAccount(getActivity()) && !mgr.isAuthorised()) {
                    queueDialog(DIALOG_TYPE_GO_HOME_DIALOG, errorCode,
                            getActivity().getResources().getString(R.string.timeOut_while_registering));
                } else {
                    queueDialog(DIALOG_TYPE_LOGIN, errorCode, overrideMessage);
                }
                break;
            default:
                // Unlisted codes show a single-button dialog whose click only runs
                // onDoNothingDialogClick.
                queueDialog(DIALOG_TYPE_DO_NOTHING, errorCode, overrideMessage);
                break;

        }
    }

    private void goHomeDialog(String errorCode, String message)
    {
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Activity activity = getActivity();
                dialog.dismiss();
                Intent intent = new Intent(activity, HomeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set, and startActivity uses the activity fetched at
                // click time, not when the dialog was built.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        };
        showDialog(listener, null, errorCode, message);
    }

    private void loginAgainDialog(String errorCode, String message)
    {
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Remove cached token and login again
                UserAccountMgr.getInstance().invalidateAuthToken(getActivity());
                onLoginAgainPositiveClick();
            }
        };
        showDialog(listener, null, errorCode, message);
    }

    /**
     * Empty by default; subclasses override it to start the login flow after the token is cleared.
     */
    public void onLoginAgainPositiveClick()
    {

    }

    private void timeOutDialog(String errorCode, String message)
    {
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The listener calls the subclass hook directly, with no explicit dismiss.
                onTimeOutClick();
            }
        };
        showDialog(listener, null, errorCode, message);
    }

    private void tryAgainDialog(String errorCode, String message)
    {
        android.content.DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Unlike the negative button, this listener does not call dismiss itself before
                // running the hook.
                onTryAgainPositiveClick();
            }

        };
        android.content.DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                onTryAgainNegativeClick();
            }
        };

        showDialog(listenerPositive, listenerNegative, errorCode, message);
    }

    private void doNothingDialog(String errorCode, String message)
    {
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                onDoNothingDialogClick();
            }
        };

        showDialog(listener, null, errorCode, message);
    }

    protected void registerAgainDialog(String errorCode, String message)
    {
        // The activity is captured when the dialog is built and used later in the account-removal
        // callback.
        final Activity activity = getActivity();
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UserAccountMgr.getInstance().removeAccount(activity, new AccountManagerCallback<Boolean>()
                {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future)
                    {
                        // The hook runs only from the account-manager callback, so it sees the
                        // account already removed.
                        onRegisterAgainDialogClick();
                    }
                });
            }
        };
        showDialog(listener, null, errorCode, message);
    }

    protected void onRegisterAgainDialogClick()
    {
    }

    protected void deregisterDialog(String errorCode, String message)
    {
        final Activity activity = getActivity();

        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UserAccountMgr.getInstance().removeAccount(activity, new AccountManagerCallback<Boolean>()
                {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future)
                    {
                        // After the account is removed, HomeActivity is started with CLEAR_TOP,
                        // which drops activities above an existing HomeActivity in the task.
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                });
            }
        };
        showDialog(listener, null, errorCode, message);
    }

    /**
     * Bound to the main looper so that every dialog is created on the UI thread, whichever thread
     * Volley delivers errors on.
     */
    private Handler myErrorHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            final String errCode = bundle.getString(ARG_ERROR_CODE);
            final String message = bundle.getString(ARG_MESSAGE);
            switch (msg.what)
            {
                case DIALOG_TYPE_LOGIN:
                    loginAgainDialog(errCode, message);
                    break;
                case DIALOG_TYPE_TRY_AGAIN:
                    tryAgainDialog(errCode, message);
                    break;
                case DIALOG_TYPE_DO_NOTHING:
                    doNothingDialog(errCode, message);
                    break;
                case DIALOG_TYPE_REGISTER:
                    registerAgainDialog(errCode, message);
                    break;
                case DIALOG_TYPE_TIMEOUT:
                    timeOutDialog(errCode, message);
                    break;
                case DIALOG_TYPE_GO_HOME_DIALOG:
                    goHomeDialog(errCode, message);
                    break;
                case DIALOG_TYPE_DEREGISTER:
                    deregisterDialog(errCode, message);
                    break;
            }
        }
    };

    public abstract void onTryAgainPositiveClick();

    public abstract void onTryAgainNegativeClick();

    /**
     * May return null; showDialog then skips the dialog. processError's 3001 branch, however,
     * calls getResources on it.
     */
    public abstract Activity getActivity();

    /**
     * Optional hooks, like onRegisterAgainDialogClick, that are empty unless a subclass overrides
     * them.
     */
    protected void onDoNothingDialogClick()
    {
    }

    public abstract void onTimeOutClick();

    /**
     * Convert error code string to other error code
     * 
     * @param newErrorCode - error code
     * @return code in the new representation
     */
    public abstract String convertErrorCode(String newErrorCode);

    /**
     * Convert between error codes.
     * 
     * @param newErrorCode - error code
     * @return code in the new representation
     */
    public int convertErrorCode(int newErrorCode)
    {
        // Identity by default. A subclass can remap server statuses before the switch; for
        // example, returning ERROR_DO_NOTHING_NO_DIALOG suppresses the dialog.
        return newErrorCode;
    }

}
