/*
 * Sets up the locator screen: it hosts the main fragment from its layout, enables up navigation
 * and sets the toolbar rim colour. It then passes the optional section colour, tile background and
 * title from the launching intent to the fragment and the action bar.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class LocaitorMainActivity extends BancAppActivty {

	/**
	 * Default for absent int extras; an extra whose value is -1 is treated the same as an absent
	 * one.
	 */
	private static final int NO_COLOUR_SELECTED = -1;

	public static final String EXTRA_TILE_BACKGROUND = "EXTRA_TILE_BACKGROUND";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locaitor_main);
		ButterKnife.bind(this);
		final Intent launchingIntent = getIntent();
		final String label = launchingIntent.getStringExtra("label");
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		final int sectionColour = launchingIntent.getIntExtra("sectionColor", NO_COLOUR_SELECTED);
		// Must be declared in activity_locaitor_main, because it is looked up there rather than
		// added.
		final LocaitorMainFragment locaitorMainFragment = (LocaitorMainFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_locaitor_main);

		final int primaryToolbarSection = ContextCompat.getColor(this, R.color.section_connect_with_us_toolbar);
		this.setRimColor(primaryToolbarSection);

		if (sectionColour != NO_COLOUR_SELECTED) {
			locaitorMainFragment.setSectionColour(sectionColour);
		}
		final int tileBackground = getIntent().getIntExtra(EXTRA_TILE_BACKGROUND, NO_COLOUR_SELECTED);
		if (tileBackground != NO_COLOUR_SELECTED) {
			locaitorMainFragment.setTileDrawable(tileBackground);
		}
		// A null or empty label keeps the action bar's existing title.
		if (label != null && label.length() > 0) {
			actionBar.setTitle(label);
		}
	}
}
