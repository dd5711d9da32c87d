/*
 * Tile that uses the single-click animation and starts NonNativeBankingMain when tapped; its view
 * comes unchanged from the base tile.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.NonNativeBankingMain;

/**
 * Additional Services tile.  This will open a new Activity with information.
 *
 */

public class AdditionalServicesTile extends FeatureBaseTile {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base tile's click animation before its view is built.
        setHasSingleClickAnimation(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_additional_services);
    }

    @Override
    public void onTileClick() {
        // Starts the activity with a bare intent, so no data from this tile reaches it.
        startActivity(new Intent(getActivity(), NonNativeBankingMain.class));
    }
}
