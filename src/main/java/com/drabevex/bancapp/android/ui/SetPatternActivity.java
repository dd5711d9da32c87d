/*
 * Screen for choosing a new pattern. It sets up an EnterPatternFrag that asks for the pattern
 * twice, then switches the title and header as the fragment reports each stage. init loads the
 * layout, finds the fragment and builds its default header from the devicePin validation rule.
 * onPinEntered switches to the confirm texts, and onPinFailed restores the first-entry texts.
 * onPinConfirmed passes the fragment's pin string to sendRegistration. The callbacks use
 * myPatternFragment, so they rely on init having run first.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.ValidationRule;

public class SetPatternActivity
	extends AbstractSetAuthActivity
    implements EnterValidationFrag.OnPinEnteredListener
{
	/**
	 * Action bar titles for the first entry and the confirming entry; onPinFailed goes back to
	 * TITLE.
	 */
	private static final String TITLE = "New Pattern";
	private static final String TITLE_CONFIRM	= "Confirm new Pattern";

	/**
	 * Looked up from the layout in init and null until then.
	 */
	private EnterPatternFrag	myPatternFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRimColor(ContextCompat.getColor(this, R.color.login_tab_bg));
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > settings set pattern");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home item is handled. It returns to HomeActivity and drops the activities above
		// it. Other items return false, so they are not consumed here.
		if (item.getItemId() == android.R.id.home)
		{
			// Start home activity
			Intent intent = new Intent(this, HomeActivity.class);
			// Clear all activities on top of HomeActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
    protected void init()
	{
		setContentView(R.layout.activity_set_pattern_activty);
		getSupportActionBar().setTitle(TITLE);

		// Grab instance of EnterPatternFrag
		myPatternFragment = (EnterPatternFrag) getSupportFragmentManager().findFragmentById(R.id.setPin_fragEnterPattern);
		// Need pin confirmation for this fragment
		myPatternFragment.setNeedsPinConfirmation(true);
		// light theme
		myPatternFragment.setLightTheme(true);

		// The pattern screen reads the devicePin rule, the same rule the PIN screen uses.
		ValidationRule.ValidationInfo pinValidationRuleInfo = DataCacheMgr.getInstance().
				getValidationRule("devicePin").getInfo();
		// configure patternfragment header
		getSupportActionBar().setTitle(TITLE);

		// Equal min and max lengths use the fixed zero string. Otherwise their difference is the
		// plural quantity: min 4 and max 6 give 2, which picks the plural form for 2.
		if ((pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength()) == 0)
		{
		    myPatternFragment.setDefaultHeader(getResources().getString(R.string.set_pattern_header_zero));
	    } else
		{
            myPatternFragment.setDefaultHeader(getResources().
                            getQuantityString(R.plurals.set_pattern_header,
                                    (pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength())));
		}

        // Shows the default header that was just set.
        myPatternFragment.resetHeader();
	}

	@Override
    public void onPinEntered(int[] pin)
	{
		getSupportActionBar().setTitle(TITLE_CONFIRM);

		ValidationRule.ValidationInfo pinValidationRuleInfo = DataCacheMgr.getInstance().
				getValidationRule("devicePin").getInfo();

		// Same length-difference choice as in init, using the confirm texts.
		if ((pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength()) == 0)
		{
		    myPatternFragment.setHeaderText(getResources().getString(R.string.set_pattern_confirm_header_zero));
	    } else
		{
			myPatternFragment.setHeaderText(getResources().
                            getQuantityString(R.plurals.set_pattern_confirm_header,
                                    (pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength())));
		}
	}

	@Override
    public void onPinConfirmed(int[] pin)
	{
		// Takes the pin as a string from the fragment instead of converting the int array
		// argument.
		String pinStr = myPatternFragment.getPinAsString();
		sendRegistration(pinStr);
	}

	@Override
    public void onPinFailed()
    {
        getSupportActionBar()
        .setTitle(TITLE);

        // Returns the header to the first-entry text, matching the title restored above.
        myPatternFragment.resetHeader();
    }
}
