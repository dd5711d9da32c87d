/*
 * Closes out registration with a screen of tiles offering a tour, banking or device settings.
 * onCreate builds the tile list, offering at most one tour depending on which html asset folder
 * ships with the app, and hands it to a TilesFragment. The fragment reports taps back through
 * OnOptionSelected, which starts the chosen screen and finishes this one. Up and back both lead to
 * HomeActivity.
 */
package com.drabevex.bancapp.android.bat.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ManageDevices;
import com.drabevex.bancapp.android.core.ui.AppTourActivity;
import com.drabevex.bancapp.android.core.ui.BancAppTourActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment;
import com.drabevex.bancapp.android.utils.AndroidFileUtils;

/**
 * Activity used at the end of the registration process. Displays different options based on which
 * tours are bundled with the app.
 */
public class Congratulations extends BancAppActivty implements TilesFragment.OnOptionSelectedListener {

    /**
     * These are indexes into the congratulations_lables string array, so the array's order must
     * match these positions.
     */
    private final static int TILE_INDEX_BANKING = 0;
    private final static int TILE_INDEX_BANK_TOUR = 1;
    private final static int TILE_INDEX_APP_TOUR = 2;
    private final static int TILE_INDEX_SETTINGS = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congratulations);
        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > registration end");

        //Set the ring and toolbar color for this section
        int color = ContextCompat.getColor(this, R.color.section_congratulations_toolbar);
        setRimColor(color);

        //Enable the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        final TilesFragment.Options options = new TilesFragment.Options();
        // The bank tour wins when both folders exist. With bankapptour present the tiles are bank
        // tour, banking and settings; with neither folder, only banking and settings are shown.
        if(AndroidFileUtils.doesAssetsFolderExist(this, "html", "bankapptour")) {
            //This app offers the bankapptour

            options.addOption(R.id.congrats_bank_tour, getResources().getStringArray(R.array.congratulations_lables)[TILE_INDEX_BANK_TOUR], R.drawable.tile_ic_tour, null, R.drawable.congrats_tile_bg, R.color.congrats_tile_text, R.color.congrats_tile_tint);
        } else if (AndroidFileUtils.doesAssetsFolderExist(this, "html", "apptour")) {
            //This app offers the apptour
            options.addOption(R.id.congrats_app_tour, getResources().getStringArray(R.array.congratulations_lables)[TILE_INDEX_APP_TOUR], R.drawable.tile_ic_tour, null, R.drawable.congrats_tile_bg, R.color.congrats_tile_text, R.color.congrats_tile_tint);
        }

        //Now add the remaining general options
        options.addOption(R.id.congrats_banking, getResources().getStringArray(R.array.congratulations_lables)[TILE_INDEX_BANKING], R.drawable.dollar_sign, null, R.drawable.congrats_tile_bg, R.color.congrats_tile_text, R.color.congrats_tile_tint);
        options.addOption(R.id.congrats_settings, getResources().getStringArray(R.array.congratulations_lables)[TILE_INDEX_SETTINGS], R.drawable.settings_pic, null, R.drawable.congrats_tile_bg, R.color.congrats_tile_text, R.color.congrats_tile_tint);

        TilesFragment tiles = TilesFragment.newInstance(options);
        // On recreation the fragment manager restores the tiles fragment it already holds, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.congrats_options, tiles).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if a HomeActivity is already in the task, every
            // activity above it, this one included, is finished.
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed(){

        // super.onBackPressed is not called, so back leads to HomeActivity the same way as the up
        // button instead of just finishing this screen.
        Intent startIntent = new Intent(this, HomeActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
    }


    @Override
    public void OnOptionSelected(final TilesFragment.Option option) {
        // Every branch finishes this activity, so back from the next screen does not return here.
        // The banking tile and any unknown id only finish, revealing whatever screen lies beneath.
        switch (option.getId()) {
            case R.id.congrats_app_tour:
                Intent tourIntent = new Intent(this, AppTourActivity.class);
                // Both tours receive the same apptour section color under the sectionColor extra.
                int sectionColor = getResources().getColor(R.color.section_apptour);
                tourIntent.putExtra("sectionColor", sectionColor);
                startActivity(tourIntent);
                finish();
                break;
            case R.id.congrats_bank_tour:
                Intent intent = new Intent(this, BancAppTourActivity.class);
                intent.putExtra("sectionColor", getResources().getColor(R.color.section_apptour));
                startActivity(intent);
                finish();
                break;
            case R.id.congrats_banking:
            default:
                finish();
                break;
            case R.id.congrats_settings:
                Intent manage_device = new Intent(this, ManageDevices.class);
                startActivity(manage_device);
                finish();
                break;
        }
    }
}
