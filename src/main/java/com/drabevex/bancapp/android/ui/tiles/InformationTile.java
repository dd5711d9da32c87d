/*
 * Opens the information screen, passing a page list and a title taken from the tile's extra
 * attributes. The tile also acts as a cursor loader callback over the info feed provider. When a
 * load returns at least one row, it hides the update overlay. A null or empty cursor leaves the
 * overlay as it was.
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
import com.drabevex.bancapp.android.info.ui.InformationMainActivity;
import com.drabevex.bancapp.android.providers.InfoFeedProvider;

/**
 * Tile which is used by the information component so access
 * can made to additional information.
 */
public class InformationTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onCreate(final Bundle theSavedInstanceState) {

        super.onCreate(theSavedInstanceState);

        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(final LayoutInflater theInflater, final ViewGroup theContainer,
                             final Bundle theSavedInstanceState) {

        return super.onCreateView(theInflater, theContainer, theSavedInstanceState);
    }

    @Override
    public void onTileClick() {

        final Intent intent = new Intent(getActivity(), InformationMainActivity.class);
        // getStringExtra throws MissingResourceException when no extra resource was declared, and
        // ClassCastException when that resource is not a string.
        intent.putExtra("pagelist", getStringExtra());
        // When no extra title was declared, this falls back to the tile_name_information string.
        intent.putExtra("informationextratitle", getStringExtraTitle());
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                         Bundle args) {

        // Only _id is projected because the callbacks use nothing but the row count.
        String[] PROJECTION = {"_id"};
        return new CursorLoader(getActivity(), InfoFeedProvider.INFO_CONTENT_URI, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {

        if (data != null) {

            if (data.getCount() > 0) {

                showUpdateOverlay(false);
            }
        }
    }


    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_information);
    }

    /**
     * No cursor is kept past onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
