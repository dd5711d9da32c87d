/*
 * Opens the app tour. It logs the screen to Firebase, then either passes a configured video URL to
 * an app that can view it and closes, or, when that string resource is empty, shows the in-app
 * tour layout with the tour toolbar colour and an up button.
 */
package com.drabevex.bancapp.android.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class AppTourActivity extends BancAppActivty {

    private Tracker mTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoUrl = getResources().getString(R.string.external_Video_Url);
        BancappApplication application = (BancappApplication)getApplication();
        application.logFirebaseScreen(this, "App tour");

        // An empty resource selects the in-app tour; any other value is parsed as a URI and opened
        // with ACTION_VIEW.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                Intent tourIntent = new Intent(Intent.ACTION_VIEW);
                tourIntent.setData(Uri.parse(videoUrl));
                startActivity(tourIntent);
                // finish runs only if startActivity did not throw. When no app handles the URL,
                // the exception is caught and this activity is closed as well.
                finish();
            }catch (ActivityNotFoundException e){
                finish();
            }
        }
        else {
            // Only this path keeps the activity open, so only this path sets up the layout and
            // action bar.
            setContentView(R.layout.activity_apptour);
            setRimColor( ContextCompat.getColor( this,R.color.section_apptour_toolbar)  );

            ActionBar myActionBar = getSupportActionBar();
            myActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
