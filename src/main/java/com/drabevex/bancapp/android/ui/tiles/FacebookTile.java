package com.drabevex.bancapp.android.ui.tiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

import java.io.File;

public class FacebookTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Format of the app link; %s receives the last segment of the stored value.
     */
    private static final String FACEBOOK_PATH = "fb://page/%s";

    /**
     * Raw facebookId value: used whole for the browser and split into segments for the app link.
     */
    private String myFacebookUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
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
        // Null means no app handles the fb link, so the stored value is opened as a web link
        // instead.
        Intent intent = getFacebookIntent(getActivity(), myFacebookUrl);
        if(intent == null) {
            openFacebookInBrowser(myFacebookUrl);
        } else {
            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                openFacebookInBrowser(myFacebookUrl);
            }
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_facebook);
    }

/*--------------------------------------------------------------------------------------------------------*
 *  Loader Manager
 *--------------------------------------------------------------------------------------------------------*/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "facebookId",
        };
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
        if(data != null && data.moveToFirst()) {
            myFacebookUrl = data.getString(data.getColumnIndex("facebookId"));

            if(!TextUtils.isEmpty(myFacebookUrl)) {
                showUpdateOverlay(false);
            }
        }
    }

    public Intent getFacebookIntent(Context context, String facebookUrl) {
        String id = "";
        if (facebookUrl != null){
            String [] split = facebookUrl.split(File.separator);
            if(split.length > 0) {
                id = split[split.length-1];
            } else{
                return null;
            }
        }
        Uri uri = Uri.parse(String.format(FACEBOOK_PATH, id));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Verify the intent will resolve to at least one activity
        if(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            return null;
        }
        return intent;
    }

    /**
     * The stored value is parsed as given, with no scheme added.
     */
    private void openFacebookInBrowser(String facebookUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(facebookUrl));
        startActivity(intent);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
