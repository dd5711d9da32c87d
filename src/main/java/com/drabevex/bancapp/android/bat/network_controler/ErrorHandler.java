/*
 * Turns error codes into messages from string resources named error_code_<code>, and shows a
 * message in a centered, non-cancelable alert with one OK button. One shared instance is handed
 * out, and each getInstance call swaps in the caller's context, so a dialog opens over whichever
 * screen asked last.
 */
package com.drabevex.bancapp.android.bat.network_controler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;

public class ErrorHandler {
    private static ErrorHandler instance;
    private Context context;
    private final static String TAG = "ErrorHandler";

    public ErrorHandler(Context ctx) {
        context = ctx;
    }

    public static ErrorHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorHandler(context);
        }
        // showDialog needs a window, so the latest caller's context is kept, not the application's.
        instance.context = context;
        return instance;
    }

    public String getMsg(String _errorCode) {
        // getIdentifier returns 0 when no resource matches. So code "4406" reads error_code_4406,
        // and an unknown code yields an empty string rather than an exception.
        int id = context.getResources().getIdentifier("error_code_" + _errorCode, "string", context.getPackageName());
        if (id != 0)
            return context.getResources().getString(id);
        else
            return "";
    }

    public void isUp(String _errorCode, String _errorTitle, String _errorMessage) {
        Integer iCode;
        iCode = Integer.parseInt(_errorCode);
        int resId = context.getResources().getIdentifier("error_code_" + _errorCode, "string", context.getPackageName());

        String message = resId != 0 ? context.getResources().getString(resId) : "";

    }


    public void showDialog(String msg) {
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new AlertDialog.Builder(context, R.style.MyDialogThemePostLollipop);
        else {
            dialog = new AlertDialog.Builder(context, R.style.MyDialogThemePreLollipop);
        }
        // With cancel off, only OK closes the dialog; back presses and outside taps are ignored.
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.show();

        // The message view exists only once show has built the dialog, so the lookup and centering
        // must come after it.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);


    }

}
