/*
 * Lets the user pick one of the loaded bank accounts for quick balance and register it with the
 * server, or remove the current registration. onUserInit fills the radio group once. Each button
 * is tagged with its account number, and the one matching the saved account is checked. Save reads
 * the checked button's tag and passes it to updateAccountQuickBalance; Reset calls
 * deleteQuickBalance. Both requests block the screen with a progress dialog, write local state
 * only on success, and close the screen whether they succeed or not. Their ErrorHandler subclasses
 * dismiss the dialog on failure and offer to retry the same request or close the screen.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.List;

/**
 * Screen for choosing which account backs quick balance, or removing it. The state is a
 * SharedprefsMgr flag plus the "QUICK_BALANCE_TOKEN" and "QUICK_BALANCE_ACCOUNT" user data, and
 * each request writes or clears all three together. Setting also keeps the account in the session
 * sets, where the home tile recovers it when it has no token.
 */
public class SetQuickBalance
        extends AuthCheckerActivity
{
	/**
	 * Filled with one inflated button per account in onUserInit; a nonzero child count tells
	 * onUserInit the group is already filled.
	 */
	@BindView(R.id.quickBal_rdogOptions)
	RadioGroup myRdogOptions;
	@BindView(R.id.quickBal_rdoReset)
	Button myBtnReset;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		setDrawerShown(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_quick_balance);
		// Must follow setContentView, or the bound fields are still null when the next line reads
		// myBtnReset.
		ButterKnife.bind(this);
		// Reset is offered only while the SharedprefsMgr flag says quick balance is set, so a user
		// with nothing set sees only Save and Cancel.
		myBtnReset.setVisibility(SharedprefsMgr.isQuickBalanceSet() ? View.VISIBLE : View.GONE);
		((BancappApplication) this.getApplication()).logFirebaseScreen(this, "Banking > settings set quick balance");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	/**
	 * Can run more than once for the same activity; without the child-count guard each call would
	 * append another full set of account buttons.
	 */
	@Override
	protected void onUserInit()
	{
		if (myRdogOptions.getChildCount() > 0)
		{
			return;
		}
		
		// When no account is saved, no equals check matches and the group starts with nothing
		// checked.
		String qbAcctNum = UserAccountMgr.getInstance().getUserData(this, "QUICK_BALANCE_ACCOUNT");
		List<BankAccount> bankAccounts = BankAccountsMgr.getInstance().getAccounts();
		for (BankAccount account : bankAccounts)
		{
			RadioButton rdo = (RadioButton) View.inflate(this, R.layout.set_quick_balance_rdo, null);
			// For an account labelled "Savings" with number "1234", the button shows "Savings"
			// over "1234" and carries the tag "1234".
			rdo.setText(account.getLabel() + "\n" + account.getAccountNum());
			// The tag is the only link from a button back to its account; onSaveClick reads it
			// instead of indexing the account list.
			rdo.setTag(account.getAccountNum());
			myRdogOptions.addView(rdo);
			if (account.getAccountNum().equals(qbAcctNum))
			{
				rdo.setChecked(true);
			}
		}
	}
	
	@OnClick(R.id.quickBal_rdoSave)
	void onSaveClick()
	{
		// With nothing checked the id is -1, findViewById returns null, and Save does nothing.
		int checkedRdbId = myRdogOptions.getCheckedRadioButtonId();
		View view = myRdogOptions.findViewById(checkedRdbId);
		if (view != null)
		{
			updateAccountQuickBalance((String) view.getTag());
		}
	}
	
	@OnClick(R.id.quickBal_rdoCancel)
	void onCancelClick()
	{
		finish();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Hides the menu entry that opens this screen, since the user is already on it.
		if (menu.findItem(R.id.menuitem_set_quick_balance) != null)
		{
			menu.findItem(R.id.menuitem_set_quick_balance).setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Registers acctNum for quick balance; the server answers with a token that must be stored
	 * with the account for later use.
	 */
	private void updateAccountQuickBalance(final String acctNum)
	{
		// This form of ProgressDialog.show is not cancelable, so only the response or the error
		// callback can dismiss it.
		final ProgressDialog pDialog = ProgressDialog.show(this, "", "Processing your request...", true);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		ErrorHandler errorHandler = new ErrorHandler("updateAccountQuickBalance")
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				// Dismissed before the base handler runs, so the progress dialog does not stay
				// over the error handling.
				pDialog.dismiss();
				super.onErrorResponse(error);
			}

			@Override
			public void onTryAgainPositiveClick()
			{
				// A retry repeats the whole request with the same account and shows a fresh
				// progress dialog.
				SetQuickBalance.this.updateAccountQuickBalance(acctNum);
			}

			@Override
			public void onTryAgainNegativeClick()
			{
				SetQuickBalance.this.finish();
			}

			@Override
			public Activity getActivity()
			{
				return SetQuickBalance.this;
			}

			@Override
			public String convertErrorCode(final String errorCode)
			{
				return null;
			}

			@Override
			public void onTimeOutClick()
			{
				// do nothing
			}
		};
		
		APIMgr.updateQuickBalanceAcct(acctNum, new Response.Listener<String>()
		{
			@Override
			public void onResponse(final String token)
			{
				pDialog.dismiss();
				// An empty or null token writes nothing and shows no toast, but the screen still
				// closes.
				if (!TextUtils.isEmpty(token))
				{
					// The flag, the session value and both user-data entries are written together;
					// the home tile and the reset button rely on them agreeing.
					SharedprefsMgr.setQuickBalanceSet(true);
					SharedprefsMgr.setStringOnSessionSets("quickBalanceAccount", acctNum);
					UserAccountMgr userMgr = UserAccountMgr.getInstance();
					userMgr.setUserData(SetQuickBalance.this, "QUICK_BALANCE_TOKEN", token);
					userMgr.setUserData(SetQuickBalance.this, "QUICK_BALANCE_ACCOUNT", acctNum);
					
					Toast.makeText(SetQuickBalance.this, "Quick balance successfully set.", Toast.LENGTH_LONG).show();
				}
				
				finish();
			}
		}, errorHandler);
	}
	
	@OnClick(R.id.quickBal_rdoReset)
	void onResetClick()
	{
		deleteQuickBalance();
	}
	
	/**
	 * Asks the server to drop the stored quick balance token, then clears the local flag and user
	 * data if it confirms.
	 */
	private void deleteQuickBalance()
	{
		final ProgressDialog pDialog = ProgressDialog.show(this, "", "Processing your request...", true);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		ErrorHandler errorHandler = new ErrorHandler("deleteAccountQuickBalance")
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				pDialog.dismiss();
				super.onErrorResponse(error);
			}

			@Override
			public void onTryAgainPositiveClick()
			{
				SetQuickBalance.this.deleteQuickBalance();
			}

			@Override
			public void onTryAgainNegativeClick()
			{
				SetQuickBalance.this.finish();
			}

			@Override
			public Activity getActivity()
			{
				return SetQuickBalance.this;
			}

			@Override
			public String convertErrorCode(final String errorCode)
			{
				return null;
			}

			@Override
			public void onTimeOutClick()
			{
				// do nothing
			}
		};

		UserAccountMgr userMgr = UserAccountMgr.getInstance();
		// The token saved by updateAccountQuickBalance identifies the registration the server
		// should remove.
		final String token = userMgr.getUserData(this, "QUICK_BALANCE_TOKEN");
		APIMgr.removeQuickBalance(token, new Response.Listener<Boolean>()
		{
			@Override
			public void onResponse(final Boolean isDeleted)
			{
				pDialog.dismiss();
				// A false answer leaves every stored value in place and just closes the screen.
				if (isDeleted)
				{
					SharedprefsMgr.setQuickBalanceSet(false);
					UserAccountMgr userMgr = UserAccountMgr.getInstance();
					// Writing null clears both entries that updateAccountQuickBalance wrote. The
					// session account value is left as it is.
					userMgr.setUserData(SetQuickBalance.this, "QUICK_BALANCE_TOKEN", null);
					userMgr.setUserData(SetQuickBalance.this, "QUICK_BALANCE_ACCOUNT", null);

					Toast.makeText(SetQuickBalance.this, "Quick balance successfully deleted.", Toast.LENGTH_LONG).show();
				}

				finish();
			}
		}, errorHandler);
	}
}
