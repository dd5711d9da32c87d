/*
 * Screen for choosing a new numeric PIN. It tells an EnterPinFrag to ask for the PIN a second time
 * to confirm it, and it updates the title and header as the fragment reports first entry,
 * confirmation or failure. init loads the layout, finds the fragment, builds the default header
 * from the devicePin validation rule and shows the PIN advice text. A confirmed PIN goes as a
 * string to sendRegistration. The callbacks use myPinFragment, which is only assigned in init.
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

/**
 * Manages view and interaction for entering a user selected pin. Uses EnterPinFrag to enter the pin.
 */
public class SetPinActivity
    extends AbstractSetAuthActivity
	implements EnterValidationFrag.OnPinEnteredListener
{

	/**
	 * Titles for the first and the confirming entry; onPinFailed restores TITLE.
	 */
	private static final String TITLE = "New PIN";
	private static final String TITLE_CONFIRM	= "Confirm new PIN";

	/**
	 * Assigned in init from the layout fragment and null before that.
	 */
	private EnterPinFrag	myPinFragment;



	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRimColor(ContextCompat.getColor(this, R.color.login_tab_bg));
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > settings set pin");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home goes back to HomeActivity and clears the activities above it. Any other item
		// returns false and is not consumed here.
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
    public void onPinEntered(int[] pin)
	{
		getSupportActionBar().setTitle(TITLE_CONFIRM);

		ValidationRule.ValidationInfo pinValidationRuleInfo = DataCacheMgr.getInstance().
				getValidationRule("devicePin").getInfo();

		// The confirm header depends on the spread between max and min length. A spread of 0 picks
		// the fixed text. A rule with min 4 and max 8 gives 4, which is the quantity for the
		// plural resource.
		if ((pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength()) == 0)
		{
		    myPinFragment.setHeaderText(getResources().getString(R.string.set_pin_confirm_header_zero));
	    } else
		{
			myPinFragment.setHeaderText(getResources().
                            getQuantityString(R.plurals.set_pin_confirm_header,
                                    (pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength())));
		}
	}

	@Override
    public void onPinConfirmed(int[] pin)
	{
		// The PIN sent comes from the fragment's string form, not from the int array argument.
		String pinStr = myPinFragment.getPinAsString();

		sendRegistration(pinStr);
	}

	@Override
    public void onPinFailed()
    {
        getSupportActionBar()
        .setTitle(TITLE);

        // Puts back the default header set in init, so the next entry starts at the first step
        // again.
        myPinFragment.resetHeader();
    }

	@Override
    protected void init()
	{
		setContentView(R.layout.activity_set_pin_activty);
		getSupportActionBar().setTitle(TITLE);

		// Grab instance of EnterPinFragment
		myPinFragment = (EnterPinFrag) getSupportFragmentManager().findFragmentById(R.id.setPin_fragEnterPin);
		// Need pin confirmation for this fragment
		myPinFragment.setNeedsPinConfirmation(true);

		ValidationRule.ValidationInfo pinValidationRuleInfo = DataCacheMgr.getInstance().
				getValidationRule("devicePin").getInfo();

		// configure pinfragment header
		getSupportActionBar().setTitle(TITLE);

		// Same spread rule as in onPinEntered, here choosing the first-entry header.
		if ((pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength()) == 0)
		{
			myPinFragment.setDefaultHeader(getResources().getString(R.string.set_pin_header_zero));
		}
		else
		{
			myPinFragment.setDefaultHeader(getResources().
					getQuantityString(R.plurals.set_pin_header,
							(pinValidationRuleInfo.getMaxLength() - pinValidationRuleInfo.getMinLength())));
		}


		// Only the PIN screen turns on the advice text; the pattern screen does not.
		myPinFragment.setPinSetAdviceTextVisibility(true);
		myPinFragment.resetHeader();
	}
}
