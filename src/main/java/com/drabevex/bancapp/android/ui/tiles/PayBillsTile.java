/*
 * Opens the bill payment screen from a home tile, or in demo mode shows a centered dialog that
 * cannot be cancelled and tells the user to register for banking. The demo flag is read from
 * ConfigMgr on each click.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.transfers.PayBillsPub;
import com.drabevex.bancapp.android.managers.ConfigMgr;

/**
 * A {@link Fragment} that displays information on the Pay Bills tile. This shows the tile of on the
 * home screen. This tile is an extension of {@link FeatureBaseTile}.
 */
public class PayBillsTile extends FeatureBaseTile {

    @Override
    public void onTileClick() {

        boolean isDemo = ConfigMgr.getBooleanProperty("app.isDemo", false);
        if (isDemo) {
            AlertDialog.Builder builder;
            // The dialog theme is picked by platform level, Lollipop and later versus earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
            }
            builder.setCancelable(false);
            builder.setMessage("You need to register for banking. ");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() must run before findViewById so that the message view exists to be centered.
            TextView message = (TextView)builder.show().findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);

        } else {
            // Non-demo clicks start PayBillsPub with no extras.
            Intent intPayBill = new Intent(getActivity(), PayBillsPub.class);
            startActivity(intPayBill);
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_pay_bills);
    }
}
