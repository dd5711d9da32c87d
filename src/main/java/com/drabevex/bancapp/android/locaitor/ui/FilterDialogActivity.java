/*
 * Shows the filter screen by inflating activity_filter_dialog and titling the window with the
 * "filters" string.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.drabevex.bancapp.android.R;

public class FilterDialogActivity extends FragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_dialog);
		setTitle(getString(R.string.filters));
	}
}
