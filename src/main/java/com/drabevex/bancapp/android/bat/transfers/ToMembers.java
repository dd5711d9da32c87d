package com.drabevex.bancapp.android.bat.transfers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.ConfirmFragment;
import com.drabevex.bancapp.android.ui.ReceiptFragment;
import com.drabevex.bancapp.android.ui.searches.AbstractSearchFragment;
import com.drabevex.bancapp.android.ui.searches.SearchPayeeFragment;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Transfer to another member of the bank, picked from the member list. The payment is made at
 * once (the member transfer takes no schedule). Nothing in the app opens this screen: the
 * transfers tiles never include it.
 */
public class ToMembers extends AbstractTransferActivity implements TextValidator,
        AbstractSearchFragment.OnSearchItemInteraction<Member> {

    @BindView(R.id.selectedPayee_lblNickname)
    TextView myLblNickname;

    @BindView(R.id.selectedPayee_lblName)
    TextView myLblName;

    @BindView(R.id.selectedPayee_lblDetails)
    TextView myLblDetails;

    @BindView(R.id.toMembers_txbAmount)
    DollarTitleEditText myAmount;

    @BindView(R.id.toMembers_txbDescription)
    TitleEditText myDesc;

    private Member myMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);

        setContentView(R.layout.to_members);
        BancappApplication app = (BancappApplication) getApplication();
        app.logFirebaseScreen(this, "Banking > tx members");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getStringArray(R.array.transfer_to)[1]);
        // Member transfers are always made now.
        myWhen.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myMember == null) {
            showSearchMode();
        } else {
            hideSearchMode();
        }
    }

    @Override
    protected List<BankAccount> getFromAccounts() {
        List<BankAccount> returnList = new ArrayList<>();
        // Transfers within the bank use the "EFT_SAME_FI" option.
        for (BankAccount a : BankAccountsMgr.getInstance().getAccounts()) {
            List<TransactionOptions> optionsList = a.getTransactionOptions();
            if (optionsList != null) {
                for (TransactionOptions t : optionsList) {
                    if ("FROM".equals(t.getDirection()) && "EFT_SAME_FI".equals(t.getTransactionLabel())) {
                        returnList.add(a);
                        break;
                    }
                }
            }
        }
        return returnList;
    }

    @Override
    protected AbstractSearchFragment getSearchFragment() {
        int theme = getResources().getInteger(R.integer.payee_biller_theme);
        return SearchPayeeFragment.newInstance(theme, false, false);
    }

    @Override
    protected ConfirmFragment getConfirmFragment() {
        return ConfirmFragment.newInstance(myMember, getSelectedFromAccount(), myAmount.getAmount(),
                myDesc.getText().toString(), "", getScheduledPayment(), true, false);
    }

    @Override
    protected ReceiptFragment getReceiptFragment(String receipt, String title, String timestamp) {
        return ReceiptFragment.newInstance(myMember, getSelectedFromAccount(), myAmount.getAmount(),
                myDesc.getText().toString(), "", receipt, timestamp, getScheduledPayment(), title, true);
    }

    @Override
    public void onSearchItemClick(Member member) {
        myMember = member;
        myLblNickname.setText(StringUtils.getStringNotNull(member.getNickname()));
        myLblNickname.setVisibility(TextUtils.isEmpty(member.getNickname()) ? View.GONE : View.VISIBLE);
        myLblName.setText(StringUtils.getStringNotNull(member.getName()));
        myLblDetails.setText(getString(R.string.account) + ": " + member.getAccountNumber());
        hideSearchMode();
        myBtnOk.setEnabled(isDataValid());
    }

    @Override
    protected void onUserInit() {
        super.onUserInit();
        if (getFromAccountCount() > 0) {
            ValidationRule descRule = DataCacheMgr.getInstance().getValidationRule("transactionPayAnyoneInternalDescription");
            myDesc.setVisibility(hasDescField(descRule) ? View.VISIBLE : View.GONE);
            UIUtils.setTextWatcher(myDesc, descRule, myBtnOk, this);
            UIUtils.setTextWatcher(myAmount, myBtnOk, this);
        }
    }

    @Override
    protected void sendTransfer(final String replayId, final Map<String, String> challengeParams) {
        showProgress(true);
        final ErrorHandler errorHandler = new ErrorHandler("createTransactionPayAnyone") {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToMembers.this.showProgress(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                return Utils.convert4406LogError(errorCode);
            }

            @Override
            public void onTimeOutClick() {
                ToMembers.this.sendTransfer(replayId, challengeParams);
            }

            @Override
            public void onTryAgainPositiveClick() {
                ToMembers.this.sendTransfer(replayId, challengeParams);
            }

            @Override
            public void onTryAgainNegativeClick() {
                ToMembers.this.finish();
            }

            @Override
            public Activity getActivity() {
                return ToMembers.this;
            }
        };

        try {
            TransfersAPIMgr.sendTransferMember(getSelectedFromAccount().getAccountNum(), myMember.getAccountNumber(),
                    myMember.getName(), myAmount.getAmount(), myDesc.getText().toString(), replayId,
                    new Response.Listener<TransferResponse>() {
                        @Override
                        public void onResponse(TransferResponse response) {
                            validateResponse(response, errorHandler);
                        }
                    }, errorHandler, challengeParams);
        } catch (UnsupportedEncodingException e) {
            errorHandler.showDoNothingDialog(getString(R.string.error_code_4018));
        }
    }

    @Override
    protected String getSearchQueryHint() {
        return getString(R.string.payee_address_book_search_hint);
    }

    @Override
    protected boolean isItemSelected() {
        return myMember != null;
    }

    @Override
    public boolean isDataValid() {
        return getFromAccountCount() > 0 && myMember != null && myAmount.getAmount() > 0
                && isDescValid(myDesc, DataCacheMgr.getInstance().getValidationRule("transactionPayAnyoneInternalDescription"));
    }
}
