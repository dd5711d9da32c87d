/*
 * Base screen for money-transfer flows. Subclasses supply the from-accounts, the search, confirm
 * and receipt fragments, and the actual send, and this class drives the steps between them.
 * onUserInit builds the from-account selector and a hidden search fragment. The OK button then
 * moves from form to confirm fragment, from confirm to sendTransfer with a fresh request id, and
 * from receipt to finishing with RESULT_OK. validateResponse takes a TransferResponse and shows a
 * receipt, opens a challenge screen whose result re-sends with an encrypted PIN map, or shows an
 * error. The "when" row holds a SchedulePayment edited in SchedulePaymentActivity and returned
 * through onActivityResult.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SearchView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.core.ui.AccountSelector;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.ConfirmFragment;
import com.drabevex.bancapp.android.ui.ReceiptFragment;
import com.drabevex.bancapp.android.ui.SchedulePaymentActivity;
import com.drabevex.bancapp.android.ui.searches.AbstractSearchFragment;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractTransferActivity extends AuthCheckerActivity {
	/**
	 * Back-stack names used with POP_BACK_STACK_INCLUSIVE, so hideConfirmFragment and the search
	 * collapse each pop their own transaction and anything added above it.
	 */
	private static final String BACKSTACK_TAG_CONFIRM = "BACKSTACK_TAG_CONFIRM";
	private static final String BACKSTACK_TAG_SEARCH = "BACKSTACK_TAG_SEARCH";
	/**
	 * onUserInit looks fragments up by these tags, so after the activity is recreated the existing
	 * selector and search fragment are reused instead of being added a second time.
	 */
	private static final String TAG_CONFIRM_FRAGMENT = "CONFIRM_FRAGMENT";
	private static final String TAG_RECEIPT_FRAGMENT = "RECEIPT_FRAGMENT";
	private static final String TAG_FROM_ACCOUNT_FRAGMENT = "FROM_ACCOUNT_FRAGMENT";
	private static final String TAG_SEARCH_FRAGMENT = "SEARCH_FRAGMENT";
	
	/**
	 * Request codes are told apart in onActivityResult, and any other code is passed on to super.
	 */
	private static final int REQUEST_CODE_TRANSFER_CHALLENGE = 10;
	static final int REQUEST_CODE_SCHEDULE_PAYMENT = 100;
	
	/**
	 * Intent extras read in onUserInit. LOCKED is a boolean passed to lockView. FROM_ACCOUNT is an
	 * account string selected only when no FUTURE_PAYMENT is present. FUTURE_PAYMENT is a
	 * parcelable ScheduledPayment whose schedule and account override the defaults.
	 */
	public static final String INTENT_EXTRA_FROM_ACCOUNT_LOCKED = "FROM_ACCOUNT_LOCKED";
	public static final String INTENT_EXTRA_FROM_ACCOUNT = "FROM_ACCOUNT";
	public static final String INTENT_EXTRA_FUTURE_PAYMENT = "FUTURE_PAYMENT";

	public static final String INTENT_EXTRA_ALIAS_INFO = "ALIAS_INFO";
	public static final String INTENT_EXTRA_BSB_INFO = "BSB_INFO";
	
	/**
	 * Whether these fragments are visible decides what OK, Cancel, Back and the options menu do.
	 */
	private ConfirmFragment myConfirmFrag;
	private Fragment myReceiptFrag;
	private AbstractSearchFragment mySearchFrag;
	private AccountSelector myFromSelector;
	/**
	 * Set in onUserInit, and getFromAccountCount reads it, so that call needs onUserInit to have
	 * run with a non-null list.
	 */
	private List<BankAccount> myFromAccounts;
	
	private MenuItem mySearchItem;
	private SearchView mySearchView;
	
	/**
	 * Replaced by onUserInit, resetWhenView, setSchedulePayment or a future payment's schedule.
	 * onWhenClick sends it to the schedule screen.
	 */
	private SchedulePayment mySchedulePayment = new SchedulePayment();
	
	private ProgressDialog myProgressDialog;
	
	/**
	 * Stays true until the search view first collapses. While it is true, each menu rebuild
	 * expands the search automatically.
	 */
	private boolean isExpandingOnFirstLoad = true;
	
	@BindView(R.id.btmBtns_btnOk) Button myBtnOk;
	@BindView(R.id.btmBtns_btnCancel) Button myBtnCancel;
	@BindView(R.id.transfers_lblWhen) ItemTitleDesc myWhen;
	
	/**
	 * Inside the confirmation step, Cancel steps back to the form. Anywhere else it ends the
	 * activity with RESULT_CANCELED.
	 */
	@OnClick(R.id.btmBtns_btnCancel)
	void onCancelClick() {
		if (myConfirmFrag != null && myConfirmFrag.isVisible()) {
			hideConfirmFragment();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@OnClick(R.id.btmBtns_btnOk)
	void onOkClick() {
		// The keyboard is hidden before any step so it does not stay over the confirm or receipt
		// view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
		if (myReceiptFrag != null && myReceiptFrag.isVisible()) {
			setResult(RESULT_OK);
			finish();
		} else if (myConfirmFrag != null && myConfirmFrag.isVisible()) {
			// Each confirmed send gets its own random request id. The first attempt passes a null
			// PIN map, and the challenge path later sends again with a new id and a map.
			String requestId = UUID.randomUUID().toString();
			hideConfirmFragment();
			
			sendTransfer(requestId, null);
		} else {
			showConfirmation();
		}		
	}
	
	@OnClick(R.id.transfers_lblWhen)
	void onWhenClick() {
		Intent intent = new Intent(this, SchedulePaymentActivity.class);
		intent.putExtra("SCHEDULE_PAYMENT", mySchedulePayment);
		// Paying once is offered only when the schedule has no payment id (-1).
		intent.putExtra("CAN_PAY_ONCE", mySchedulePayment.getPaymentId() == -1);
		startActivityForResult(intent, REQUEST_CODE_SCHEDULE_PAYMENT);
	}

	/**
	 * The given layout is placed inside transfers_contents of the shared base layout, and the
	 * combined view goes to the View overload of setContentView. The drawer is turned off first.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void setContentView(int layoutResourceId) {
		setDrawerShown(false);
				
		//inflate the base layout for this activity
		View v = View.inflate(this, R.layout.transfers_base_layout, null);
		
		//then inflate the contents of this activity
		View content = View.inflate(this, layoutResourceId, null);
		
		//then add them to the viewgroup
		((ViewGroup) v.findViewById(R.id.transfers_contents)).addView(content);
		
		//finally set it as the content view
		setContentView(v);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//dismiss the progress dialog
		showProgress(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search menu appears only when a search fragment exists and no receipt is visible.
		// With a receipt showing, the add-payee and add-biller items are hidden if the menu has
		// them.
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		if (mySearchFrag != null && (myReceiptFrag == null || !myReceiptFrag.isVisible())) {
			inflater.inflate(R.menu.transfer_search, menu);

			mySearchItem = menu.findItem(R.id.transfer_search);			
			mySearchView = (SearchView) MenuItemCompat.getActionView(mySearchItem);
			if (mySearchView != null) {
				mySearchView = (SearchView) mySearchItem.getActionView();
				mySearchView.setQueryHint(getSearchQueryHint());
			
				// Both submit and each text change filter the search fragment, so results narrow
				// while typing.
				mySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						mySearchFrag.filter(s);
						return true;
					}
					
					@Override
					public boolean onQueryTextChange(String s) {
						mySearchFrag.filter(s);
						return true;
					}
				});
				
				MenuItemCompat.setOnActionExpandListener(mySearchItem, new MenuItemCompat.OnActionExpandListener() {
					@Override
			        public boolean onMenuItemActionExpand(MenuItem item) {
						//show the search fragment once the current pass has finished
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_top, R.anim.anim_slide_out_to_top,
										R.anim.anim_slide_in_from_top, R.anim.anim_slide_out_to_top);
								fragmentTransaction.show(mySearchFrag);
							
								// Adding to the back stack under BACKSTACK_TAG_SEARCH lets the
								// collapse handler pop this exact transaction.
								fragmentTransaction.addToBackStack(BACKSTACK_TAG_SEARCH);
								fragmentTransaction.commit();
								
							}
						});
						
			            return true;
			        }

			        @Override
			        public boolean onMenuItemActionCollapse(MenuItem item) {
						// Closing the search before an item has been selected leaves the screen
						// altogether.
						if (!AbstractTransferActivity.this.isItemSelected()) {
							finish();
						}
						
						// Later menu rebuilds no longer re-expand the search.
						isExpandingOnFirstLoad = false;

						//pop the search fragment once the current pass has finished
						new Handler().post(new Runnable() {							
							@Override
							public void run() {
								getSupportFragmentManager().popBackStack(BACKSTACK_TAG_SEARCH, FragmentManager.POP_BACK_STACK_INCLUSIVE);

								if (getCurrentFocus() != null) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								}	
							}
						});		
			            return true;  // Return true to collapse action view
			        }
			    });
			
				// On first load the search opens at once, so the user starts by choosing an item.
				if (isExpandingOnFirstLoad) {
					MenuItemCompat.expandActionView(mySearchItem);
					
					// keep the keyboard hidden after expanding the searchview
					mySearchView.clearFocus();
				}
			}
		} else if (myReceiptFrag != null && myReceiptFrag.isVisible()) {
			if (menu.findItem(R.id.transferOther_addPayee) != null) {
				menu.findItem(R.id.transferOther_addPayee).setVisible(false);
			}
			if (menu.findItem(R.id.transferBpay_addBiller) != null) {
				menu.findItem(R.id.transferBpay_addBiller).setVisible(false);
			}
		}

		return true;
	}
	
	/**
	 * Throws if onUserInit found no accounts, because the selector is then never created.
	 */
	protected BankAccount getSelectedFromAccount() {
		return myFromSelector.getSelectedAccount();
	}

	protected SchedulePayment getScheduledPayment() {
		return mySchedulePayment;
	}

	/**
	 * With a receipt showing, Back finishes with RESULT_OK. With the search showing, it finishes
	 * with no result set. Otherwise the default back runs, for example popping the confirm
	 * fragment, and the search icon returns only if no confirmation is still visible.
	 */
	@Override
	public void onBackPressed() {
		if (myReceiptFrag != null && myReceiptFrag.isVisible()) {
			setResult(RESULT_OK);
			finish();
		} else if (mySearchFrag != null && mySearchFrag.isVisible()) {
			finish();
		} else {
			super.onBackPressed();
			showSearchView(myConfirmFrag == null || !myConfirmFrag.isVisible());
		}
	}
	
	/**
	 * Each true call creates a new dialog and stores it. A false call dismisses only the stored
	 * one, and only if it is showing.
	 */
	protected void showProgress(boolean show) {
		if (show) {
			myProgressDialog = ProgressDialog.show(this, "", "Processing your request...", true);
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		} else {
			if (!show && myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Replaces the schedule and refreshes the "when" row text from it.
	 */
	protected void setSchedulePayment(SchedulePayment payment) {
		mySchedulePayment = payment;
		myWhen.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TRANSFER_CHALLENGE:
			if (resultCode == RESULT_OK) {
				// The challenge screen returns the PIN under "RESULT" and its key under
				// "matrixName". The PIN is encrypted and sent in a one-entry map keyed by that
				// name, together with a fresh request id.
				String decryptedPin = data.getStringExtra("RESULT");
				String matrixPin = data.getStringExtra("matrixName");
				String requestId = UUID.randomUUID().toString();
				
				String encryptedPin = Encrypter.encryptPin(this, decryptedPin, false);
				Map<String, String> pins = new HashMap<String, String>();
				pins.put(matrixPin, encryptedPin);

				sendTransfer(requestId, pins);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			
			break;
		case REQUEST_CODE_SCHEDULE_PAYMENT:
			if (resultCode == RESULT_OK) {
				// The edited schedule comes back as a serializable extra, and the row's text
				// colour and alignment are reset.
				SchedulePayment payment = (SchedulePayment) data.getSerializableExtra("SCHEDULE_PAYMENT");
				setSchedulePayment(payment);
				
				myWhen.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
				myWhen.setDescColor(getResources().getColor(R.color.black));
				myWhen.setDescGravity(Gravity.LEFT);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * The challenge screen's result comes back to onActivityResult under
	 * REQUEST_CODE_TRANSFER_CHALLENGE.
	 */
	protected void challengeReceived(Challenge challenge) {
		Intent intent = new Intent(this, ChallengesActivity.class);
		intent.putExtra("Challenge", challenge);
		startActivityForResult(intent, REQUEST_CODE_TRANSFER_CHALLENGE);
	}

	protected void errorReceived(String message, ErrorHandler errorHandler) {
		// TextUtils.isEmpty covers both null and "", and either case falls back to the generic
		// server error text.
		if (TextUtils.isEmpty(message)) {
			errorHandler.showDoNothingDialog(getResources().getString(R.string.server_error_msg));
		} else {
			errorHandler.showDoNothingDialog(message);
		}
	}

	protected void showSearchMode() {
		if (mySearchItem != null) {
			mySearchItem.expandActionView();
		}
	}
	
	protected void hideSearchMode() {
		if (mySearchItem != null) {
			mySearchItem.collapseActionView();
		}
	}

	/**
	 * Restores the default schedule and row style, for example after a previous transfer.
	 */
	protected void resetWhenView() {
		mySchedulePayment = new SchedulePayment();
		myWhen.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
		myWhen.setDescColor(getResources().getColor(R.color.black));
		myWhen.setDescGravity(Gravity.LEFT);
    	myWhen.setRightDrawable(R.drawable.ic_keyboard_arrow_right);
	}
	
	protected void showReceipt(String receiptNumber, String receiptString, String receiptDate) {
		// The fragment is added without a back-stack entry, so Back cannot pop it and
		// onBackPressed handles the receipt instead. commitAllowingStateLoss lets the commit go
		// through even after the activity state has been saved.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//prepare the receipt
		ReceiptFragment frag = getReceiptFragment(receiptNumber, receiptString, receiptDate);

		myBtnCancel.setVisibility(View.GONE);
		myReceiptFrag = frag;
		
		//get the new transaction and commit it
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right,
				R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
		transaction.add(R.id.transfers_rlMain, myReceiptFrag, TAG_RECEIPT_FRAGMENT);			
		transaction.commitAllowingStateLoss();
		
		//make the search view dissapear and change the bar title
		showSearchView(false);
		getSupportActionBar().setTitle(R.string.receipt);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Status 2003 shows a receipt, 3000 opens the challenge and 4447 shows the debug message. Any
	 * other status only dismisses the progress.
	 */
	protected void validateResponse(TransferResponse response, ErrorHandler errorHandler) {
		//stop showing the progress
		showProgress(false);

		if (response.getStatus() == 2003) {
			BankAccountsMgr bamgr = BankAccountsMgr.getInstance();
			// Accounts are reloaded only when the manager was already initialised.
			if (bamgr != null && bamgr.isInitialised()) {
				bamgr.needsInitializing();
				bamgr.initAccounts(this);
			}
			
			// Prefers the receipt number labelled receipt_no. When the number is null it falls
			// back to the receipt id labelled auth_no.
			String receiptNumber = response.getReceiptNumber() == null ? response.getReceiptId() : response.getReceiptNumber();
			String receiptString = response.getReceiptNumber() == null ? getResources().getString(R.string.auth_no) : getResources().getString(R.string.receipt_no);
			
			//present a receipt
			showReceipt(receiptNumber, receiptString, response.getTransactionDate());	
			
			//reset the transactions for this account
			getSelectedFromAccount().resetTransactions();
		} else if (response.getStatus() == 3000) {
			challengeReceived(response.getChallenge());
		} else if (response.getStatus() == 4447) {
			errorReceived(response.getDebugMessage(), errorHandler);
		}
	}

	/**
	 * Returns true only for a non-null rule whose max length is above 0.
	 */
	protected boolean hasDescField(ValidationRule rule) {
		if (rule == null) {
			return false;
		}

		boolean hasDesc = rule != null && rule.getInfo().getMaxLength() > 0;
		return hasDesc;
	}
	
	/**
	 * validates the description and returns whether it is valid
	 * @param descField - the field to test
	 * @param descRule - the validation rule to use
	 * @return - flag of whether it is valid or not
	 */
	protected boolean isDescValid(TitleEditText descField, ValidationRule descRule) {
		// A null rule falls back to the cached "description" rule. If that is missing too, any
		// text counts as valid.
		if (descRule == null) {
			descRule = DataCacheMgr.getInstance().getValidationRule("description");
			if (descRule == null) {
				return true;
			}
		}
		
		ValidationRule.ValidationInfo descInfo = descRule.getInfo();
		// Both bounds are inclusive. With min 1 and max 18, length 0 fails, 18 passes and 19
		// fails.
		if (descField.getText().length() < descInfo.getMinLength() || descField.getText().length() > descInfo.getMaxLength()) {
			return false;
		}
		return true;
	}
	
	protected int getFromAccountCount() {
		return myFromAccounts.size();
	}
	
	protected void updateFromAccounts(List<BankAccount> accounts) {
		// Null or empty lists are ignored, so the selector keeps the accounts it already has.
		if (accounts != null && !accounts.isEmpty()) {
			myFromSelector.updateAccounts(accounts);
		}
	}
	
	@Override
	protected void onUserInit() {
		FragmentManager mgr = getSupportFragmentManager();

		mySearchFrag = getSearchFragment();
		
		myFromAccounts = getFromAccounts();
		// With no accounts, only a dialog is shown and the selector stays null.
		if (myFromAccounts == null || myFromAccounts.isEmpty()) {
			showNoAccountsDialog();
		} else {
			// Existing fragments are found by tag first. Only missing ones are created, and they
			// are all added in one transaction.
			mySearchFrag = (AbstractSearchFragment) mgr.findFragmentByTag(TAG_SEARCH_FRAGMENT);
			myFromSelector = (AccountSelector) mgr.findFragmentByTag(TAG_FROM_ACCOUNT_FRAGMENT);
			
			FragmentTransaction transaction = mgr.beginTransaction();

			if (myFromSelector == null) {
				myFromSelector = AccountSelector.newInstance(getString(R.string.transfer_from), myFromAccounts);
				transaction.add(R.id.transfers_FromSelector, myFromSelector, TAG_FROM_ACCOUNT_FRAGMENT);
			} else {
				myFromSelector.updateAccounts(myFromAccounts);
			}

			if (mySearchFrag == null) {
				mySearchFrag = getSearchFragment();
				if (mySearchFrag != null) {
					transaction.add(R.id.transfers_rlMainLayout, mySearchFrag, TAG_SEARCH_FRAGMENT);
					// The search fragment is added hidden and shown when the search item expands.
					transaction.hide(mySearchFrag);
				}
			}
			
			transaction.commit();

			//initialise the from account selector
			myFromSelector.lockView(getIntent().getBooleanExtra(INTENT_EXTRA_FROM_ACCOUNT_LOCKED, false));
			
			String fromAccountExtra = getIntent().getStringExtra(INTENT_EXTRA_FROM_ACCOUNT);
			// A future payment selects its own account further down, so the plain account extra
			// applies only without one.
			if (!getIntent().hasExtra(INTENT_EXTRA_FUTURE_PAYMENT) && !TextUtils.isEmpty(fromAccountExtra)) {
				myFromSelector.setSelectedAccount(fromAccountExtra);
			}
			
			//prepare the "when" schedule selector
			mySchedulePayment = new SchedulePayment();
			myWhen.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
			myWhen.setDescColor(getResources().getColor(R.color.black));
			myWhen.setDescGravity(Gravity.LEFT);
	    	Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right);
	    	// Tints the arrow grey1 using MULTIPLY.
	    	drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey1), PorterDuff.Mode.MULTIPLY));
	    	myWhen.setRightDrawable(drawable);

			// When an existing future payment is being edited, its schedule and from account
			// replace the defaults set above.
			if (getIntent().hasExtra(AbstractTransferActivity.INTENT_EXTRA_FUTURE_PAYMENT)) {
				ScheduledPayment payment = (ScheduledPayment) getIntent().getParcelableExtra(AbstractTransferActivity.INTENT_EXTRA_FUTURE_PAYMENT);
				mySchedulePayment = payment.getSchedulePayment();
				
				myFromSelector.setSelectedAccount(payment.getFromAccountNumber());
				myWhen.setDesc(StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
			}
		}
	}

	private void showNoAccountsDialog() {
		AlertDialog.Builder builder;
		// The dialog theme is chosen by SDK level, and OK closes both the dialog and the activity.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
		}else{
			builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
		}

		builder.setMessage(R.string.no_transfer_available);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.show();

	}

	protected void showSearchView(boolean show) {
		// Does nothing before the menu has created the search item.
		if (mySearchItem != null) {
			mySearchItem.setVisible(show);
		}
	}
	
	private void hideConfirmFragment() {
		showSearchView(true);
		// Removes the confirm transaction and everything above it.
		getSupportFragmentManager().popBackStack(BACKSTACK_TAG_CONFIRM, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	private void showConfirmation() {		
		// A new confirm fragment comes from the subclass each time. Its back-stack entry lets Back
		// or hideConfirmFragment remove it.
		myConfirmFrag = getConfirmFragment();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right,
				R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
		
		transaction.add(R.id.transfers_rlMain, myConfirmFrag, TAG_CONFIRM_FRAGMENT);
		transaction.addToBackStack(BACKSTACK_TAG_CONFIRM);
		transaction.commitAllowingStateLoss();

		showSearchView(false);
	}

	protected abstract ConfirmFragment getConfirmFragment();

	protected abstract ReceiptFragment getReceiptFragment(String receiptNumber, String receiptString, String receiptDate);

	protected abstract AbstractSearchFragment getSearchFragment();

	protected abstract List<BankAccount> getFromAccounts();

	/**
	 * requestId is a new UUID string per call. pinMap is null on the first attempt and maps the
	 * matrix name to the encrypted PIN after a challenge.
	 */
	protected abstract void sendTransfer(String requestId, Map<String, String> pinMap);

	/**
	 * A false result when the search collapses makes the activity finish.
	 */
	protected abstract boolean isItemSelected();

	protected abstract String getSearchQueryHint();

}
