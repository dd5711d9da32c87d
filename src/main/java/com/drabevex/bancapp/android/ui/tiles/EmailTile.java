/*
 * Tile that opens a chooser of mail apps, addressed to a configured email address with a preset
 * subject; both values are read from string resources when the fragment is created.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;

/**
 * Simple Email us tile.  Lets the user send an email to the configured address.
 *
 */

public class EmailTile extends FeatureBaseTile {

    private String myEmailAddress;
    private String mySubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
        myEmailAddress = getResources().getString(R.string.email_tile);
        mySubject = getResources().getString(R.string.email_subject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //we want to always show the email tile.
        showUpdateOverlay(true);
        showUpdateOverlay(false);
        return view;
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_email);
    }

    @Override
    public void onTileClick() {
        try {
            // Uri.fromParts puts the address in the scheme-specific part of a mailto URI and
            // encodes it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", myEmailAddress, null));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);

            // The chooser lets the user pick the mail app each time. If no activity can take the
            // intent, the exception is only printed and the user sees nothing.
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
