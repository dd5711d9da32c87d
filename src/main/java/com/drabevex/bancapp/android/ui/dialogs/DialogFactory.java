package com.drabevex.bancapp.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.drabevex.bancapp.android.R;

/**
 * The class that creates the dialogs used by the application.
 */
public class DialogFactory {
    /**
     * Returns a <code>AlertDialog</code> with a positive <code>Button</code> and a negative <code>Button</code>, each added only when its listener is set.
     *
     * @param con        the context.
     * @param title      the title of the <code>Dialog</code>.
     * @param msg        the message displayed on the <code>Dialog</code>.
     * @param posBtnStr  the text of the positive <code>Button</code>.
     * @param posBtnLstr the listener of the positive <code>Button</code>.
     * @param negBtnStr  the text of the negative <code>Button</code>.
     * @param negBtnLstr the listener of the negative <code>Button</code>.
     * @param cancelable if <code>true</code>, the dialog can be canceled by pressing the Back key.
     * @return the created <code>AlertDialog</code>.
     */
    public static AlertDialog createDialog(Context con, String title, String msg, String posBtnStr, DialogInterface.OnClickListener posBtnLstr, String negBtnStr, DialogInterface.OnClickListener negBtnLstr, boolean cancelable) {
        AlertDialog.Builder mBuilder;
        // The dialog theme is picked by API level: one style from Lollipop on, another before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new AlertDialog.Builder(con, R.style.MyDialogThemePostLollipop);
        } else {
            mBuilder = new AlertDialog.Builder(con, R.style.MyDialogThemePreLollipop);
        }

        mBuilder.setTitle(title);
        mBuilder.setMessage(msg);
        mBuilder.setCancelable(cancelable);

        // A button is added only when its listener is non-null. A null listener leaves that button
        // out even if its text is given.
        if (posBtnLstr != null && posBtnLstr instanceof DialogInterface.OnClickListener) {
            mBuilder.setPositiveButton(posBtnStr, posBtnLstr);
        }
        if (negBtnLstr != null && negBtnLstr instanceof DialogInterface.OnClickListener) {
            mBuilder.setNegativeButton(negBtnStr, negBtnLstr);
        }

        // The dialog is returned without being shown. The caller decides when to show it.
        return mBuilder.create();
    }

    /**
     * Creates and shows a cancelable <code>AlertDialog</code> with a positive and a negative <code>Button</code>.
     *
     * @param con        the context.
     * @param title      the title of the <code>Dialog</code>.
     * @param msg        the message displayed on the <code>Dialog</code>.
     * @param posBtnStr  the text of the positive <code>Button</code>.
     * @param posBtnLstr the listener of the positive <code>Button</code>.
     * @param negBtnStr  the text of the negative <code>Button</code>.
     * @param negBtnLstr the listener of the negative <code>Button</code>.
     */
    public static void createDialogAndShow(Context con, String title, String msg, String posBtnStr, DialogInterface.OnClickListener posBtnLstr, String negBtnStr, DialogInterface.OnClickListener negBtnLstr) {
        // This overload is always cancelable with the Back key.
        createDialog(con, title, msg, posBtnStr, posBtnLstr, negBtnStr, negBtnLstr, true).show();
    }

    /**
     * Creates and shows a <code>Dialog</code> with a positive and a negative <code>Button</code> with their respective listeners.
     *
     * @param con        the context.
     * @param title      the title of the <code>Dialog</code>.
     * @param msg        the message displayed on the <code>Dialog</code>.
     * @param posBtnStr  the text of the positive <code>Button</code>.
     * @param posBtnLstr the listener of the positive <code>Button</code>.
     * @param negBtnStr  the text of the negative <code>Button</code>.
     * @param negBtnLstr the listener of the negative <code>Button</code>.
     * @param cancelable if <code>true</code>, the dialog can be canceled by pressing the Back key.
     */
    public static void createDialogAndShow(Context con, String title, String msg, String posBtnStr, DialogInterface.OnClickListener posBtnLstr, String negBtnStr, DialogInterface.OnClickListener negBtnLstr, boolean cancelable) {
        // Same as above, but the caller chooses whether Back cancels.
        createDialog(con, title, msg, posBtnStr, posBtnLstr, negBtnStr, negBtnLstr, cancelable).show();
    }
}
