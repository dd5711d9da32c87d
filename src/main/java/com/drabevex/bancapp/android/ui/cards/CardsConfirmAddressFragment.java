/*
 * Shows the chosen delivery address in a dialog that cannot be cancelled, and reports the user's
 * choice to the wizard. newInstance stores the address as a parcelable argument, and onCreateView
 * reads it back and opens the dialog. Confirm calls setResult(true), and Cancel calls goBack.
 * onDestroyView dismisses the dialog so it does not outlive the view.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.mappings.Address;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

public class CardsConfirmAddressFragment extends SingleStepFragment {
    private static final String ARG_ADDRESS = "ARG_ADDRESS";
    /**
     * Kept so onDestroyView can dismiss it; null when no dialog is showing.
     */
    private AlertDialog confirmDialog;

    public CardsConfirmAddressFragment() {
        // Required empty public constructor
    }

    public static CardsConfirmAddressFragment newInstance(Address address) {
        CardsConfirmAddressFragment fragment = new CardsConfirmAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ADDRESS, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cards_fragment_confirm_address, container, false);

        // Requires the argument set by newInstance; the message is the title string, a line break,
        // then the address's toString.
        Address myAddress = getArguments().getParcelable(ARG_ADDRESS);
        String text = getString(R.string.card_confirm_address_title);
        text += "\n" + myAddress.toString();

        showConfirmDialog(SpannableStringBuilder.valueOf(text));

        ((BancappApplication) getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > card choose OTPnumber");
        return rootView;
    }

    private void showConfirmDialog(SpannableStringBuilder text) {

        AlertDialog.Builder builder;
        // API level 21 and above use the post-Lollipop dialog theme; earlier levels use the
        // pre-Lollipop one.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
        }
        // Cannot be cancelled, so the user can leave it only through Confirm or Cancel.
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        goBack();

                        dialog.dismiss();
                    }
                });

        builder.setTitle(R.string.card_option_replace_new);
        builder.setMessage(text);

        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // True is the value CardReplaceFragment.onResultSet checks before sending
                        // the order; the dialog stays open until onDestroyView dismisses it.
                        setResult(true);
                    }
                });

        AlertDialog alert = builder.show();
        confirmDialog = alert;
        // The message view can be found here only because show() has already built the dialog's
        // views.
        TextView alertTextView = alert.findViewById(android.R.id.message);
        alertTextView.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onIncrement() {
        // A wizard "next" that comes from outside the dialog is treated as confirmation.
        setResult(true);
    }
}
