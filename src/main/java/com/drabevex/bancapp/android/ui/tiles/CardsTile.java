/*
 * Tile that uses the single-click animation and starts CardsHomeActivity on click with no extras;
 * its view is the base tile's, unchanged.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.cards.CardsHomeActivity;

/**
 * This is the Cards tile, it will be simple just opening the cards landing activity.
 */

public class CardsTile extends FeatureBaseTile {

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
        return getString(R.string.accessibility_tile_cards);
    }

    @Override
    public void onTileClick() {
        startActivity(new Intent(getActivity(), CardsHomeActivity.class));
    }
}
