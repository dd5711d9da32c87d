/*
 * Hosts the information detail screen. It inflates the details layout, tints the rim with the
 * information toolbar color, enables Up navigation and logs a screen view. It then takes the
 * optional page list and title label from the launching intent.
 */
package com.drabevex.bancapp.android.info.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class InformationDetailsActivity extends BancAppActivty {

	private String pList = "pageList0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_information_details);
		setRimColor(ContextCompat.getColor(this, R.color.section_information_toolbar));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		((BancappApplication) getApplication()).logFirebaseScreen(this, "Info > page");
		
		Intent intent = getIntent();
		if( intent.getStringExtra("pagelist") != null ){
			pList = intent.getStringExtra("pagelist");
		}
		String label = intent.getStringExtra("label");

		// An absent or empty label keeps whatever title the action bar already shows.
		if (label != null && label.length() > 0) {
			actionBar.setTitle(label);
		}
	}	
}
