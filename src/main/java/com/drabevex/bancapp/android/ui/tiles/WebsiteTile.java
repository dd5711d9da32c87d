/*
 * Opens an external web address when tapped. onCreate picks the address once from an int extra: 0
 * selects the external_Url string, and any other value indexes the external_websites array.
 * onTileClick sends the address as an ACTION_VIEW intent.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;

public class WebsiteTile extends FeatureBaseTile {
    private String mySubject;
    private String myExternalUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);

        int loc = getIntExtra(0);

        if (loc == 0) {
            myExternalUrl = getResources().getString(R.string.external_Url);
        } else {
            // For example, a loc of 2 selects the third array entry.
            myExternalUrl = getResources().getStringArray(R.array.external_websites)[loc];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // There is no data to load, so the overlay is hidden at once.
        showUpdateOverlay(false);
        return view;
    }

    @Override
    public void onTileClick() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(myExternalUrl));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("", "Failed to load url in browser" + e
                    + "]");
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_website);
    }
}
