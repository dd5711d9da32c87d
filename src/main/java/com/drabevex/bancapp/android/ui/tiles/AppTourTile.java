/*
 * Tile that starts AppTourActivity on click, passing the tour section colour.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.AppTourActivity;

/**
 * App Tour is a simple tile that opens the tour.
 *
 */

public class AppTourTile extends FeatureBaseTile {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_app_tour);
    }

    @Override
    public void onTileClick() {
        Intent intent = new Intent(getActivity(), AppTourActivity.class);
        // Passes the resolved colour value, not the resource id, so the receiver gets a ready int
        // colour.
        intent.putExtra("sectionColor", ContextCompat.getColor(getActivity(), R.color.section_apptour));
        startActivity(intent);
    }
}
