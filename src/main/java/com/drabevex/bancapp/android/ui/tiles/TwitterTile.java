/*
 * Shows a tile that stays behind an update overlay until a Twitter account name for the head
 * office is read from the location feed provider, and opens that account when tapped.
 * onActivityCreated starts a cursor loader. onLoadFinished stores the first row's twitterName in
 * myTwitterName and hides the overlay. onTileClick takes the last path segment of that value and
 * tries a twitter: app link first, falling back to the web profile URL when starting that activity
 * throws.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

import java.io.File;

public class TwitterTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TWITTER_PATH = "twitter://user?user_id=%s";
    /**
     * Raw twitterName column value; stays null until a load finishes with at least one row.
     */
    private String myTwitterName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The overlay stays visible until onLoadFinished receives a row.
        showUpdateOverlay(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Results arrive in onLoadFinished; initLoader reuses an existing loader with the same id
        // instead of creating a new one.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onTileClick() {
        // If no name has been loaded, the empty string is used, so the links open with no screen
        // name.
        String userTwitterName = "";
        if (myTwitterName != null) {
            String[] namesArray = myTwitterName.split(File.separator);
            if (namesArray.length > 0) {
                userTwitterName = namesArray[namesArray.length - 1];
            }
        }

        // Any exception from this launch, such as no app handling twitter:, sends the user to the
        // web profile instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + userTwitterName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + userTwitterName)));
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_twitter);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String[] projection = new String[]{"twitterName"};

        // Only head office rows are queried, and only the first returned row is used.
        return new CursorLoader(getActivity(), LocaitorFeedProvider.LOC_CONTENT_URI,
                projection, "headOffice=1", null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        // A null or empty cursor leaves the overlay shown and the stored name unchanged.
        if (data != null && data.moveToFirst()) {
            myTwitterName = data.getString(data.getColumnIndex("twitterName"));
            showUpdateOverlay(false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
