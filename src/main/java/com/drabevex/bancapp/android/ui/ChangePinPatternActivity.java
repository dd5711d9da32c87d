/*
 * Lets the user pick a new authentication type and hands it to AuthenticatorActivity, carrying the
 * old PIN over from this activity's own intent. The selection callback from
 * ChoosePinPatternFragment starts that activity for a result, and a successful result finishes
 * this screen. Results with other request codes go to the superclass.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.AuthenticatorActivity;
import com.drabevex.bancapp.android.pojo.AuthType;

public class ChangePinPatternActivity extends AuthCheckerActivity implements ChoosePinPatternFragment.AuthTypeSelector {

	private static final int REQUEST_CODE_PIN = 0;
	public static final String INTENT_EXTRA_OLD_PIN = "OLD_PIN";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_change_pin_pattern);
		 ActionBar actionBar = getSupportActionBar();
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 actionBar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The change-PIN item is hidden on this screen, and the null check covers menus that lack
		// it.
		if(menu.findItem(R.id.menuitem_change_pin) != null)
			menu.findItem(R.id.menuitem_change_pin).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onUserInit() {
		
	}
	


	
	@Override
	public void onAuthTypeSelected(AuthType authType) {
		Intent pinActIntent = new Intent (this, AuthenticatorActivity.class);
		// IS_PIN_CONFIRMATION is sent as the int 2 rather than as a boolean.
		pinActIntent.putExtra("IS_PIN_CONFIRMATION", 2);
		// The old PIN is forwarded unchanged and is null when the launching intent did not carry
		// it.
		pinActIntent.putExtra(INTENT_EXTRA_OLD_PIN, getIntent().getStringExtra(INTENT_EXTRA_OLD_PIN));
		pinActIntent.putExtra("AUTH_TYPE", authType);
		 startActivityForResult(pinActIntent, REQUEST_CODE_PIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PIN:
			// Cancelled or failed results leave this screen open.
			if(resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
}
