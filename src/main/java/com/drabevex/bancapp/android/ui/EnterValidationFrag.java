/*
 * Base fragment for PIN entry screens: subclasses draw the keypad and header, store the digits
 * with setEnteredPin, and report through the hosting activity, which must implement
 * OnPinEnteredListener. The listener is taken in onAttach and dropped in onDetach, so the notify
 * methods and the incorrect-PIN dialog's OK button work only while the fragment is attached. A
 * confirmation flag is stored for callers and subclasses to read; this class never acts on it. The
 * default header is kept so resetHeader can restore it after a failed attempt.
 */
package com.drabevex.bancapp.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.DataCacheMgr;

public abstract class EnterValidationFrag extends Fragment {

    /* Constants */
    protected static final String ARG_HEADER_TEXT = "HEADER_TEXT";

    /* Member Variables */
    private int[] myEnteredPin;
    /**
     * The hosting activity, cast in onAttach; null before attach and after onDetach, when any
     * notify call would throw NullPointerException.
     */
    private OnPinEnteredListener myListener;
    /**
     * Header text restored by resetHeader; null until setDefaultHeader is called, and resetHeader
     * passes it to setHeaderText as is.
     */
    private String myDefaultHeader;

    //Pin Toggling (Confirmation)
    private boolean myNeedsPinConfirmation;

    /* Supporting Functions */
    public abstract void setHeaderText(String headerMsg);
    public abstract void clearPin();

    public void setNeedsPinConfirmation(boolean pinRequiresConfirmation) {
        myNeedsPinConfirmation = pinRequiresConfirmation;
    }

    public boolean doesRequirePinConfirmation() {
        return myNeedsPinConfirmation;
    }

    /* Getters & Setters */
    public int[] getEnteredPin() {
        return myEnteredPin;
    }

    /**
     * Subclasses record the digits here before calling notifyPinEntered or notifyPinConfirmed,
     * which hand this same array reference to the listener.
     */
    protected void setEnteredPin(int[] theEnteredPin) {
        myEnteredPin = theEnteredPin;
    }

    public void setDefaultHeader(String theDefaultHeader) {
        myDefaultHeader = theDefaultHeader;
    }

    public void resetHeader() {
        setHeaderText(myDefaultHeader);
    }

    /**
     * Appends each array element's decimal text in order, so {1, 2, 0, 4} gives "1204"; an element
     * above 9 adds several characters, e.g. {12, 3} gives "123". A PIN must have been set, because
     * the loop reads the array without a null check.
     */
    public String getPinAsString() {

        StringBuilder pinStringBuilder = new StringBuilder();

        int[] myEnteredPin = getEnteredPin();

        for(int pin : myEnteredPin) {
            pinStringBuilder.append(pin);
        }

        return pinStringBuilder.toString();

    }

    /* UI Library */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Ensure that this completes a contract with the activity that holds this fragment.
        try {
            // The cast fails when the host does not implement the interface; the catch rethrows
            // with a message naming both the activity class and the interface.
            myListener = (OnPinEnteredListener) getActivity();
        } catch(ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName()
                    + " must implement " + OnPinEnteredListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        myListener = null;
    }

    protected void notifyPinEntered() {
        myListener.onPinEntered(myEnteredPin);
    }

    protected void notifyPinConfirmed() {
        myListener.onPinConfirmed(myEnteredPin);
    }

    protected void notifyPinFailed() {
        myListener.onPinFailed();
    }

    /**
     * Builds and shows a themed message dialog with one OK button; only pressing OK runs the
     * failure path below.
     */
    protected void showIncorrectPinDialog(String message) {
        AlertDialog.Builder builder;

        // The theme is chosen by API level, with Lollipop as the cutoff.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
        }

            builder.setMessage(message);

            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Order: the listener hears of the failure, the stored PIN is discarded, the
                    // subclass clears its input and the header returns to its default. Dismissing
                    // the dialog any other way, such as with the back key, skips all of this.
                    myListener.onPinFailed();
                    myEnteredPin = null;
                    clearPin();
                    resetHeader();
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
    }

    /**
     * Convenience function, gets a tag
     * @param tagName Name of tag to get
     * @param defaultStringID String res ID of default value
     */
    protected String getTag(String tagName, int defaultStringID) {
        // Delegates to the DataCacheMgr singleton with this fragment's context, so call it only
        // while attached, since getContext() returns null otherwise.
        return DataCacheMgr.getInstance().getTag(getContext(), tagName, defaultStringID);
    }

    /* Interface */
    public interface OnPinEnteredListener {
        /**
         * Three callbacks: a PIN entered, a PIN confirmed (each passing the stored array), and a
         * failure with no value.
         */
        void onPinEntered(int[] pinEntered);
        void onPinConfirmed(int[] pinConfirmed);
        void onPinFailed();
    }
}
