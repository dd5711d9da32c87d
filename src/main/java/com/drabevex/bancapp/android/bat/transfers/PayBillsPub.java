/*
 * Runs the bill payment screen. The user picks a biller from the search fragment or the add-biller
 * screen, then enters a customer reference, an amount and an optional description. Every edit
 * re-checks isDataValid to enable the OK button. The confirm and receipt fragments, and
 * sendTransfer, all read the same shared state: myBiller, the selected from-account, the three
 * input fields and the scheduled payment. A "FUTURE_PAYMENT" extra switches the screen to editing
 * an existing scheduled payment. In that mode there is no search fragment and no add-biller menu,
 * and the fields are prefilled once accounts are initialised.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.ConfirmFragment;
import com.drabevex.bancapp.android.ui.ReceiptFragment;
import com.drabevex.bancapp.android.ui.SchedulePaymentActivity;
import com.drabevex.bancapp.android.ui.searches.AbstractSearchFragment;
import com.drabevex.bancapp.android.ui.searches.SearchBillerFragment;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayBillsPub extends AbstractTransferActivity implements TextValidator,
        BankAccountsMgr.AccountsLoadedListener, AbstractSearchFragment.OnSearchItemInteraction<BPayBiller> {
    private MenuItem myMenuItem;

    /**
     * Request code for the add-biller screen; onActivityResult handles only this code itself and
     * passes every other code to super.
     */
    private final static int REQUEST_CODE_ADD_BILLER = 1;

    @BindView(R.id.selectedBiller_lblBillerNickname)
    TextView myLblBillerNickname;

    @BindView(R.id.selectedBiller_lblBillerName)
    TextView myLblBiller;

    @BindView(R.id.selectedBiller_lblBillerCode)
    TextView myBillerCode;

    @BindView(R.id.bPay_txbRefNum)
    TitleEditText myRefNum;

    @BindView(R.id.bPay_txbAmount)
    DollarTitleEditText myAmount;

    @BindView(R.id.bPay_txbDescription)
    TitleEditText myDesc;

    private BPayBiller myBiller;
    /**
     * Set true once a biller is picked from search or returned by the add-biller screen;
     * isItemSelected reports it to the base class.
     */
    private boolean billerSelected;
    /**
     * Stays null unless the biller menu was inflated, so showSearchView toggles its visibility
     * only when the menu exists.
     */
    private MenuItem myAddBillerItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);

        setContentView(R.layout.pay_bills_pub);
        BancappApplication app = (BancappApplication) getApplication();
        app.logFirebaseScreen(this, "Banking > tx bpay");

        billerSelected = false;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The title is the fourth entry of the transfer_to string array.
        String[] s = getResources().getStringArray(R.array.transfer_to);
        actionBar.setTitle(s[3]);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With both biller labels empty, no biller has been chosen yet, so search is shown;
        // otherwise the selected biller stays on screen when the user returns to it.
        if (TextUtils.isEmpty(myLblBiller.getText()) && TextUtils.isEmpty(myLblBillerNickname.getText())) {
            showSearchMode();
        } else {
            hideSearchMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only after accounts have loaded and when not editing a future
        // payment; onUserInit calls invalidateOptionsMenu so this runs again once accounts are
        // available.
        if (isAccountsLoaded() && !getIntent().hasExtra("FUTURE_PAYMENT")) {
            getMenuInflater().inflate(R.menu.transfer_biller, menu);
            myAddBillerItem = menu.findItem(R.id.transferBpay_addBiller);
        }

        super.onCreateOptionsMenu(menu);

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null here when the biller menu was not inflated.
        myMenuItem = menu.findItem(R.id.transferBpay_addBiller);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.transferBpay_addBiller) {
            Intent i = new Intent(this, AddBillerActivity.class);
            i.putExtra("CAN_SAVE", true);
            startActivityForResult(i, REQUEST_CODE_ADD_BILLER);
            return true;
        } else {
            // Other items go to super, but this method reports every item as handled.
            super.onOptionsItemSelected(item);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_BILLER && resultCode == Activity.RESULT_OK) {
            // The add-biller screen returns the new biller under the "BILLER" extra; the OK button
            // state is then recomputed for it.
            BPayBiller biller = data.getParcelableExtra("BILLER");
            billerSelected = true;
            setBiller(biller);
            myBtnOk.setEnabled(isDataValid());
            // hideSearchMode is queued on the main thread's handler, so it runs after this result
            // callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideSearchMode();
                }
            });
        }

        // Results from other requests, such as request code 100 from onWhenClick, go to the base
        // class.
        if (requestCode != REQUEST_CODE_ADD_BILLER) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected List<BankAccount> getFromAccounts() {
        List<BankAccount> returnList = new ArrayList<>();

        BankAccountsMgr bankAccountsMgr = BankAccountsMgr.getInstance();
        for (BankAccount a : bankAccountsMgr.getAccounts()) {
            List<TransactionOptions> optionsList = a.getTransactionOptions();
            if (optionsList != null) {
                for (TransactionOptions t : optionsList) {
                    if (t.getDirection().equals("FROM")) {
                        if (t.getTransactionLabel().equals("BPAY")) {
                            returnList.add(a);
                            break;
                        }
                    }
                }
            }
        }

        return returnList;
    }

    @Override
    protected void showSearchView(boolean show) {
        super.showSearchView(show);
        // The add-biller item is shown only while the search view is shown.
        if (myAddBillerItem != null) {
            myAddBillerItem.setVisible(show);
        }
    }

    @Override
    protected SearchBillerFragment getSearchFragment() {
        //if future payment, don't init search fragment
        if (!getIntent().hasExtra("FUTURE_PAYMENT")) {
            int theme = getResources().getInteger(R.integer.payee_biller_theme);

            return SearchBillerFragment.newInstance(theme, false);
        }

        // Returns null when editing a future payment, so no search is offered.
        return null;
    }

    @Override
    protected ConfirmFragment getConfirmFragment() {
        BankAccount fromAccountSelected = getSelectedFromAccount();
        return ConfirmFragment.newInstance(myBiller, fromAccountSelected, myAmount.getAmount(),
                myDesc.getText().toString(), getScheduledPayment());
    }

    @Override
    protected ReceiptFragment getReceiptFragment(String challenge, String title, String description) {
        return ReceiptFragment.newInstance(myBiller, getSelectedFromAccount(), myAmount.getAmount(),
                myDesc.getText().toString(), challenge, description, getScheduledPayment(), title);
    }

    @Override
    public void onSearchItemClick(BPayBiller biller) {
        billerSelected = true;
        setBiller(biller);
        hideSearchMode();
        myBtnOk.setEnabled(isDataValid());
        // Changing the biller while a scheduled or recurring payment is set resets the "when"
        // choice and tells the user with a toast.
        if (getScheduledPayment().getPaymentType() != SchedulePayment.PaymentType.PAY_NOW) {
            resetWhenView();
            Toast.makeText(this, getString(R.string.when_reset), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onUserInit() {
        super.onUserInit();
        // All field setup below is skipped when no from-account qualifies.
        if (getFromAccountCount() > 0) {
            //only show add biller option if there is an account available for selection
            invalidateOptionsMenu();

            ValidationRule descriptionValidationRule = DataCacheMgr.getInstance().getValidationRule("transactionBpayDescription");
            // The description field is hidden when hasDescField rejects its rule.
            myDesc.setVisibility(hasDescField(descriptionValidationRule)?View.VISIBLE:View.GONE);
            UIUtils.setTextWatcher(myDesc, descriptionValidationRule, myBtnOk, this);

            ValidationRule refRule = DataCacheMgr.getInstance().getValidationRule("bpayCustomerReference");
            UIUtils.setTextWatcher(myRefNum, refRule, myBtnOk, this);
            // This second watcher copies the typed reference into myBiller, so the biller passed
            // to the confirm and receipt fragments carries the current CRN.
            myRefNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (myBiller != null) {
                        myBiller.setCRN(myRefNum.getText().toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The amount watcher takes no validation rule, unlike the two text fields.
            UIUtils.setTextWatcher(myAmount, myBtnOk, this);

            // Prefilling happens after the watchers are attached, so the prefilled values pass
            // through them as text changes.
            if (getIntent().hasExtra("FUTURE_PAYMENT")) {
                showFuturePayment((ScheduledPayment) getIntent().getParcelableExtra("FUTURE_PAYMENT"));
            }
        }
    }

    @Override
    void onWhenClick() {
        Intent i = new Intent(this, SchedulePaymentActivity.class);
        SchedulePayment schedulePayment = getScheduledPayment();
        i.putExtra("SCHEDULE_PAYMENT", schedulePayment);
        i.putExtra("CAN_PAY_ONCE", schedulePayment.getPaymentId() == -1); //check if editing future payment
        if(myBiller != null) {
            i.putExtra("CAN_OVER_WRITE_CRN", myBiller.canSaveCrn());
        }
        // Request code 100 is not handled here, so its result reaches the base class through
        // onActivityResult.
        startActivityForResult(i, 100);
    }

    /**
     * Sets the selected biller
     *
     * @param biller - selected biller
     */
    private void setBiller(BPayBiller biller) {
        myBiller = biller;

        // An empty nickname hides its label instead of showing a blank line.
        myLblBillerNickname.setVisibility(android.text.TextUtils.isEmpty(biller.getNickname())?View.GONE:View.VISIBLE);
        myLblBillerNickname.setText(StringUtils.getStringNotNull(biller.getNickname()));
        myLblBiller.setText(StringUtils.getStringNotNull(biller.getBillerName()));
        myBillerCode.setText(StringUtils.getStringNotNull(biller.getBillerCode()));

        myRefNum.setText(StringUtils.getStringNotNull(biller.getCRN()));
        // The reference field is editable only when the biller allows its CRN to be overwritten.
        myRefNum.setEnabled(biller.isCanOverwriteCrn());
        myAmount.setFocusable(true);

        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus goes to the first empty field: the reference when the biller has no CRN, otherwise
        // the amount if it is empty. The keyboard is forced visible. When both are filled, focus
        // is left unchanged.
        if (TextUtils.isEmpty(biller.getCRN())) {
            myRefNum.requestTxbFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (TextUtils.isEmpty(myAmount.getText())) {
            myAmount.requestTxbFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Send BPay transfer
     */
    protected void sendTransfer(final String replyId, final Map<String, String> challengeParams) {
        showProgress(true);
        // The handler hides the progress indicator on any error before the base handling runs.
        final ErrorHandler errorHandler = new ErrorHandler("createTransactionBpay") {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PayBillsPub.this.showProgress(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Only code "4406" is remapped, for example to "4406_log"; every other code passes
                // through unchanged.
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }

                return errorCode;
            }

            @Override
            public void onTimeOutClick() {
                PayBillsPub.this.sendTransfer(replyId, challengeParams);
            }

            @Override
            public void onTryAgainPositiveClick() {
                PayBillsPub.this.sendTransfer(replyId, challengeParams);
            }

            @Override
            public void onTryAgainNegativeClick() {
                // Declining the retry closes the payment screen.
                PayBillsPub.this.finish();
            }

            @Override
            public Activity getActivity() {
                return PayBillsPub.this;
            }
        };

        try {
            BankAccount fromAccount = getSelectedFromAccount();
            long amount = myAmount.getAmount();
            String description = myDesc.getText().toString();
            String customerRef = myRefNum.getText().toString();
            getScheduledPayment();

            TransfersAPIMgr.sendBPayPayment(
                    fromAccount.getAccountNum(),
                    myBiller.getBillerCode(),
                    customerRef,
                    amount,
                    description,
                    myBiller.getNickname(),
                    replyId,
                    getScheduledPayment(),
                    new Response.Listener<TransferResponse>() {
                        @Override
                        public void onResponse(TransferResponse response) {
                            // A successful response is checked by validateResponse using the same
                            // error handler.
                            validateResponse(response, errorHandler);
                        }
                    },
                    errorHandler, challengeParams);

        } catch (UnsupportedEncodingException e) {
            // When the request cannot be encoded, a dialog showing the error_code_4018 text is
            // displayed instead.
            errorHandler.showDoNothingDialog(getString(R.string.error_code_4018));
        }
    }

    @Override
    protected String getSearchQueryHint() {
        return getString(R.string.bpay_address_book_search_hint);
    }

    @Override
    protected boolean isItemSelected() {
        return billerSelected;
    }

    @Override
    public boolean isDataValid() {
        if (getFromAccountCount() == 0) {
            return false;
        }

        ValidationRule refRule = DataCacheMgr.getInstance().getValidationRule("bpayCustomerReference");
        int refLen = myRefNum.getText().length();
        boolean refValid = true;
        if (refRule != null && (refLen < refRule.getInfo().getMinLength())) {
            refValid = false;
        }

        ValidationRule descRule = DataCacheMgr.getInstance().getValidationRule("transactionBpayDescription");
        boolean descriptionValid = isDescValid(myDesc, descRule);

        return (myBiller != null
                && refValid
                && descriptionValid
                && (myAmount.getAmount() > 0));
    }

    private void setPayment(ScheduledPayment schedulePayment) {

    }

    /**
     * Builds a biller from the scheduled payment's fields, shows it through setBiller, then
     * disables the biller labels.
     */
    private void showFuturePayment(ScheduledPayment payment) {
        myAmount.setAmount(payment.getAmount());
        myDesc.setText(payment.getDesc());
        BPayBiller bPayBiller = new BPayBiller();
        bPayBiller.setBillerCode(payment.getBillerCode());
        bPayBiller.setBillerName(payment.getBillerName());
        bPayBiller.setCRN(payment.getCRN());
        bPayBiller.setCanSaveCrn(payment.canSaveCrn());
        bPayBiller.setNickName(payment.getBillerNickname());
        setBiller(bPayBiller);
        myLblBillerNickname.setEnabled(false);
        myLblBiller.setEnabled(false);
        myBillerCode.setEnabled(false);
    }
}
