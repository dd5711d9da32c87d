/*
 * Builds a non-cancelable alert with proceed and deny buttons and reports each button to the
 * supplied listener. This object is the click handler for both buttons. The constructor configures
 * the builder and show displays a dialog built from it.
 */
package com.drabevex.bancapp.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabevex.bancapp.android.R;

public class PermissionRationaleDialog implements DialogInterface.OnClickListener {
    private DialogEventListeners listeners;
    private AlertDialog.Builder dialogBuilder;

    public interface DialogEventListeners {
        void onPositiveButtonClick(DialogInterface dialog);

        void onNegativeButtonClick(DialogInterface dialog);
    }

    public PermissionRationaleDialog(Context context, int rsrcIcon, String rsrcTitle, CharSequence rsrMessage, DialogEventListeners listeners) {
        this.listeners = listeners;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(rsrcTitle)
                .setMessage(rsrMessage)
                .setIcon(rsrcIcon)
                .setPositiveButton(R.string.proceed, this)
                .setNegativeButton(R.string.deny, this)
                .setCancelable(false)
                .create();
    }

    public void show() {
        // Each call builds and shows a new dialog from the same builder.
        dialogBuilder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the two buttons set in the constructor reach this switch; any other value is
        // ignored.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                listeners.onPositiveButtonClick(dialog);
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                listeners.onNegativeButtonClick(dialog);
                // Deny also dismisses after notifying; the proceed branch only calls the listener.
                dialog.dismiss();
                break;
        }
    }
}
