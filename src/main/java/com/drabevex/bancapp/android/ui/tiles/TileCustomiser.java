package com.drabevex.bancapp.android.ui.tiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a tile's own view; named by class in the FeatureTile attributes and created by reflection,
 * so implementations need a public no-argument constructor.
 */
public interface TileCustomiser {
    View getCustomisedTile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
