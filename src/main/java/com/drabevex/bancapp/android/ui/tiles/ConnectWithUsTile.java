/*
 * Tile that loads the head office from the location feed and opens the location screen for it. The
 * loader starts once the activity exists and keeps the id and name of the first row matching
 * headOffice=1 in myOfficeId and myOfficeName. It then lifts the update overlay that onCreateView
 * showed. onTileClick reads those two fields, so a click before loading sends id 0 and a null
 * label.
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
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMainActivity;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

/**
 * Connect with us tile.  Loads the head office and opens its location screen on click.
 *
 */

public class ConnectWithUsTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {

    private String myOfficeName;
    private long myOfficeId;

    /**
     * Android re-creates fragments through their public no-argument constructor, so this one must
     * stay.
     */
    public ConnectWithUsTile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showUpdateOverlay(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(getLoaderId(), null, this);
    }


    @Override
    public void onTileClick() {
        Intent intent = new Intent(getActivity(), LocaitorMainActivity.class);
        intent.putExtra("id", myOfficeId);
        intent.putExtra("label", myOfficeName);
        // sectionColor is the colour resource id, not a resolved colour.
        intent.putExtra("sectionColor", R.color.section_connect_with_us);
        int tileBackground = getSectionTileDrawable();
        // A return of -1 from getSectionTileDrawable means no background, and the extra is then
        // left out.
        if (tileBackground != -1) {
            intent.putExtra("EXTRA_TILE_BACKGROUND", tileBackground);
        }
        startActivity(intent);
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_connect_with_us);
    }

/*--------------------------------------------------------------------------------------------------------*
 *  Loader Manager
 *--------------------------------------------------------------------------------------------------------*/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id",
                "id",
                "name"
        };
        // Only head office rows are requested; if several match, only the first is used.
        return new CursorLoader(getActivity(),
                LocaitorFeedProvider.LOC_CONTENT_URI,
                projection,
                "headOffice=1",
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // If no row matches, the fields keep their defaults and the overlay stays shown.
        if(data != null && data.moveToFirst()) {
            myOfficeId = data.getLong(data.getColumnIndex("id"));
            myOfficeName = data.getString(data.getColumnIndex("name"));

            showUpdateOverlay(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
