/*
 * Shows a bottom-anchored dialog listing the configured local and international phone numbers,
 * each next to its label; tapping a row opens the dialer with that number and closes the dialog.
 * newInstance stores a title string id and a labels array id in the arguments, and onCreateDialog
 * reads them to fill an inflated layout whose views ButterKnife binds. The unbinder from that bind
 * is released in onDestroyView. The host can set a click listener, which runs before dialing, and
 * a dismiss listener, which the fragment's onDismiss forwards to.
 */
package com.drabevex.bancapp.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Configurations;

public class CallFIDialog extends DialogFragment {

    /**
     * Width threshold in dp below which the dialog fills the screen width.
     */
    private static final float MATCH_PARENT_WIDTH = 400;
    private static final String ARG_NUMBERS = "ARG_NUMBERS";
    private static final String ARG_LABELS = "ARG_LABELS";
    private static final String ARG_TITLE = "ARG_TITLE";

    private Unbinder unbinder;
    @BindView(R.id.dialogCall_lblHeader) TextView myLblTitle;
    @BindView(R.id.dialogCall_lsvList) ListView myLsvList;

    private DialogInterface.OnDismissListener myOnDismissListener;
    private View.OnClickListener myOnItemClickListener;

    /**
     * Both arguments are resource ids, a string and a string array. onCreateDialog reads them from
     * the arguments, so instances must come from here.
     */
    public static CallFIDialog newInstance(int title, int labels) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_LABELS, labels);

        CallFIDialog fragment = new CallFIDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialogFragment;
        AlertDialog.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
        } else {
            mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
        }
        View dialogView = View.inflate(getActivity(), R.layout.dialog_card_call, null);
        mBuilder.setView(dialogView);
        // Must run before myLblTitle and myLsvList are used below.
        unbinder = ButterKnife.bind(this, dialogView);

        Bundle bundle = getArguments();
        String title = getString(bundle.getInt(ARG_TITLE));
        myLblTitle.setText(title);

        Configurations config = DataCacheMgr.getInstance().getConfiguration();
        int itemsId = bundle.getInt(ARG_LABELS);
        // The labels array needs at least two entries, or the next two lines throw
        // ArrayIndexOutOfBoundsException. A label L with local number N gives row text "N L".
        String[] items = getResources().getStringArray(itemsId);
        items[0] = config.getMyPhoneNumbers().getMyLocalPhone() + " " + items [0]; //Put the number on label
        items[1] = config.getMyPhoneNumbers().getMyInternationalPhone() + " " + items [1]; //Put the number on label
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_dialog_numbers, R.id.dialogNumbers_lblNumber, items);
        myLsvList.setAdapter(adapter);
        myLsvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host's listener gets the tapped row view before the dial intent starts.
                if (myOnItemClickListener != null) {
                    myOnItemClickListener.onClick(view);
                }

                // The configuration is read again at click time, so the dialed number follows any
                // change since the labels were built.
                Configurations config = DataCacheMgr.getInstance().getConfiguration();
                String[] phones = new String[] {
                        config.getMyPhoneNumbers().getMyLocalPhone(),
                        config.getMyPhoneNumbers().getMyInternationalPhone()
                };

                // Any row past the known numbers dials the local number
                String number = phones[position > 1 ? 0 : position];

                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on this device can handle the dial request.
                }
                // Runs whether or not a dialer was found.
                dismiss();
            }
        });

        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        dialogFragment = mBuilder.create();

        // The window's gravity and width are adjusted once the dialog is shown.
        dialogFragment.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dialogFragment.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialogFragment.getWindow().getAttributes());

                // Stretch the dialog to the full width on narrow screens
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Converts the screen width to dp. For example, 1080 px at density 3.0 gives 360
                // dp, which is under 400, so the width becomes MATCH_PARENT; 1600 px at density
                // 2.0 gives 800 dp and keeps the default width.
                float dpi = displayMetrics.widthPixels / displayMetrics.density;
                if (dpi < MATCH_PARENT_WIDTH) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                }

                // The edited copy has to be set back for the changes to take effect.
                dialogFragment.getWindow().setAttributes(layoutParams);
            }
        });

        return dialogFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields bound in onCreateDialog.
        unbinder.unbind();
    }

    /**
     * The fragment is the dialog's own dismiss listener, so an outside listener is kept here and
     * called from onDismiss.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        myOnDismissListener = dismissListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        myOnItemClickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (myOnDismissListener != null) {
            myOnDismissListener.onDismiss(dialog);
        }
    }
}
