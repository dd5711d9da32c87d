/*
 * Opens the feedback page in the app's web-view activity when the tile is clicked. It passes a
 * title, a URL and two section colours as intent extras.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;

/**
 * Feedback tile feature which when clicked opens the feedback page
 * in a web view.
 */
public class FeedbackTile extends FeatureBaseTile {

    private int sectionColor=0;

    @Override
    public void onCreate(final Bundle theSavedInstanceState) {

        super.onCreate(theSavedInstanceState);

        // With the animation on, the base performClick runs onTileClick only after the shrink
        // animation ends, and only while the tile is active.
        setHasSingleClickAnimation(true);
        sectionColor=R.color.section_feedback;
    }

    @Override
    public void onTileClick() {
        final Intent intent = new Intent(getActivity(), BancappWebViewActivity.class);
        intent.putExtra("TITLE",getString(R.string.feedback_title));
        intent.putExtra("URL", getString(R.string.feedback_url));
        // ContextCompat.getColor turns the colour resource into an ARGB int, so the activity
        // receives colour values, not resource ids.
        intent.putExtra("sectionColor", ContextCompat.getColor(FeedbackTile.this.getActivity(),R.color.section_feedback));
        intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(FeedbackTile.this.getActivity(),R.color.section_feedback_toolbar));
        startActivity(intent);
    }


    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_feedback);
    }

}
