/*
 * Runs the screen for moving money between the user's own accounts. getFromAccounts scans each
 * account's transaction options for the "EFT_OWN" label. It returns the accounts with a FROM
 * option and passes the accounts with a TO option to a destination AccountSelector fragment.
 * myToSelector is set only there, so the other methods depend on it having run first. onUserInit
 * wires input validation and applies intent extras that preset, lock or prefill the transfer.
 * isDataValid gates the OK button, and sendTransfer posts the transfer through TransfersAPIMgr
 * with an error handler that can resend it unchanged.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.AccountSelector;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.ConfirmFragment;
import com.drabevex.bancapp.android.ui.ReceiptFragment;
import com.drabevex.bancapp.android.ui.searches.AbstractSearchFragment;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BetweenAccounts extends AbstractTransferActivity implements TextValidator, AccountSelector.AccountChanged, AccountSelector.Init
{
	@BindView (R.id.betweenAccounts_dtetAmount) DollarTitleEditText myAmount;
	@BindView (R.id.betweenAccounts_dtetDesc)   TitleEditText myDesc;

	/**
	 * Destination picker: null until getFromAccounts, which either recovers it by tag or creates
	 * and attaches it.
	 */
	private AccountSelector myToSelector;

	private static final String TAG_TO_ACCOUNT_FRAGMENT = "TO_ACCOUNT_FRAGMENT";

	public static final String INTENT_EXTRA_TO_ACCOUNT        = "TO_ACCOUNT";
	public static final String INTENT_EXTRA_TO_ACCOUNT_LOCKED = "TO_ACCOUNT_LOCKED";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setSettingsRequired(false);

		setContentView(R.layout.between_accounts);
		BancappApplication bancapp = (BancappApplication) getApplication();
		bancapp.logFirebaseScreen(this.getParent(), "Banking > tx own accounts");

		ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(getResources().getStringArray(R.array.transfer_to)[0]);
	}

	@Override
	protected List<BankAccount> getFromAccounts()
	{
		List<BankAccount> fromAccounts = new ArrayList<>();
		List<BankAccount> toAccounts = new ArrayList<>();
		for(BankAccount account : BankAccountsMgr.getInstance().getAccounts())
		{
			if(account.getTransactionOptions() != null)
			{
				for(TransactionOptions transaction : account.getTransactionOptions())
				{
					// An account is added to a list once for every matching option, and an account
					// with both directions appears in both lists.
					if("FROM".equals(transaction.getDirection()) && "EFT_OWN".equals(transaction.getTransactionLabel()))
						fromAccounts.add(account);
					if("TO".equals(transaction.getDirection()) && "EFT_OWN".equals(transaction.getTransactionLabel()))
						toAccounts.add(account);
				}
			}
		}

		// Looking up the tag first reuses the fragment the FragmentManager restores after
		// recreation, so a second selector is not added to the container.
		if(myToSelector == null)
			myToSelector = (AccountSelector) getSupportFragmentManager().findFragmentByTag(TAG_TO_ACCOUNT_FRAGMENT);

		if(myToSelector == null)
		{
			myToSelector = AccountSelector.newInstance(getString(R.string.transfer_to), toAccounts);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.betweenAccounts_ToSelector, myToSelector, TAG_TO_ACCOUNT_FRAGMENT);
			ft.commit();
		}
		else
			myToSelector.updateAccounts(toAccounts);

		getIntent().getStringExtra("FROM_ACCOUNT");

		// A scheduled payment passed in preselects its destination account number.
		if(getIntent().hasExtra("FUTURE_PAYMENT"))
		{
			ScheduledPayment payment = getIntent().getParcelableExtra("FUTURE_PAYMENT");
			myToSelector.setSelectedAccount(payment.getToAccountNum());
		}

		return fromAccounts;
	}

	@Override
	protected ConfirmFragment getConfirmFragment()
	{
		BankAccount from      = getSelectedFromAccount();
		BankAccount toAccount = myToSelector.getSelectedAccount();
		Member to             = getMemberFromAccount(toAccount);
		// The destination account is shown to the confirm step as a Member built by
		// getMemberFromAccount.
		return ConfirmFragment.newInstance(to, from, myAmount.getAmount(), myDesc.getText().toString(), "", getScheduledPayment(), true, true);
	}

	@Override
	protected ReceiptFragment getReceiptFragment(String memo, String refNum, String schedId)
	{
		BankAccount from      = getSelectedFromAccount();
		BankAccount toAccount = myToSelector.getSelectedAccount();
		Member to             = getMemberFromAccount(toAccount);
		return ReceiptFragment.newInstance(to, from, myAmount.getAmount(), myDesc.getText().toString(), "", memo, schedId, getScheduledPayment(), refNum, true);
	}

	@Override
	protected String getSearchQueryHint()
	{
		return null;
	}

	@Override
	protected void onUserInit()
	{
		super.onUserInit();
		// Without any source account the inputs get no watchers and the intent extras are ignored.
		if(getFromAccountCount() > 0)
		{
			// The same "transactionOwnDescription" rule is read again in isDataValid, so
			// visibility and validity follow one rule.
			ValidationRule descRule = DataCacheMgr.getInstance().getValidationRule("transactionOwnDescription");
			myDesc.setVisibility(hasDescField(descRule) ? View.VISIBLE : View.GONE);
			UIUtils.setTextWatcher(myDesc, descRule, myBtnOk, this);
			UIUtils.setTextWatcher(myAmount, myBtnOk, this);
			String toExtra = getIntent().getStringExtra(INTENT_EXTRA_TO_ACCOUNT);
			// A preset destination is applied only when the extra is non-empty.
			if(!TextUtils.isEmpty(toExtra))
			{
				myToSelector.setSelectedAccount(toExtra);
			}

			if(getIntent().hasExtra("FUTURE_PAYMENT"))
			{
				ScheduledPayment payment = getIntent().getParcelableExtra("FUTURE_PAYMENT");
				showFuturePayment(payment);
			}
			// The lock is applied after any preselection and defaults to unlocked when the extra
			// is absent.
			myToSelector.lockView(getIntent().getBooleanExtra(INTENT_EXTRA_TO_ACCOUNT_LOCKED, false));
		}
	}

	@Override
	protected void sendTransfer(final String replayId, final Map<String, String> challengeParams)
	{
		showProgress(true);

		// Maps error code "4406" to "4406_log" before it is handled, and passes every other code
		// through unchanged.
		ErrorHandler errorHandler = new ErrorHandler("createTransactionOwn")
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				BetweenAccounts.this.showProgress(false);
				super.onErrorResponse(error);
			}

			@Override
			public String convertErrorCode(String errorCode)
			{
				if(errorCode.equals("4406"))
					return errorCode + "_log";
				return errorCode;
			}

			@Override
			public void onTimeOutClick()
			{
				// A timeout retry resends with the same replayId and challengeParams, and rereads
				// the current form values.
				BetweenAccounts.this.sendTransfer(replayId, challengeParams);

			}

			@Override
			public void onTryAgainPositiveClick()
			{
				BetweenAccounts.this.sendTransfer(replayId, challengeParams);
			}

			@Override
			public void onTryAgainNegativeClick()
			{
				// Declining a retry closes the screen.
				BetweenAccounts.this.finish();
			}

			@Override
			public Activity getActivity()
			{
				return BetweenAccounts.this;
			}
		};

		// Source, destination and amount are read at send time, not taken from the confirm step.
		BankAccount from = getSelectedFromAccount();
		BankAccount to = myToSelector.getSelectedAccount();
		long amount = myAmount.getAmount();
		try
		{
			SchedulePayment futurePayment = getScheduledPayment();
			TransfersAPIMgr.sendTransferOwn(
					from.getAccountNum(),
					to.getAccountNum(),
					amount,
					myDesc.getText().toString(),
					replayId,
					futurePayment,
					(Response.Listener<TransferResponse>) response -> {
						// The response is validated first, and only status 2003 then makes the
						// destination account reset its transactions.
						validateResponse(response, errorHandler);
						if(response.getStatus() == 2003)
							to.resetTransactions();
					},
					errorHandler,
					challengeParams);
		}
		catch(UnsupportedEncodingException e)
		{
			// An encoding failure shows the error_code_4018 message, and no request is sent.
			errorHandler.showDoNothingDialog(BetweenAccounts.this.getString(R.string.error_code_4018));
		}
	}

	@Override
	protected AbstractSearchFragment getSearchFragment()
	{
		return null;
	}

	/**
	 * Maps label to nickname, account name to payee name, and copies the account number and BSB.
	 */
	protected Member getMemberFromAccount(BankAccount account)
	{
		Member member = new Member();
		member.setNickname(account.getLabel());
		member.setPayeeName(account.getAccountName());
		member.setPayeeAccountNumber(account.getAccountNum());
		member.setPayeeBsb(account.getBSB());
		return member;
	}

	@Override
	public boolean isDataValid()
	{
		// Returns false when there is no source account or no destination is chosen. Otherwise the
		// amount must be above zero, the description must pass its rule, and the two account
		// numbers must differ. For example, a transfer of 500 from an account to itself fails.
		if(getFromAccountCount() == 0)
			return false;
		if(myToSelector.getSelectedAccount() == null)
			return false;
		ValidationRule descRule = DataCacheMgr.getInstance().getValidationRule("transactionOwnDescription");
		boolean descOK = isDescValid(myDesc, descRule);
		return myAmount.getAmount() > 0 && descOK && !getSelectedFromAccount().getAccountNum().equals(myToSelector.getSelectedAccount().getAccountNum());
	}

	@Override
	public void onAccountChanged(BankAccount account)
	{
		// Any change of destination recomputes whether OK is enabled.
		myBtnOk.setEnabled(isDataValid());
	}

	@Override
	protected boolean isItemSelected()
	{
		return true;
	}

	private void showFuturePayment(ScheduledPayment payment)
	{
		myAmount.setAmount(payment.getAmount());
		myDesc.setText(payment.getDesc());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onAccountSelectorInit()
	{
		// Runs 500 ms later on the main thread. If the destination equals the source and the
		// picker is not locked, it advances to the next account so the default pair is not one
		// account twice.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(myToSelector.getSelectedAccount().getAccountNum().equals(getSelectedFromAccount().getAccountNum()) && !myToSelector.isLocked())
				{
					myToSelector.incrementAccount();
				}
			}
		}, 500);
	}
}
