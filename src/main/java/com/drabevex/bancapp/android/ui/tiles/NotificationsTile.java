package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.news.ui.NotificationsListActivity;

/**
 * A {@link Fragment} that displays information on the Notifications tile. This shows the tile of on the
 * home screen. This tile is an extension of {@link FeatureBaseTile}.
 */
public class NotificationsTile extends FeatureBaseTile {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the tile's click animation, which the base class applies on single taps.
        setHasSingleClickAnimation(true);
    }

    @Override
    public void onTileClick() {
        // Opens the notifications list. Nothing is passed to the activity.
        Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
        startActivity(intent);
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_notifications);
    }
}
