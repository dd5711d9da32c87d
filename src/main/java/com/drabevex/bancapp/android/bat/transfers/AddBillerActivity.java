/*
 * Runs a screen for adding a new BPay biller or editing an existing one, in two stages. While the
 * OK button reads "validate", pressing it sends the biller code to APIMgr.queryBillerCode. A
 * status of 2000 stores the lookup result, unlocks the other fields and relabels the button OK.
 * Pressing OK builds a biller with getBiller. It either sends it to TransfersAPIMgr, answering a
 * 3008 challenge through ChallengesActivity and resending, or returns it to the caller unsaved
 * when the save switch is off. Any edit to the code sends the screen back to the "validate" stage,
 * and the button label is the state that onSaveClick and isDataValid both read.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This activity displays the add and edit biller screen.
 */

public class AddBillerActivity extends AuthCheckerActivity implements CompoundButton.OnCheckedChangeListener, TextValidator {

    /**
     * The biller extra is read in edit mode and is also the key under which every successful
     * result hands a biller back to the caller.
     */
    public static final String INTENT_EXTRA_BILLER = "BILLER";
    /**
     * Read only in add mode; when it is false or absent, the save switch is hidden.
     */
    public static final String INTENT_EXTRA_CAN_SAVE = "CAN_SAVE";
    public static final String INTENT_EXTRA_IS_EDITING = "IS_EDITING";
    /**
     * Shared by the lookup and save requests; it is dismissed in their success and error callbacks
     * and in onPause.
     */
    private ProgressDialog myProgressDialog;
    private static final String PROGRESS_DIALOG_TEXT = "Please wait, authenticating...";
    /**
     * Request code for the challenge screen; onActivityResult matches it to resume an interrupted
     * save.
     */
    private static final int REQUEST_CODE_ADD_BILLER = 102;

    @BindView(R.id.addBiller_dtet_code)
    TitleEditText myntetBillercode;
    @BindView(R.id.addBiller_dtet_refNo)
    TitleEditText myntetRefNo;
    @BindView(R.id.addBiller_dtet_nick_name)
    TitleEditText mytetNickName;
    @BindView(R.id.addBiller_dtet_desc)
    TitleEditText mytetDesc;
    @BindView(R.id.btmBtns_btnOk)
    Button myBtnEnter;
    @BindView(R.id.btmBtns_btnCancel)
    Button myBtnCancel;
    @BindView(R.id.addBiller_vgFields)
    ViewGroup myVgFields;
    @BindView(R.id.addBiller_lblBillerDetails)
    TextView myLblBillerDetails;
    @BindView(R.id.switchBiller)
    Switch myswitchBiller;

    /**
     * Set only by a lookup that returns status 2000, and null until then. getBiller copies name
     * and CRN flags from it, and isRefNoValid uses its CRN flag.
     */
    private BPayBiller myBillerInfo;
    /**
     * Holds the intent's biller in edit mode. onSaveClick sets it again before saving, so
     * onActivityResult can resubmit the same object after a challenge.
     */
    private BPayBiller myBiller;

    private boolean myIsEditing;
    /**
     * Changed only by onCheckedChanged. When the switch is hidden no change arrives, so the value
     * stays true and the biller goes through the API.
     */
    private boolean myIsSaving = true; //indicates is biller is to be /has saved in address book


