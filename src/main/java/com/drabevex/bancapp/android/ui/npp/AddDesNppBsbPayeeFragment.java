/*
 * Runs the add or edit screen for a payee reached by BSB and account number, and switches the
 * payee between the DES and NPP types depending on a BSB lookup. The user types a BSB and presses
 * validate: an empty BSB resets to DES at once, otherwise resolveBSB queries the API and routes
 * the result to onNppBSBFound or onDesBSBFound. Those swap the validation rules on the reference
 * fields, set the transfer type and reveal the save section. The flag validatingEnabled is shared
 * by every step: while it is true only the BSB and account number are checked, and editing the BSB
 * sets it back to true. updateMemberByUI finally copies the lookup result and field text into a
 * Member.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.FuturePaymentsFragment;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.IntentFactory;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed as the last argument to every UIUtils.setTextWatcher call, and registered directly as a
 * TextWatcher on the BSB field, where only onTextChanged does any work.
 */
public class AddDesNppBsbPayeeFragment extends AbstractAddPayeeFragment
        implements TextValidator, TextWatcher {

    /**
     * Stores the payee type code, the member and both flags in the argument Bundle under the keys
     * that onCreate reads back, so the keys in the two methods must match. payeeType must not be
     * null because its code is read here.
     */
    public static AddDesNppBsbPayeeFragment newInstance(PayeeType payeeType,
                                                        Member member,
                                                        boolean updatePayee,
                                                        boolean canSave) {
        AddDesNppBsbPayeeFragment fragment = new AddDesNppBsbPayeeFragment();
        Bundle args = new Bundle();
        args.putInt("payeeType", payeeType.getCode());
        args.putParcelable("payee", member);
        args.putBoolean("updatingPayee", updatePayee);
        args.putBoolean("canSavePayee", canSave);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from user settings in onCreate. For a new payee it chooses the NPP route after a
     * lookup, and it is one of the conditions for showing the transfer type selector.
     */
    private boolean includeNPP;

    @BindView(R.id.addNppPayeeBsbTET) TitleEditText bsbTET;
    @BindView(R.id.addNppPayeeAccountTET) TitleEditText accountNoTET;
    @BindView(R.id.addNppPayeeAccountNameTET) TitleEditText accountNameTET;

    /**
     * Result of the last successful lookup, set by onNppBSBFound and onDesBSBFound and cleared
     * when validation runs with an empty BSB. updateMemberByUI takes its BSB and services in
     * preference to the typed text.
     */
    private BSBInfo bsbInfo;
    /**
     * True while the form is in the BSB-entry stage, where only the BSB and account number are
     * validated. It becomes false once a lookup result or the empty-BSB reset has been applied. It
     * starts false when updating, because the fields arrive already filled.
     */
    private boolean validatingEnabled;

    /* NPP and DES sections */
    private List<BoService> availableBoServices;
    /**
     * Both this field and availableBoServices must be non-null before onTransferTypeClick will
     * open the selector. Only onNppBSBFound fills them, and only for a new payee that may choose a
     * transfer type.
     */
    private BoService selectedBoService;
    private boolean canSelectTransferType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the payee type, member and flags keep whatever defaults the base
        // class holds.
        if (getArguments() != null) {
            setPayeeType(PayeeType.getPayeeType(getArguments().getInt("payeeType")));
            setMember((Member) getArguments().getParcelable("payee"));
            setUpdatePayee(getArguments().getBoolean("updatingPayee", false));
            setCanSave(getArguments().getBoolean("canSavePayee", false));
        }
        // The same two values are read again in onUserInit, so they follow the current cache and
        // update mode.
        canSelectTransferType = DataCacheMgr.getInstance().canSelectTransferType();
        validatingEnabled = !isUpdatePayee();
        includeNPP =  UserSettingsMgr.getInstance().isNppAvailable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the payee layout is added, so that the three fields declared here
        // can be found under the returned view.
        addViewToContainer(inflater.inflate(R.layout.fragment_add_des_npp_bsb_payee, container, false));
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onUserInit (){
        // Refreshed ahead of the base method, matching what onCreate sets.
        canSelectTransferType = DataCacheMgr.getInstance().canSelectTransferType();
        validatingEnabled = !isUpdatePayee();
        super.onUserInit();
    }

    @Override
    protected void setUpLayout() {
        int indentSize = getResources().getDimensionPixelOffset(R.dimen.npp_to_other_edit_text_label_padding_left);

        // The nickname, your reference and message fields start hidden. In this class only message
        // visibility is changed again, in setPayeeSaveEnabled and the DES setup.
        nicknameTET.setVisibility(View.INVISIBLE);
        yourReferenceTET.setVisibility(View.INVISIBLE);
        messageTET.setVisibility(View.INVISIBLE);

        nicknameTET.setLeftPaddingToText(indentSize);
        yourReferenceTET.setLeftPaddingToText(indentSize);
        messageTET.setLeftPaddingToText(indentSize);
        bsbTET.setLeftPaddingToText(indentSize);
        accountNoTET.setLeftPaddingToText(indentSize);
        accountNameTET.setLeftPaddingToText(indentSize);

        nicknameTET.setLabelHideEnabled(false);
        yourReferenceTET.setLabelHideEnabled(false);
        messageTET.setLabelHideEnabled(false);
        bsbTET.setLabelHideEnabled(false);
        accountNoTET.setLabelHideEnabled(false);
        accountNameTET.setLabelHideEnabled(false);

        yourReferenceTET.setTextAlignLeftEnabled(true);
        messageTET.setTextAlignLeftEnabled(true);

        // Only the NPP type gets multi-line input at this point. initValidationRules later sets
        // the same input type on this field for every type.
        if (PayeeType.NPP_BSB_ACCOUNT.equals(getPayeeType())) {
            yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        nicknameTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        accountNameTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // For a new payee the BSB watcher is attached now. For an update it is attached in
        // updateUIByPayee after the stored BSB is written, so that filling the field does not
        // trigger onTextChanged and drop the form back to the BSB stage.
        if (!isUpdatePayee()) {
            bsbTET.addTextChangedListener(this);
        }
        bsbTET.setVisibility(View.VISIBLE);
        accountNoTET.setVisibility(View.VISIBLE);
        // Account name stays hidden until setPayeeSaveEnabled or a DES setup shows it.
        accountNameTET.setVisibility(View.GONE);
        // When updating, the BSB can be edited only if the stored payee has a BSB, so getMember
        // must be non-null in update mode.
        bsbTET.setEnabled(!isUpdatePayee() ||
                !StringUtils.isEmpty(getMember().getBsb()));

        payeeReferenceTET.setLeftPaddingToText(indentSize);
        payeeReferenceTET.setLabelHideEnabled(false);
        payeeReferenceTET.setTextAlignLeftEnabled(true);
        // The transfer type starts disabled. onNppBSBFound or setBoService enables it, and only
        // for a new payee allowed to choose.
        setEnableTransferType(false);
    }

    @Override
    protected void setPayeeSaveEnabled(boolean saveEnabled) {
        super.setPayeeSaveEnabled(saveEnabled);

        accountNameTET.setEnabled(saveEnabled);
        accountNameTET.setVisibility((isUpdatePayee() || saveEnabled) ? View.VISIBLE : View.GONE);
        messageTET.setVisibility(getPayeeType().equals(PayeeType.NPP_BSB_ACCOUNT) && (isUpdatePayee() || saveEnabled) ? View.VISIBLE : View.GONE);
        transferTypeSV.setVisibility(((isUpdatePayee() || saveEnabled) && !TextUtils.isEmpty(bsbTET.getText()) && includeNPP) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initValidationRules() {
        // Every field gets a watcher built from its cached rule that drives the OK button. The BSB
        // and account number fields also drive the validate button.
        ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("payeeNickname");
        UIUtils.setTextWatcher(nicknameTET, rule, okButton, this);

        rule = DataCacheMgr.getInstance().getValidationRule(PayeeType.NPP_BSB_ACCOUNT.equals(getPayeeType()) ?
                "nppDescription" : "yourReferenceInternal");
        UIUtils.setTextWatcher(yourReferenceTET, rule, okButton, this);

        // The NPP type always uses payeeReferenceNpp. Other types use the internal rule when a
        // member exists and its BSB is empty or one of the bank's own, and the external rule
        // otherwise, which includes the case where the member is null. Example: a DES member whose
        // BSB is not its own gets payeeReferenceExternal.
        rule = ((getMember() != null)
                && (TextUtils.isEmpty(getMember().getBsb())
                        || DataCacheMgr.getInstance().getConfiguration().isOwnBsb(getMember().getBsb())))
                        ? DataCacheMgr.getInstance().getValidationRule(
                PayeeType.NPP_BSB_ACCOUNT.equals(getPayeeType()) ? "payeeReferenceNpp" : "payeeReferenceInternal")
                : DataCacheMgr.getInstance().getValidationRule(
                PayeeType.NPP_BSB_ACCOUNT.equals(getPayeeType()) ? "payeeReferenceNpp" : "payeeReferenceExternal");
        UIUtils.setTextWatcher(payeeReferenceTET, rule, okButton, this);

        rule = DataCacheMgr.getInstance().getValidationRule("messageToPayee");
        UIUtils.setTextWatcher(messageTET, rule, okButton, this);

        rule = DataCacheMgr.getInstance().getValidationRule("payeeBsb");
        UIUtils.setTextWatcher(bsbTET, rule, validateButton, this);
        UIUtils.setTextWatcher(bsbTET, rule, okButton, this);

        rule = DataCacheMgr.getInstance().getValidationRule("payeeAccountNumber");
        UIUtils.setTextWatcher(accountNoTET, rule, validateButton, this);
        UIUtils.setTextWatcher(accountNoTET, rule, okButton, this);

        rule = DataCacheMgr.getInstance().getValidationRule("payeeName");
        UIUtils.setTextWatcher(accountNameTET, rule, okButton, this);

        payeeReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    @Override
    public boolean isDataValid() {
        boolean valid;
        switch (getPayeeType()) {
            case DES_BSB_ACCOUNT:
                valid = validateDesBSBAccount();
                break;
            case NPP_BSB_ACCOUNT:
                valid = validateNppBSBAccount();
                break;
            default:
                valid = false;
                break;
        }
        return valid;
    }

    @Override
    protected void onValidateClick() {
        // An empty BSB skips the lookup and finishes the form as a DES payee with the internal
        // reference rules.
        if (TextUtils.isEmpty(bsbTET.getText())) {
            bsbInfo = null;
            validatingEnabled = false;

            /* Reset payee type back to Des BSB account */
            setPayeeType(PayeeType.DES_BSB_ACCOUNT);

            // Clearing first leaves only the new rule's watcher on the field, instead of stacking
            // it on top of the previous type's watcher.
            yourReferenceTET.clearTextChangedListeners();
            ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("yourReferenceInternal");
            UIUtils.setTextWatcher(yourReferenceTET, rule, okButton, this);

            payeeReferenceTET.clearTextChangedListeners();
            rule = DataCacheMgr.getInstance().getValidationRule("payeeReferenceInternal");
            UIUtils.setTextWatcher(payeeReferenceTET, rule, okButton, this);

            payeeReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            // This runs before the visibility overrides below, which replace what it set for
            // account name and message.
            setPayeeSaveEnabled(true);

            accountNameTET.setVisibility(View.VISIBLE);
            messageTET.setVisibility(View.GONE);

            // isDataValid now dispatches on DES_BSB_ACCOUNT, and because validatingEnabled is
            // false it runs the full check.
            setEnableOkButton(isDataValid());
        } else {
            resolveBSB();
        }
    }

    @Override
    protected Member updateMemberByUI(Member newPayee) {
        newPayee.setPayeeType(getPayeeType().getCode());

        if (bsbInfo != null && !StringUtils.isEmpty(bsbInfo.getBSB())) {
            newPayee.setPayeeBsb(bsbInfo.getBSB());
        } else {
            newPayee.setPayeeBsb(bsbTET.getText().toString());
        }

        if (bsbInfo != null && bsbInfo.getBoServices() != null && !bsbInfo.getBoServices().isEmpty()) {
            newPayee.setPayeeBoServices(bsbInfo.getBoServices());
        }

        newPayee.setPayeeAccountNumber(accountNoTET.getText().toString().trim());
        if (!TextUtils.isEmpty(accountNameTET.getText())) {
            newPayee.setPayeeName(accountNameTET.getText().toString().trim());
        }
        newPayee.setNickname(nicknameTET.getText().toString().trim());
        newPayee.setDescription(payeeReferenceTET.getText().toString().trim());
        newPayee.setYourReference(yourReferenceTET.getText().toString().trim());
        newPayee.setPayeeMessage(messageTET.getText().toString().trim());
        return newPayee;
    }

    @Override
    protected void updateUIByPayee(Member payee) {
        // A null payee leaves every field untouched.
        if (payee == null) return;

        nicknameTET.setText(payee.getNickname());
        bsbTET.setText(payee.getBsb());
        accountNameTET.setText(payee.getName());
        accountNoTET.setText(payee.getAccountNumber());
        yourReferenceTET.setText(payee.getYourReference());
        payeeReferenceTET.setText(payee.getDescription());
        // The transfer type shown comes from getBoServiceToDisplay, which falls back to DES when
        // no service is stored.
        transferTypeSV.setTransferType(getBoServiceToDisplay(payee));
        messageTET.setText(payee.getPayeeMessage());

        /* Watch BSB changes when updating payee details */
        if (isUpdatePayee()) {
            // Attached only after the stored values are written, so that later user edits to the
            // BSB reset validation while the prefill does not.
            bsbTET.addTextChangedListener(this);
        }
    }

    @Override
    protected Member addMemberBoServices(Member newPayee) {
        if (bsbInfo != null && bsbInfo.getBoServices() != null && !bsbInfo.getBoServices().isEmpty()) {
            newPayee.setPayeeBoServices(bsbInfo.getBoServices());
        }
        return newPayee;
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        if (!validatingEnabled) {
            validatingEnabled = true;
            setPayeeSaveEnabled(false);
        }
    }

    @Override
    protected void onTransferTypeClick(View view) {
        super.onTransferTypeClick(view);
        // Sorts a copy so that the cached list keeps its order, including DES at the front.
        // Request code 1004 tags the selector result.
        if (availableBoServices != null && selectedBoService != null) {
            // Display the BoServices
            List<BoService> list = new ArrayList<>(availableBoServices);
            Collections.sort(list, new BoService.ServiceComparator());

            IntentFactory.startCommonSelectorActivityForResult(getActivity(),
                    1004,
                    getString(R.string.transfer_type_selector_title),
                    getString(R.string.npp_transfer_type_selector_sub_header),
                    list,
                    selectedBoService,
                    BoService.class,
                    "getLabelForPayment",
                    new Object[]{getContext()});
        }
    }

    /**
     * DES runs the DES setup and then re-enables the selector for a new payee with permission,
     * because setUpForDesBSB disables it. Any other choice switches to the NPP setup for that
     * service.
     */
    public void setBoService(BoService boService){
        selectedBoService = boService;

        if (BoService.DES.equals(selectedBoService)) {
            setUpForDesBSB();
            setEnableTransferType(!isUpdatePayee() && canSelectTransferType);
        } else {
            setUpForNppBSB(this.selectedBoService.getService());
        }
    }

    private void resolveBSB() {
        // No request is sent for an empty BSB. onValidateClick handles that case itself.
        if (TextUtils.isEmpty(bsbTET.getText())) return;

        showProgress(true);
        Response.Listener<BSBInfo> responseListener = new Response.Listener<BSBInfo>() {
            @Override
            public void onResponse(BSBInfo bsbInfo) {
                // Progress is hidden before any branch, so every response, including a null one,
                // clears it.
                showProgress(false);
                if (bsbInfo != null) {
                    if (2005 == bsbInfo.getStatus()) {
                        // BSB not found
                        showDialogBsbNotFound(bsbTET.getText().toString());
                    } else if (bsbInfo.getBoServices() != null &&
                            !bsbInfo.getBoServices().isEmpty()) {
                        // An update keeps its current type: DES stays DES and NPP stays NPP. A new
                        // payee with services goes NPP when NPP is available and DES otherwise.
                        // Without services, an NPP payee being updated gets the not-supported
                        // dialog and every other case becomes DES.
                        if (isUpdatePayee()) {
                            switch (getPayeeType()) {
                                case DES_BSB_ACCOUNT:
                                    onDesBSBFound(bsbInfo);
                                    break;
                                case NPP_BSB_ACCOUNT:
                                    onNppBSBFound(bsbInfo);
                                    break;
                                default:
                                    break;
                            }
                        } else if (includeNPP){
                            onNppBSBFound(bsbInfo);
                        } else {
                            onDesBSBFound(bsbInfo);
                        }
                    } else {
                        if (isUpdatePayee() && PayeeType.NPP_BSB_ACCOUNT.equals(getPayeeType())) {
                            showDialogBsbNotSupportedByNpp(bsbTET.getText().toString());
                        } else {
                            onDesBSBFound(bsbInfo);
                        }
                    }
                } else {
                    // A null result is only logged. No field or state changes.
                    Log.e(FuturePaymentsFragment.class.getSimpleName(),
                            "NPP BSB lookup returns null, cannot check or proceed to update future payment");
                }
            }
        };
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public Activity getActivity() {
                // Returns null once the fragment is detached, so error handling does not use a
                // stale activity.
                return AddDesNppBsbPayeeFragment.this.isAdded()
                        ? AddDesNppBsbPayeeFragment.this.getActivity()
                        : null;
            }

            @Override
            public int convertErrorCode(int errCode) {
                // Code 4451 shows the BSB not found dialog and is replaced by 15 before the base
                // handler uses it.
                if (errCode == 4451) {
                    AddDesNppBsbPayeeFragment.this.showDialogBsbNotFound(bsbTET.getText().toString());
                    errCode = 15;
                }
                return errCode;
            }

            @Override
            public String convertErrorCode(String errCode) {
                // errCode must not be null, since equals is called on it.
                if (errCode.equals("4406")) {
                    /* Map 4406 to its "_log" variant */
                    errCode = errCode + "_log";
                }
                return errCode;
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hides progress first, because the success listener is the only other place that
                // hides it.
                AddDesNppBsbPayeeFragment.this.showProgress(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public void onTryAgainPositiveClick() {

            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public void onTimeOutClick() {

            }
        };
        // The BSB is trimmed for the request, while the dialogs show the untrimmed field text.
        APIMgr.getBSBDetails(bsbTET.getText().toString().trim(), true, responseListener, errorHandler);
    }

    private void onNppBSBFound(BSBInfo bsbInfo) {
        // Storing the result and ending the BSB stage must happen before setup, because
        // isDataValid inside setup reads validatingEnabled. The caller guarantees a non-empty
        // service list, so get(0) is safe here.
        this.bsbInfo = bsbInfo;
        validatingEnabled = false;

        // A new payee that may pick a transfer type starts on the DES setup with DES
        // preselected. Otherwise the first service from the lookup is applied
        // directly.
        if (!isUpdatePayee() && canSelectTransferType) {
            // The selector list always contains DES, added at the front if the lookup did not
            // return it.
            availableBoServices = getSelectableBoServices(bsbInfo.getBoServices());
            selectedBoService = BoService.DES;
            setUpForDesBSB();
            setEnableTransferType(true);
        } else {
            setUpForNppBSB(bsbInfo.getBoServices().get(0));
        }
    }

    private void setUpForNppBSB(String service) {
        // The type is set first because setPayeeSaveEnabled reads it for message visibility and
        // isDataValid dispatches on it.
        setPayeeType(PayeeType.NPP_BSB_ACCOUNT);

        yourReferenceTET.clearTextChangedListeners();
        ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("nppDescription");
        UIUtils.setTextWatcher(yourReferenceTET, rule, okButton, this);
        yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        payeeReferenceTET.clearTextChangedListeners();
        rule = DataCacheMgr.getInstance().getValidationRule("payeeReferenceNpp");
        UIUtils.setTextWatcher(payeeReferenceTET, rule, okButton, this);
        payeeReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Shows the service the caller passed, which is either the first lookup service or the
        // user's choice from setBoService.
        transferTypeSV.setTransferType(BoService.getBoService(service));

        setPayeeSaveEnabled(true);
        setEnableOkButton(isDataValid());
    }

    private void onDesBSBFound(BSBInfo bsbInfo) {
        // Keeps the lookup result so that its BSB and services reach the saved member.
        this.bsbInfo = bsbInfo;
        validatingEnabled = false;

        setUpForDesBSB();
    }

    private void setUpForDesBSB() {
        // Leaves the transfer type fixed at DES and disabled. setBoService re-enables it
        // afterwards when the user may still change it.
        setPayeeType(PayeeType.DES_BSB_ACCOUNT);

        transferTypeSV.setTransferType(BoService.DES);
        setEnableTransferType(false);

        yourReferenceTET.clearTextChangedListeners();
        ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("yourReferenceInternal");
        UIUtils.setTextWatcher(yourReferenceTET, rule, okButton, this);

        payeeReferenceTET.clearTextChangedListeners();
        // The bank's own BSBs take the internal payee reference rule, and every other BSB takes
        // the external one, checked against the typed BSB text.
        if (DataCacheMgr.getInstance().getConfiguration().isOwnBsb(bsbTET.getText().toString())) {
            rule = DataCacheMgr.getInstance().getValidationRule("payeeReferenceInternal");
        } else {
            rule = DataCacheMgr.getInstance().getValidationRule("payeeReferenceExternal");
        }

        String text = payeeReferenceTET.getText().toString();
        // Existing text is cut to the new rule's maximum before its watcher is attached. With a
        // maximum of 18, a 25-character reference keeps its first 18 characters. The cached rule
        // and its info must exist here.
        if (text.length() > rule.getInfo().getMaxLength()) {
            payeeReferenceTET.setText(text.substring(0, rule.getInfo().getMaxLength()));
        }
        UIUtils.setTextWatcher(payeeReferenceTET, rule, okButton, this);

        yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        payeeReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Account name and message are then set explicitly so that the DES form shows the name and
        // hides the message.
        setPayeeSaveEnabled(true);

        accountNameTET.setVisibility(View.VISIBLE);
        messageTET.setVisibility(View.GONE);

        setEnableOkButton(isDataValid());
    }

    private void showDialogBsbNotFound(String bsb) {
        // The dialog has only an OK button that dismisses it. The title and negative label are
        // empty, and the negative listener is null.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String message = getString(R.string.dialog_message_bsb_not_found, bsb);
        DialogFactory.createDialogAndShow(getContext(),
                "",
                message,
                getString(R.string.ok), listener,
                "", null);
    }

    private void showDialogBsbNotSupportedByNpp(String bsb) {
        // Uses the same single-button form as the not found dialog, with the NPP not-supported
        // message for the given BSB.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String message = getString(R.string.dialog_message_bsb_not_supported_by_npp, bsb);
        DialogFactory.createDialogAndShow(getContext(),
                "",
                message,
                getString(R.string.ok), listener,
                "", null);
    }

    private boolean validateNppBSBAccount() {
        // In the BSB stage only the common checks run. After a lookup, your reference must also
        // satisfy the nppDescription rule.
        if (validatingEnabled) {
            return commonValidation();
        } else {
            boolean isValid = true;
            ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("nppDescription");
            isValid = isValid && isDescValid(yourReferenceTET, rule);
            return commonValidation()
                    /* check for npp description */
                    && isValid;
        }
    }

    private boolean validateDesBSBAccount() {
        // Mirrors the NPP check but validates your reference against yourReferenceInternal.
        if (validatingEnabled) {
            return commonValidation();
        } else {
            boolean isValid = true;
            ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("yourReferenceInternal");
            isValid = isValid && isDescValid(yourReferenceTET, rule);
            return commonValidation()
                    /* check for your reference */
                    && isValid;
        }
    }

    private boolean commonValidation() {
        // Each length check passes when its rule is missing. Lengths are taken on the raw,
        // untrimmed text.
        ValidationRule rule = DataCacheMgr.getInstance().getValidationRule("payeeBsb");
        /* check for BSB */
        boolean isBsbValid = (rule == null) || (bsbTET.getText().length() >= rule.getInfo().getMinLength());
        // An empty BSB passes when configuration makes it optional. With a minimum of 6, "12345"
        // fails, but "" passes if the BSB is not mandatory.
        if (bsbTET.getText().length() == 0 && !DataCacheMgr.getInstance().getConfiguration().isBsbMandatory()) {
            isBsbValid = true;
        }

        /* check for account number */
        rule = DataCacheMgr.getInstance().getValidationRule("payeeAccountNumber");
        boolean isAccountNoValid = (rule == null) || (accountNoTET.getText().length() >= rule.getInfo().getMinLength());

        // During the BSB stage only the BSB and account number decide validity, so the validate
        // button can be pressed before the rest is filled.
        if (validatingEnabled) {
            return isBsbValid && isAccountNoValid;
        }

        /* check for nickname */
        rule = DataCacheMgr.getInstance().getValidationRule("payeeNickname");
        boolean isNicknameValid = (rule == null) || (nicknameTET.getText().length() >= rule.getInfo().getMinLength());

        /* check for account name */
        rule = DataCacheMgr.getInstance().getValidationRule("payeeName");
        boolean isAccountNameValid = (rule == null) || (accountNameTET.getText().length() >= rule.getInfo().getMinLength());

        /* check for description */
        rule = DataCacheMgr.getInstance().getValidationRule("messageToPayee");
        boolean isDescValid = isDescValid(messageTET, rule);

        return isBsbValid && isAccountNoValid &&
                /* check for nick name */
                isNicknameValid
                /* check for account name */
                && isAccountNameValid
                /* check for description */
                && isDescValid;
    }

    private BoService getBoServiceToDisplay(Member payee) {
        // A DES payee being updated always shows DES. Every other case shows the payee's first
        // stored service, or DES when none is stored or the payee is null.
        BoService service;
        if (isUpdatePayee()) {
            if (getPayeeType() == PayeeType.DES_BSB_ACCOUNT) {
                service = BoService.DES;
            } else {
                service = payee != null && (payee.getPayeeBoServices() != null
                        && !payee.getPayeeBoServices().isEmpty())
                        ? BoService.getBoService(payee.getPayeeBoServices().get(0))
                        : BoService.DES;
            }
        } else {
            service = payee != null && (payee.getPayeeBoServices() != null
                    && !payee.getPayeeBoServices().isEmpty())
                    ? BoService.getBoService(payee.getPayeeBoServices().get(0))
                    : BoService.DES;
        }
        return service;
    }

    private List<BoService> getSelectableBoServices(List<String> boServicesList) {

        List<BoService> boServices = new ArrayList<>();

        if (boServicesList != null) {
            for (String boService : boServicesList) {
                boServices.add(BoService.getBoService(boService));
            }
        }

        if (!boServices.contains(BoService.DES)) {
            boServices.add(0, BoService.DES);
        }
        return boServices;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
