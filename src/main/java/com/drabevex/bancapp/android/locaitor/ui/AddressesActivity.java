/*
 * Activity for a location's address and trading hours screen: it inflates its layout, logs the
 * screen view, tints the rim with the section toolbar colour and turns on the up button.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class AddressesActivity extends BancAppActivty {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);
		// Log the screen view
		BancappApplication app = (BancappApplication)getApplication();
		app.logFirebaseScreen(this, "Locaitor > location address & hrs");

		// setRimColor is given a resolved colour value, not a resource id.
		setRimColor(ContextCompat.getColor(this, R.color.section_connect_with_us_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
