/*
 * Shows the banking tour screen: it sets the layout, tints the rim with the tour toolbar colour,
 * turns on the up button and logs the screen to Firebase as "Banking tour".
 */
package com.drabevex.bancapp.android.core.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class BancAppTourActivity extends BancAppActivty  {

    private Tracker mTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bancapptour);
        // Uses the same toolbar colour as the in-app path of AppTourActivity.
        setRimColor( ContextCompat.getColor( this,R.color.section_apptour_toolbar)  );

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(true);

        BancappApplication application = (BancappApplication)getApplication();
        application.logFirebaseScreen(this,"Banking tour");
    }
}
