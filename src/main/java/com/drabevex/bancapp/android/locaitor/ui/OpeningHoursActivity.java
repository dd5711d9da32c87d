/*
 * Shows the opening-hours layout, records the screen name with the application, tints the rim and
 * enables Up navigation.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class OpeningHoursActivity extends BancAppActivty {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening_hours);
        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Locaitor > location address & hrs");

        setRimColor(ContextCompat.getColor(this, R.color.section_connect_with_us_toolbar));

        // getSupportActionBar returns null when there is no action bar, so the theme or base class
        // has to provide one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
