/*
 * Hosts the campaign details layout, tints the rim with the campaign toolbar colour and shows an
 * up button in the action bar. The intent's "label" extra becomes the title only when it is
 * non-null and non-empty; otherwise the existing title stays.
 */
package com.drabevex.bancapp.android.campaign.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappNoTrackingFragmentActivity;

/** Wrapper for the activity that holds the CampaignDetailsFragment.
 * 
 */
public class CampaignDetailsActivity extends BancappNoTrackingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_details);
        super.setRimColor(ContextCompat.getColor(CampaignDetailsActivity.this, R.color.section_campaign_toolbar));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // show back button

        // Set title when present
        String titleText = getIntent().getStringExtra("label");
        if (titleText != null && titleText.length() > 0) {
            actionBar.setTitle(titleText);
        }
    }
}
