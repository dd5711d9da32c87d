/*
 * Shows the What We Offer tile behind an update overlay until the product feed provider returns at
 * least one row, and opens WhatWeOfferMainActivity when tapped. onActivityCreated starts a cursor
 * loader over product ids, and onLoadFinished hides the overlay only when the cursor has rows. The
 * click handler does not depend on the load, so a tap opens the activity even while the overlay is
 * shown.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.product.ui.WhatWeOfferMainActivity;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;

public class WhatWeOfferTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The overlay stays visible until onLoadFinished sees at least one product.
        showUpdateOverlay(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Results arrive in onLoadFinished; an existing loader with the same id is reused.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onTileClick() {
        startActivity(new Intent(getActivity(), WhatWeOfferMainActivity.class));
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_what_we_offer);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only _id is requested because the row count is all that is used.
        String[] projection = new String[]{"_id"};
        return new CursorLoader(getActivity(), ProductFeedProvider.PRODUCT_CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        // A null or empty cursor leaves the overlay shown; a later load with zero rows does not
        // show it again once hidden.
        if (data != null && data.getCount() > 0) {
            showUpdateOverlay(false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
