/*
 * Lets the user either register a new PayID or edit an existing one, depending on whether the
 * launching intent carries a PayID extra. onCreate picks the mode, sets up the views, loads a
 * starting contact, account and status, copies them into the PayID and the selectors, and in add
 * mode asks the server whether the contact value is free. Each selector opens a shared choice
 * screen whose result comes back through onActivityResult, updates the matching field and rechecks
 * whether OK may be enabled. OK copies the choices into the PayID and sends it; in add mode this
 * happens only after the terms screen returns OK. A challenge reply opens a challenge screen, and
 * its encrypted answer is sent with the same PayID.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.PayIDMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.PayID;
import com.drabevex.bancapp.android.mappings.PayIDAccount;
import com.drabevex.bancapp.android.mappings.PayIDAddUpdateResponse;
import com.drabevex.bancapp.android.mappings.PayIDContact;
import com.drabevex.bancapp.android.pojo.PayIDStatus;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.views.TitleSelectorView;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.IntentFactory;

import java.util.HashMap;
import java.util.Map;

public class PayIDDetailsActivity extends AuthCheckerActivity implements View.OnClickListener{

    /**
     * Only whether this extra is present matters for the mode: its presence alone makes the screen
     * an edit of an existing PayID.
     */
    public static final String INTENT_EXTRA_PAY_ID = "payID";
    /**
     * Read only in add mode, as a BankAccount, and used only when the manager reports its account
     * number as available.
     */
    public static final String INTENT_EXTRA_SELECTED_ACCOUNT = "selectedAccount";
    /**
     * These five codes tell apart the sub-screens whose results arrive in onActivityResult, so
     * each must stay distinct.
     */
    private static final int REQUEST_CODE_CONTACT_SELECTION = 101;
    private static final int REQUEST_CODE_ACCOUNT_SELECTION = 102;
    private static final int REQUEST_CODE_STATUS_SELECTION = 103;
    private static final int REQUEST_CODE_PAY_ID_T_AND_C = 104;
    private static final int REQUEST_CODE_ADD_PAY_ID_CHALLENGE = 105;

    @BindView(R.id.payIDDetailsInformationTV)
    TextView informationTV;
    @BindView(R.id.payIDDetailsPayIDTSV)
    TitleSelectorView payIDSelector;
    @BindView(R.id.payIDDetailsAccountTSV)
    TitleSelectorView accountSelector;
    @BindView(R.id.payIDDetailsNameTSV)
    TitleSelectorView payIDNameSelector;
    @BindView(R.id.payIDDetailsStatusTSV)
    TitleSelectorView statusSelector;
    @BindView(R.id.cancelBTN)
    Button cancelBtn;
    @BindView(R.id.okBTN)
    Button okBTN;
    /**
     * True when editing a PayID passed in the intent, false when creating a new one.
     */
    private boolean update;
    private PayIDMgr payIDMgr;
    private PayID payID;
    private PayIDAccount selectedAccount;
    private PayIDContact selectedContact;
    private PayIDStatus selectedStatus;
    /**
     * Starts true so that add mode runs the availability check. It becomes false when the contact
     * value is taken, when there are no contacts or accounts, or when the check times out or its
     * retry is declined. In add mode isValid refuses while it is false.
     */
    private boolean isPayIDValid = true;
    /**
     * Holds the most recently shown dialog, and showProgress(false) dismisses only this one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_pay_id_details);
        ButterKnife.bind(this);
        // Kept if already set. onUserInit uses the same lazy lookup, so whichever runs first
        // creates the reference.
        if(payIDMgr == null) {
            payIDMgr = PayIDMgr.getInstance();
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        update = getIntent().hasExtra(INTENT_EXTRA_PAY_ID);
        // setUpLayout must run before loadData, because setUpLayout hides the information text in
        // update mode and loadData may then show it again with the lock warning; in the other
        // order the warning would be hidden.
        setUpLayout();
        loadData();
        // In add mode the new PayID is still empty, so it is filled from the default contact and
        // account that loadData chose. In update mode the PayID from the intent already holds its
        // values.
        if(!update) {
            payID = updatePayIDByUI(payID);
        }
        updateUIByPayID(payID);
        // In update mode OK is enabled only when isValid sees a change against the loaded PayID.
        if(update) {
            enableSave(isValid());
        } else if(isPayIDValid){
            checkPayIDAvailability(selectedContact.getContactType(), selectedContact.getValue(), new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // A true reply means the value is free: OK then follows isValid. A false reply
                    // disables OK and tells the user.
                    if(response) {
                        PayIDDetailsActivity.this.isPayIDValid = true;
                        PayIDDetailsActivity.this.enableSave(PayIDDetailsActivity.this.isValid());
                    } else {
                        PayIDDetailsActivity.this.isPayIDValid = false;
                        PayIDDetailsActivity.this.enableSave(false);
                        DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        String dialogTitle = getString(R.string.dialog_title_pay_id);
                        String dialogMessage = getString(R.string.dialog_message_pay_id_available);
                        DialogFactory.createDialogAndShow(PayIDDetailsActivity.this, dialogTitle, dialogMessage, getString(R.string.ok), onOkClick, "", null);
                    }
                }
            });
        }
    }

    @Override
    protected void onUserInit() {
        if(payIDMgr == null) {
            payIDMgr = PayIDMgr.getInstance();
        }
        payIDMgr.loadUserContacts(null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent value) {
        // Each case acts only on RESULT_OK, so a cancelled sub-screen leaves the current choices
        // unchanged. Unknown request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_CONTACT_SELECTION:
                if (Activity.RESULT_OK == resultCode) {
                    selectedContact = value.getParcelableExtra("selectedChoice");
                    payIDSelector.setContentText(selectedContact.getValue());
                    // A new contact value needs a fresh availability check. OK keeps its previous
                    // state until the reply arrives.
                    checkPayIDAvailability(selectedContact.getContactType(), selectedContact.getValue(), new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            if(response) {
                                PayIDDetailsActivity.this.isPayIDValid = true;
                                PayIDDetailsActivity.this.enableSave(PayIDDetailsActivity.this.isValid());
                            } else {
                                PayIDDetailsActivity.this.isPayIDValid = false;
                                PayIDDetailsActivity.this.enableSave(false);
                                DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                String dialogTitle = getString(R.string.dialog_title_pay_id);
                                String dialogMessage = getString(R.string.dialog_message_pay_id_available);
                                DialogFactory.createDialogAndShow(PayIDDetailsActivity.this, dialogTitle, dialogMessage, getString(R.string.ok), onOkClick, "", null);
                            }
                        }
                    });
                }
                break;
            case REQUEST_CODE_ACCOUNT_SELECTION:
                if (Activity.RESULT_OK == resultCode) {
                    selectedAccount = value.getParcelableExtra("selectedChoice");
                    accountSelector.setContentText(selectedAccount.getAccountTitle());
                    // The name selector is not clickable and always shows the short name of the
                    // chosen account, so it is refreshed here.
                    payIDNameSelector.setContentText(selectedAccount.getShortName());
                    enableSave(isValid());
                }
                break;
            case REQUEST_CODE_STATUS_SELECTION:
                if (Activity.RESULT_OK == resultCode) {
                    // The status comes back as a Serializable, while contacts and accounts come
                    // back as Parcelables.
                    selectedStatus = (PayIDStatus) value.getSerializableExtra("selectedChoice");
                    statusSelector.setContentText(selectedStatus.getLabel(this, false));
                    enableSave(isValid());
                }
                break;
            case REQUEST_CODE_PAY_ID_T_AND_C:
                if (Activity.RESULT_OK == resultCode) {
                    // Terms accepted: this is the first send of a new PayID, with no challenge
                    // answers.
                    savePayee(payID, null);
                }
                break;
            case REQUEST_CODE_ADD_PAY_ID_CHALLENGE:
                if (Activity.RESULT_OK == resultCode) {
                    String challengeAnswer = value.getStringExtra("RESULT");
                    String matrixName = value.getStringExtra("matrixName");
                    // The answer is encrypted and keyed by the matrix name the challenge screen
                    // returned, then the same payID is sent again.
                    String encPin = Encrypter.encryptPin(this, challengeAnswer, false);
                    Map<String, String> challengeValues = new HashMap<>();
                    challengeValues.put(matrixName, encPin);
                    savePayee(payID, challengeValues);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, value);
        }
    }

    @Override
    public void onClick(View view) {
        // The name selector never gets this listener, so it has no case here.
        switch (view.getId()){
            case R.id.payIDDetailsPayIDTSV:
                onPayIDSelectorClick();
                break;
            case R.id.payIDDetailsAccountTSV:
                onAccountSelectorClick();
                break;
            case R.id.payIDDetailsStatusTSV:
                onStatusSelectorClick();
                break;
            case R.id.cancelBTN:
                finish();
                break;
            case R.id.okBTN:
                onOkButtonClick();
                break;
        }
    }

    /**
     * The status selector appears only in update mode and the information text only in add mode.
     * The PayID selector can be changed only when adding, and its title differs by mode. The name
     * selector is always disabled.
     */
    private void setUpLayout(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(update ? R.string.pay_id_details_update_title : R.string.pay_id_details_add_new_title);
        statusSelector.setVisibility(update ? View.VISIBLE : View.GONE);
        informationTV.setVisibility(!update ? View.VISIBLE : View.GONE);
        setSelectorEnable(false, payIDNameSelector);
        payIDSelector.setOnClickListener(this);
        accountSelector.setOnClickListener(this);
        statusSelector.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBTN.setOnClickListener(this);
        payIDSelector.setTitleText(update ? R.string.npp_alias : R.string.contact);
        setSelectorEnable(!update, payIDSelector);
    }

    /**
     * Fills payID and the selected fields for the current mode. In add mode it returns early,
     * leaving selections null and OK disabled, when there are no contacts or no accounts.
     */
    private void loadData() {
        if(update) {
            payID = getIntent().getParcelableExtra(INTENT_EXTRA_PAY_ID);
            if(payID == null) {
                return;
            }
            // A locked or non-editable PayID shows a warning and disables all four selectors, so
            // nothing can be changed.
            if(PayIDStatus.LOCKED.equals(payID.getPayIdStatusEnum()) || !payID.isEditable()) {
                informationTV.setText(getTag("NppAliasLocked", R.string.npp_pay_id_lock_warning_text));
                informationTV.setVisibility(View.VISIBLE);
                setSelectorEnable(false, payIDSelector);
                setSelectorEnable(false, accountSelector);
                setSelectorEnable(false, statusSelector);
                setSelectorEnable(false, payIDNameSelector);
            }
            // Contact and account are looked up by the PayID value and the display account number;
            // either may come back null if nothing matches.
            selectedContact = payIDMgr.getContact(payID.getPayIdValue());
            selectedAccount = payIDMgr.getAccount(payID.getDisplayAccountNumber());
            selectedStatus = payID.getPayIdStatusEnum();
            if(selectedAccount != null) {
                // Replaces the stored account number with the matched account's number, found
                // through the display number.
                payID.setAccountNumber(selectedAccount.getAccountNumber());
            }
        } else {
            payID = new PayID();
            informationTV.setText(getTag("NppAliasPhoneEmail", R.string.npp_pay_id_info_text));
            // INVISIBLE rather than GONE keeps the selectors' space in the layout while hiding
            // them.
            if(payIDMgr.getUserContacts().isEmpty()) {
                informationTV.setText(getTag("NppPayIDNoContacts", R.string.npp_pay_id_no_contacts));
                setVisibilityAll(false);
                isPayIDValid = false;
                enableSave(false);
                return;
            }
            selectedContact = payIDMgr.getUserContacts().get(0);
            if(payIDMgr.getBankAccounts().isEmpty()) {
                informationTV.setText(getTag("NppPayIDNoAccounts", R.string.npp_pay_id_no_accounts));
                setVisibilityAll(false);
                isPayIDValid = false;
                enableSave(false);
                return;
            } else {
                BankAccount nominatedAccount = getIntent().getParcelableExtra(INTENT_EXTRA_SELECTED_ACCOUNT);
                // Example: if the nominated account is absent or not reported as available, the
                // first account in the list is used instead.
                if(nominatedAccount != null && payIDMgr.isAccountAvailable(nominatedAccount.getAccountNum())) {
                    selectedAccount = payIDMgr.getAccount(nominatedAccount.getAccountNum());
                } else {
                    selectedAccount = payIDMgr.getBankAccounts().get(0);
                }
            }
        }
    }

    /**
     * A null PayID (update extra present but empty) leaves the selectors as laid out.
     */
    private void updateUIByPayID(PayID payID) {
        if(payID == null) {
            return;
        }
        payIDSelector.setContentText(payID.getPayIdValue());
        accountSelector.setContentText(payID.getAccountTitle());
        statusSelector.setContentText(payID.getPayIdStatusString(this));
        payIDNameSelector.setContentText(payID.getShortName());
    }

    /**
     * Copies each non-null selection onto the PayID and returns the same object, creating one if
     * null. Fields with no selection keep their earlier values, and the status is only written
     * once one is chosen.
     */
    private PayID updatePayIDByUI(PayID payID) {
        if(payID == null) {
            payID = new PayID();
        }
        if(selectedContact != null) {
            payID.setPayIdValue(selectedContact.getValue());
            payID.setPayIdType(selectedContact.getContactType());
        }
        if(selectedAccount != null) {
            payID.setDisplayAccountName(selectedAccount.getAccountName());
            payID.setAccountNumber(selectedAccount.getAccountNumber());
            payID.setDisplayAccountNumber(selectedAccount.getDisplayAccountNumber());
            payID.setShortName(selectedAccount.getShortName());
            payID.setLegalName(selectedAccount.getLegalName());
            payID.setExternalReference(selectedAccount.getXref());
        }
        if(selectedStatus != null) {
            payID.setPayIdStatus(selectedStatus.getCode());
        }
        return payID;
    }

    /**
     * In update mode, true when the account's display number or the status code differs from the
     * loaded PayID; this needs payID and selectedStatus to be non-null. In add mode, true only
     * when availability is confirmed and both a contact and an account are chosen. Example: same
     * account and same status code gives false, so OK stays disabled.
     */
    private boolean isValid() {
        if(update) {
            if((selectedAccount != null && !payID.getDisplayAccountNumber().equals(selectedAccount.getDisplayAccountNumber())) || (payID.getPayIdStatus() != selectedStatus.getCode())) {
                return true;
            }
        } else {
            if(isPayIDValid && (selectedContact != null && selectedAccount != null)) {
                return true;
            }
        }
        return false;
    }

    private void onPayIDSelectorClick() {
        // The getter name tells the shared selector screen which method gives each item's label.
        IntentFactory.startCommonSelectorActivityForResult(this, REQUEST_CODE_CONTACT_SELECTION, getString(R.string.contact_selector_title), getString(R.string.npp_pay_id_contact_selector_sub_header), payIDMgr.getUserContacts(), selectedContact, PayIDContact.class, "getValue", null);
    }

    private void onAccountSelectorClick() {
        IntentFactory.startCommonSelectorActivityForResult(this, REQUEST_CODE_ACCOUNT_SELECTION, getString(R.string.account_selector_title), getString(R.string.npp_pay_id_account_selector_sub_header), payIDMgr.getBankAccounts(), selectedAccount, PayIDAccount.class, "getAccountTitle", null);
    }

    private void onStatusSelectorClick() {
        // Only the statuses the manager allows from the current status code are offered, and
        // labels are built with getLabel(this, true).
        IntentFactory.startCommonSelectorActivityForResult(this, REQUEST_CODE_STATUS_SELECTION, getString(R.string.status_selector_title), getString(R.string.npp_pay_id_status_selector_sub_header), payIDMgr.getAvailablePayIDStatuses(payID.getPayIdStatus()), selectedStatus, PayIDStatus.class, "getLabel", new Object[]{this, true});
    }

    private void onOkButtonClick() {
        // The PayID is synced from the selections first, so the request always carries the latest
        // choices.
        payID = updatePayIDByUI(payID);
        if(update) {
            savePayee(payID, null);
        } else {
            // Either the configured link or the built-in path is appended to base_url after a
            // slash. Example: a configured "a/tnc" gives base_url + "/a/tnc".
            String tnCUrl = DataCacheMgr.getInstance().getConfiguration().getFeatures().getNpp().getManageAliasTncLink();
            if(StringUtils.isEmpty(tnCUrl)) {
                tnCUrl = getString(R.string.base_url) + "/" + getString(R.string.npp_pay_id_t_and_c_url);
            } else {
                tnCUrl = getString(R.string.base_url) + "/" + tnCUrl;
            }
            IntentFactory.startTermsAndConditionsActivityForResult(this, REQUEST_CODE_PAY_ID_T_AND_C, tnCUrl);
        }
    }

    /**
     * Sends an add or update request with optional challenge answers, showing progress until a
     * reply or an error arrives.
     */
    private void savePayee(PayID payID, Map<String, String> challengeResponses) {
        showProgress(true);
        final ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showProgress(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Code 4406 is turned into "4406_log" before the handler uses it; every other code
                // passes through unchanged.
                return errorCode.equals("4406") ? errorCode + "_log" : errorCode;
            }

            @Override
            public void onTimeOutClick() {
                // Timeout and the positive try-again choice restart from onOkButtonClick. In add
                // mode that reopens the terms screen, and the request is resent without challenge
                // answers.
                onOkButtonClick();
            }

            @Override
            public void onTryAgainPositiveClick() {
                onOkButtonClick();
            }

            @Override
            public void onTryAgainNegativeClick() {
            }

            @Override
            public Activity getActivity() {
                return PayIDDetailsActivity.this;
            }
        };
        Response.Listener<PayIDAddUpdateResponse> responseListener = new Response.Listener<PayIDAddUpdateResponse>() {
            @Override
            public void onResponse(PayIDAddUpdateResponse response) {
                showProgress(false);
                validateResponse(response, errorHandler);
            }
        };
        if(update) {
            // The analytics label tells update failures apart from add failures.
            errorHandler.setGoogleAnalyticsEventLabel("updatePayID");
            TransfersAPIMgr.updatePayID(payID, responseListener, errorHandler, challengeResponses);
        } else {
            errorHandler.setGoogleAnalyticsEventLabel("addPayID");
            TransfersAPIMgr.addPayID(payID, responseListener, errorHandler, challengeResponses);
        }
    }

    /**
     * Status 2000 closes the screen, and 3008 or 3000 opens the challenge screen. Any other status
     * leaves the screen open, with the progress dialog already dismissed.
     */
    private void validateResponse(PayIDAddUpdateResponse response, ErrorHandler errorHandler) {
        if(response.getStatus() == 2000) {
            finish();
        } else if(response.getStatus() == 3008 ||
                response.getStatus() == 3000) {
            challengeReceived(response.getChallenge());
        }
    }

    private void challengeReceived(Challenge mChallenge) {
        Intent intent = new Intent(this, ChallengesActivity.class);
        intent.putExtra("Challenge", mChallenge);
        // For email or phone verification, the chosen contact is also sent to the challenge
        // screen.
        if("emailVerification".equals(mChallenge.getChallengeType()) ||
        "phoneVerification".equals(mChallenge.getChallengeType())) {
            intent.putExtra("contact", selectedContact);
        }
        startActivityForResult(intent, REQUEST_CODE_ADD_PAY_ID_CHALLENGE);
    }

    /**
     * Here payID is the contact value string and hides the field of the same name. The wrapper
     * dismisses progress before passing on the reply. A timeout or a declined retry marks the
     * value invalid and disables OK, while a retry runs the same check again with the same
     * arguments.
     */
    private void checkPayIDAvailability(final int type, final String payID, final Response.Listener<Boolean> listener) {
        showProgress(true);
        Response.Listener<Boolean> responseListener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                showProgress(false);
                listener.onResponse(response);
            }
        };
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showProgress(false);
            }

            @Override
            public void onTimeOutClick() {
                isPayIDValid = false;
                enableSave(false);
            }

            @Override
            public void onTryAgainPositiveClick() {
                checkPayIDAvailability(type, payID, listener);
            }

            @Override
            public void onTryAgainNegativeClick() {
                isPayIDValid = false;
                enableSave(false);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                return null;
            }

            @Override
            public Activity getActivity() {
                return PayIDDetailsActivity.this;
            }
        };
        payIDMgr.checkPayIDAvailability(type, payID, responseListener, errorHandler);
    }

    private void enableSave(boolean b) {
        okBTN.setEnabled(b);
    }

    private void setSelectorEnable(boolean isEnable, TitleSelectorView selector) {
        // A disabled selector also hides its icon, so it does not look tappable.
        selector.setEnabled(isEnable);
        selector.setIconVisible(isEnable);
    }

    private void setVisibilityAll(boolean isVisible) {
        if(isVisible) {
            payIDSelector.setVisibility(View.VISIBLE);
            accountSelector.setVisibility(View.VISIBLE);
            statusSelector.setVisibility(View.VISIBLE);
            payIDNameSelector.setVisibility(View.VISIBLE);
        } else {
            payIDSelector.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
            statusSelector.setVisibility(View.INVISIBLE);
            payIDNameSelector.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress(boolean isShown) {
        // Once the activity is finishing, no dialog is shown or dismissed.
        if(isFinishing()) {
            return;
        }
        if(isShown) {
            // Each call shows a new dialog and replaces the stored reference.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.spinner_processing), true);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
