/*
 * Tile that opens the Apply On The Go section and watches the form feed to decide when to lift its
 * update overlay. A cursor loader over FormFeedProvider starts along with the view. Once it
 * returns at least one row the overlay is hidden, and a click starts ApplyOnTheGoMainActivity
 * whatever the feed holds.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.applyonthego.ui.ApplyOnTheGoMainActivity;
import com.drabevex.bancapp.android.providers.FormFeedProvider;

/**
 * The Apply On The Go tile opens the Apply On The Go section.
 *
 */

public class ApplyOnTheGoTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loader id 0 is local to this fragment's own LoaderManager.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @Override
    public void onTileClick() {
        Intent intent = new Intent(getActivity(), ApplyOnTheGoMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_apply_on_the_go);
    }

/*--------------------------------------------------------------------------------------------------------*
 *  Loader Manager
 *--------------------------------------------------------------------------------------------------------*/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only _id is projected, because only the row count is read.
        String[] projection = {
                "_id",
        };
        return new CursorLoader(getActivity(),
                FormFeedProvider.CONTENT_URI,
                projection,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With a null or empty cursor the overlay is left in whatever state the base tile set.
        if(data != null && data.getCount() > 0) {
            showUpdateOverlay(false);
        }
    }

    /**
     * This tile keeps no reference to the cursor, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