    /**
     * Leaves with RESULT_CANCELED and sends no request.
     */
    @OnClick(R.id.btmBtns_btnCancel) void onCancelClick(){
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The button label decides the action: "validate" runs the code lookup, and any other label
     * saves or returns the biller.
     */
    @OnClick(R.id.btmBtns_btnOk) void onSaveClick() {
        if(myBtnEnter.getText().equals(getString(R.string.validate))){
            validateBillerCode();
        }
        else {
            ((BancappApplication)getApplication()).logFirebaseScreen(this, "Banking > Add biller");

            myBiller = getBiller();
            if (myIsSaving) { //only cal API if we need to save biller
                saveBiller(myBiller, null);
            } else { //just go back
                Intent returnIntent = new Intent();

                // On the unsaved path both CRN flags are forced true, whatever the lookup
                // reported.
                myBiller.setCanOverwriteCrn(true);
                myBiller.setCanSaveCrn(true);
                // The biller name shown in the details label wins over the typed nickname; the
                // nickname is used only while that label is empty.
                String nickname = !TextUtils.isEmpty(myLblBillerDetails.getText()) ? myLblBillerDetails.getText().toString() : mytetNickName.getText().toString();
                myBiller.setNickName(nickname);

                returnIntent.putExtra(INTENT_EXTRA_BILLER, myBiller);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }


    /**
     * The screen opens with the button disabled and labelled "validate". Edit mode fills the
     * fields from the passed biller and goes straight to the OK stage without a lookup.
     */
    public void onCreate(Bundle savedInstanceState) {

        setDrawerShown(false);
        super.onCreate(savedInstanceState);

        setSettingsRequired(false);
        setContentView(R.layout.activity_bpay_addbiller);
        // Binding must come after setContentView and before any bound view is touched, since those
        // fields are null until then.
        ButterKnife.bind(this);

        myswitchBiller.setOnCheckedChangeListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        myBtnEnter.setEnabled(false);
        myBtnEnter.setText(getString(R.string.validate));
        myBtnCancel.setVisibility(View.GONE);
        myIsEditing = getIntent().getBooleanExtra(INTENT_EXTRA_IS_EDITING, false);

        if (myIsEditing) { //edit mode
            actionBar.setTitle(R.string.bpay_address_book_title_edit_biller);
            myswitchBiller.setVisibility(View.GONE); //always saved, regardless of how this activity was opened
            // Edit mode requires the biller extra; without it the getters below throw
            // NullPointerException.
            myBiller = getIntent().getParcelableExtra(INTENT_EXTRA_BILLER);
            myLblBillerDetails.setText(myBiller.getBillerName());
            myntetBillercode.setText(myBiller.getBillerCode());
            myntetRefNo.setText(myBiller.getCRN());
            mytetNickName.setText(myBiller.getNickname());
            mytetDesc.setText(myBiller.getDescription());

            setFieldsEnabled(true);
            myVgFields.setVisibility(View.VISIBLE);
            // The stored biller's flag decides whether the reference can be edited. myBillerInfo
            // is still null here, so getBiller takes the CRN only while this field is enabled.
            if(myBiller.canSaveCrn()){
                myntetRefNo.setLabel(getString(R.string.add_biller_reference_no));
            }
            else{
                myntetRefNo.setLabel(getString(R.string.add_biller_reference_no_variable));
            }
            myntetRefNo.setEnabled(myBiller.canSaveCrn());
            myBtnCancel.setVisibility(View.VISIBLE);

            myBtnEnter.setText(getString(R.string.OK));
            myBtnEnter.setEnabled(isDataValid());

            myBtnEnter.setEnabled(false);

        } else { //add mode
            actionBar.setTitle(R.string.bpay_address_book_title_add_biller);
            boolean isSaved = getIntent().getBooleanExtra(INTENT_EXTRA_CAN_SAVE, false);
            if (!isSaved) { //add mode for unsaved biller
                myswitchBiller.setVisibility(View.GONE);
            }
        }
        // Set up a text watcher for the biller code; any change requires validating it again

        myntetBillercode.addTextChangedListener(new TextWatcher() {

            // The watcher is added after the edit-mode setText calls, so filling the fields does
            // not fire it. A later edit locks the other fields, hides cancel and forces a fresh
            // lookup.
            @Override
            public void onTextChanged(CharSequence textEntered, int start, int before, int count) {
                setFieldsEnabled(false);
                myBtnCancel.setVisibility(View.GONE);
                myBtnEnter.setText(getString(R.string.validate));
                // With the "validate" label, isDataValid only requires a non-empty code.
                myBtnEnter.setEnabled(isDataValid());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Closes a visible dialog when the screen leaves the foreground; the request callbacks still
     * call dismiss when they arrive.
     */
    protected void onPause() {
        super.onPause();
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * The description field is shown only when the "transactionBpayDescription" rule exists with a
     * positive maximum length. After that, the field watchers are attached.
     */
    protected void onUserInit() {
        ValidationRule descValidationRule = DataCacheMgr.getInstance().getValidationRule("transactionBpayDescription");
        boolean hasDescField = hasDescField(descValidationRule);
        mytetDesc.setVisibility(hasDescField ? View.VISIBLE : View.GONE);

        addTextWatchers();
    }

    /**
     * Each field gets its rule from DataCacheMgr along with the OK button and this activity as the
     * TextValidator, whose isDataValid reports whether the input is valid.
     */
    private void addTextWatchers() {
        // Set up a text watcher to enable OK button
        ValidationRule validationRule = DataCacheMgr.getInstance().getValidationRule("transactionBpayDescription");
        UIUtils.setTextWatcher(mytetDesc, validationRule, myBtnEnter, this);

        validationRule = DataCacheMgr.getInstance().getValidationRule("bpayBillerNickname");
        UIUtils.setTextWatcher(mytetNickName, validationRule, myBtnEnter, this);

        validationRule = DataCacheMgr.getInstance().getValidationRule("bpayBillerCode");
        UIUtils.setTextWatcher(myntetBillercode, validationRule, myBtnEnter, this);

        validationRule = DataCacheMgr.getInstance().getValidationRule("bpayCustomerReference");
        UIUtils.setTextWatcher(myntetRefNo, validationRule, myBtnEnter, this);
    }

    /**
     * The length check is inclusive and a missing rule counts as valid. For example, with min 4
     * and max 10, "1234" passes and "123" fails.
     */
    private boolean isBillerCodeValid() {
        // Get the validation info
        ValidationRule billerCodeValidationRule = DataCacheMgr.getInstance().getValidationRule("bpayBillerCode");
        if (billerCodeValidationRule == null) {
            return true;
        }
        ValidationRule.ValidationInfo validationInfo = billerCodeValidationRule.getInfo();
        return myntetBillercode.getText().length() >= validationInfo.getMinLength() &&
                myntetBillercode.getText().length() <= validationInfo.getMaxLength();
    }

    /**
     * The length check is skipped once a lookup says the biller cannot save a CRN. Before any
     * lookup, when myBillerInfo is null, the length range applies.
     */
    private boolean isRefNoValid() {
        // Get the validation info
        ValidationRule refNoValidationRule = DataCacheMgr.getInstance().getValidationRule("bpayCustomerReference");
        if (refNoValidationRule == null) {
            return true;
        }
        ValidationRule.ValidationInfo validationInfo = refNoValidationRule.getInfo();
        if(myBillerInfo != null && !myBillerInfo.canSaveCrn()){
            return true;
        }
        int length = myntetRefNo.getText().length();
        return length >= validationInfo.getMinLength() &&
                length <= validationInfo.getMaxLength();
    }

    /**
     * The same inclusive length-range check is applied to the nickname, and a missing rule passes.
     */
    private boolean isNickNameValid() {
        // Get the validation info
        ValidationRule refNoValidationRule = DataCacheMgr.getInstance().getValidationRule("bpayBillerNickname");
        if (refNoValidationRule == null) {
            return true;
        }
        ValidationRule.ValidationInfo validationInfo = refNoValidationRule.getInfo();
        return mytetNickName.getText().length() >= validationInfo.getMinLength() &&
                mytetNickName.getText().length() <= validationInfo.getMaxLength();
    }

    /**
     * Reads the rule keyed "description", which is not the "transactionBpayDescription" rule that
     * controls the field's visibility and watcher.
     */
    private boolean isDescValid() {
        ValidationRule descValidationRule = DataCacheMgr.getInstance().getValidationRule("description");
        if (descValidationRule == null){
            return true;
        }

        ValidationRule.ValidationInfo descValidationInfo = descValidationRule.getInfo();
        return mytetDesc.getText().length() >= descValidationInfo.getMinLength() &&
                mytetDesc.getText().length() <= descValidationInfo.getMaxLength();
    }

    /**
     * Edit mode changes the intent's biller in place; add mode builds a new one. Name, CRN and CRN
     * flags are copied only after a successful lookup; otherwise they keep what the biller already
     * held, except that edit mode takes the CRN from an enabled reference field. A biller that
     * cannot save a CRN gets "".
     */
    public BPayBiller getBiller() {
        BPayBiller biller;
        if (myIsEditing && myBiller != null) {
            biller = myBiller;
        } else {
            biller = new BPayBiller();
        }

        // These three values always come from the fields, overwriting the passed biller in edit
        // mode.
        biller.setNickName(mytetNickName.getText().toString());
        biller.setBillerCode(myntetBillercode.getText().toString());
        biller.setDescription(mytetDesc.getText().toString());

        if (myBillerInfo != null) {
            biller.setBillerName(myBillerInfo.getBillerName());
            biller.setCanSaveCrn(myBillerInfo.canSaveCrn());
            biller.setCanOverwriteCrn(myBillerInfo.isCanOverwriteCrn());

            if (myBillerInfo.canSaveCrn()) {
                biller.setCRN(myntetRefNo.getText().toString());
            } else {
                biller.setCRN("");
            }
        } else if (myIsEditing && myntetRefNo.isEnabled()) {
            biller.setCRN(myntetRefNo.getText().toString());
        }

        return biller;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled once the base class has processed it.
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * The switch decides whether onSaveClick calls the save API or only returns the biller to the
     * caller.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            myIsSaving = true;
        } else {
            myIsSaving = false;
        }
    }

    /**
     * Before a lookup, only a non-empty code is needed. Afterwards, the code, the reference (only
     * while its field is enabled) and the nickname must each fit their length rules.
     */
    @Override
    public boolean isDataValid() {
        if(myBtnEnter.getText().equals(getString(R.string.validate))){
            return !TextUtils.isEmpty(myntetBillercode.getText());
        }
        else{
            return isBillerCodeValid() && (!myntetRefNo.isEnabled() || isRefNoValid()) && isNickNameValid();
        }
    }

    /**
     * validate the biller code
     */
    private void validateBillerCode() {
        // The code is captured when the call starts; a retry calls this method again and reads the
        // field afresh.
        final String billerCode = myntetBillercode.getText().toString();

        // Error code 4406 is mapped to the "4406_log" key. Try-again repeats the lookup and cancel
        // closes the activity.
        final ErrorHandler errorHandler = new ErrorHandler("getBpayBillerInfo") {
            @Override
            public void onErrorResponse(VolleyError error) {
                myProgressDialog.dismiss();
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            public void onTryAgainPositiveClick() {
                // User chose to try again
                validateBillerCode();
            }

            public void onTryAgainNegativeClick() {
                // User chose to cancel - return to initial screen
                finish();
            }

            public Activity getActivity() {
                return AddBillerActivity.this;
            }

            public void onTimeOutClick() {
            }
        };

        // The dialog is shown before the request and dismissed on both the success and the error
        // path.
        myProgressDialog = ProgressDialog.show(AddBillerActivity.this, "", PROGRESS_DIALOG_TEXT, true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

        APIMgr.queryBillerCode(billerCode, new Response.Listener<BPayBiller>() {
            @Override
            public void onResponse(BPayBiller billerInfo) {

                myProgressDialog.dismiss();

                // find the biller name the corresponds to billerCode
                if (billerInfo.getStatus() == 2000) {

                    // Stored only for status 2000, because getBiller and isRefNoValid depend on
                    // it.
                    myBillerInfo = billerInfo;
                    myLblBillerDetails.setText(billerInfo.getBillerName());

                    setFieldsEnabled(true);
                    myVgFields.setVisibility(View.VISIBLE);
                    // When the biller cannot save a CRN, the reference is disabled and cleared, so
                    // isDataValid skips it and getBiller sends "".
                    myntetRefNo.setEnabled(billerInfo.canSaveCrn());
                    if (billerInfo.canSaveCrn()) {
                        myntetRefNo.setLabel(getString(R.string.add_biller_reference_no));
                    } else {
                        myntetRefNo.setLabel(getString(R.string.add_biller_reference_no_variable));
                        myntetRefNo.setText("");
                    }

                    myBtnCancel.setVisibility(View.VISIBLE);
                    myBtnEnter.setText(getString(R.string.OK));
                    // With the OK label in place, isDataValid now applies the full length checks.
                    myBtnEnter.setEnabled(isDataValid());
                } else if (billerInfo.getStatus() == 2005){
                    myLblBillerDetails.setText(getString(R.string.no_billercode_found));
                }
            }
        }, errorHandler);
    }

    /**
     * params is null on the first attempt and carries the encrypted challenge answer on a resend.
     * Edit mode updates by biller id; add mode creates the biller with its description.
     */
    private void saveBiller(BPayBiller biller, Map<String, String> params) {
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myProgressDialog.dismiss();
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            // Timeout and try-again both rerun onSaveClick, which rebuilds the biller from the
            // fields and resends it without challenge params.
            public void onTimeOutClick() {
                onSaveClick();
            }

            public void onTryAgainPositiveClick() {
                onSaveClick();
            }

            public void onTryAgainNegativeClick() {
                finish();
            }

            public Activity getActivity() {
                return AddBillerActivity.this;
            }
        };

        myProgressDialog = ProgressDialog.show(AddBillerActivity.this, "", PROGRESS_DIALOG_TEXT, true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

        if (myIsEditing) {
            // The label separates update failures from add failures in the error handler's
            // analytics event.
            errorHandler.setGoogleAnalyticsEventLabel("updateBiller");

            TransfersAPIMgr.updateBiller(biller.getBillerId(), biller.getBillerCode(), biller.getCRN(),
                    biller.getNickname(), null,
                    new Response.Listener<BPayBiller>() {
                        @Override
                        public void onResponse(BPayBiller biller) {
                            myProgressDialog.dismiss();
                            validateResponse(biller, errorHandler);
                        }
                    }, errorHandler, params);

        } else {
            errorHandler.setGoogleAnalyticsEventLabel("addBiller");

            TransfersAPIMgr.addBiller(biller.getBillerCode(), biller.getCRN(), biller.getNickname(), biller.getDescription(),
                    new Response.Listener<BPayBiller>() {
                        @Override
                        public void onResponse(BPayBiller biller) {
                            myProgressDialog.dismiss();
                            validateResponse(biller, errorHandler);
                        }
                    }, errorHandler, params);
        }
    }

    /**
     * Status 2000 returns the server's biller as the result, and in edit mode also updates the
     * cached copy in BankAccountsMgr. Status 3008 starts a challenge. Any other status leaves the
     * screen open with the dialog already closed.
     */
    protected void validateResponse(BPayBiller response, ErrorHandler errorHandler) {
        if (response.getStatus() == 2000) {
            if (myIsEditing) {
                BankAccountsMgr.getInstance().updateBpayBiller(response);
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra(INTENT_EXTRA_BILLER, response);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (response.getStatus() == 3008) {
            //challenged...send back challenge intent for computing challenge value
            challengeReceived(response.getChallenge());
        }
    }

    protected void challengeReceived(Challenge challenge) {
        // The challenge from the response is passed under the "Challenge" key for
        // ChallengesActivity to present.
        Intent challengeIntent = new Intent(this, ChallengesActivity.class);
        challengeIntent.putExtra("Challenge", challenge);
        startActivityForResult(challengeIntent, REQUEST_CODE_ADD_BILLER);
    }

    /**
     * Only a successful result for this request code resumes the save. A cancelled challenge goes
     * to the base class and the screen stays as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_ADD_BILLER && resultCode == RESULT_OK) {
            final String challengeId = intent.getStringExtra("RESULT");
            final String challengeName = intent.getStringExtra("matrixName");
            final String nonce = UUID.randomUUID().toString();
            // The "RESULT" extra is encrypted with Encrypter.encryptPin and sent under the
            // parameter name given by the "matrixName" extra.
            final String encryptedPin = Encrypter.encryptPin(this, challengeId, false);

            Map<String, String> params = new HashMap<>();
            params.put(challengeName, encryptedPin);
            // Resubmits the biller that onSaveClick stored, now with the challenge parameter
            // added.
            saveBiller(myBiller, params);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The biller code field is not included, so it stays editable at every stage.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        myntetRefNo.setEnabled(isEnabled);
        mytetNickName.setEnabled(isEnabled);
        mytetDesc.setEnabled(isEnabled);
    }


    /**
     * The description field exists only when its rule allows a positive length; for example, a
     * maximum of 0 hides it.
     */
    private boolean hasDescField(ValidationRule rule) {
        if (rule == null) return false;
        return rule != null && rule.getInfo().getMaxLength() > 0;
    }
}
