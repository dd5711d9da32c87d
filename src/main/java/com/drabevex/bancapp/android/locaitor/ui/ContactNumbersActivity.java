/*
 * Activity for a location's contact numbers screen: it inflates its layout, logs the screen view,
 * tints the rim with the section toolbar colour and turns on the up button in the action bar.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class ContactNumbersActivity extends BancAppActivty {
	
	private final static int NO_COLOUR_SELECTED = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_numbers);
		// Log the screen view
		BancappApplication app =(BancappApplication)getApplication();
		app.logFirebaseScreen(this, "Locaitor > location numbers");
		// The toolbar colour is resolved from its resource before it is set as the rim colour.
		setRimColor(ContextCompat.getColor(this, R.color.section_connect_with_us_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}	
}
