/*
 * Fragment for adding or editing a payee identified by an NPP alias: email, phone, ABN or
 * organisation. Arguments from newInstance are read in onCreate, setUpLayout configures the fields
 * for the payee type, and initValidationRules attaches per-field rules that drive the validate and
 * OK buttons. The entered alias is sent to APIMgr by resolveAlias; a found result is stored by
 * onNppAliasFound, which turns saving on, and updateMemberByUI later copies the result and the
 * form fields into the Member. The shared flag validatingEnabled separates the two phases: while
 * it is true only the alias length matters, and once it is false any edit to the alias disables
 * saving. Phone aliases go through libphonenumber to split the country dial code from the national
 * number, and the host activity must implement ContactLookupClickListener.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.contactpicker.ContactsListFragment;
import com.drabevex.bancapp.android.ui.countrypicker.Country;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.IntentFactory;
import com.drabevex.bancapp.android.utils.NppUtils;
import com.drabevex.bancapp.android.utils.TextValidator;
import com.drabevex.bancapp.android.utils.UIUtils;

/**
 * Add NPP Alias Payee fragment
 */

public class AddNppAliasPayeeFragment extends AbstractAddPayeeFragment implements TextValidator, TextWatcher {

    /**
     * Picker index used before any country is detected, and restored whenever phone parsing fails.
     */
    public static final int DEFAULT_SELECTED_COUNTRY_INDEX = 0;
    /**
     * Argument key set only by the five-argument newInstance; onResume consumes it so the passed
     * alias is looked up once.
     */
    private static final String ARG_ALIAS_VALUE = "aliasValue";
    @BindView(R.id.addNppPayeeAliasValueTET)
    TitleEditText aliasValueTET;
    @BindView(R.id.addNppPayeeAliasNameTV)
    TextView aliasNameTV;
    @BindView(R.id.addNppPayeeContactLookupIV)
    ImageView contactLookupIV;
    @BindView(R.id.country)
    TextView countryTV;
    @BindView(R.id.countrySelectorLL)
    LinearLayout countrySelectorLL;

    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;
    private ContactLookupClickListener listener;
    /**
     * Result of the last successful lookup; while it is non-null, updateMemberByUI and
     * addMemberBoServices take the alias value, name and services from it rather than from the
     * text field.
     */
    private AliasInfo aliasInfo;
    /**
     * True while the alias still needs resolving: for a new payee, and again after a country
     * change. It is false while updating an existing payee and after a lookup succeeds.
     */
    private boolean validatingEnabled;
    private final String DEFAULT_COUNTRY_NAME = "Australia";
    private final String DEFAULT_COUNTRY_CODE = "AU";
    private final String DEFAULT_COUNTRY_IDC = "+61";
    private final String PLUS = "+";

    private int selectedCountryIndex = DEFAULT_SELECTED_COUNTRY_INDEX;
    /**
     * Region and dial code used to parse and normalize phone aliases; replaced by the picker
     * result or by the country detected in a typed number.
     */
    private Country selectedCountry = new Country(DEFAULT_COUNTRY_NAME, DEFAULT_COUNTRY_CODE, DEFAULT_COUNTRY_IDC);

    public AddNppAliasPayeeFragment() {
        super();
    }

    /**
     * The argument keys must match the ones read back in onCreate.
     */
    public static AddNppAliasPayeeFragment newInstance(PayeeType payeeType, Member payee, boolean isUpdatePayee, boolean canSavePayee) {
        AddNppAliasPayeeFragment fragment = new AddNppAliasPayeeFragment();
        Bundle args = new Bundle();
        args.putInt("payeeType", payeeType.getCode());
        args.putParcelable("payee", payee);
        args.putBoolean("updatingPayee", isUpdatePayee);
        args.putBoolean("canSavePayee", canSavePayee);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, plus an alias value that is resolved automatically on the first
     * resume.
     */
    public static AddNppAliasPayeeFragment newInstance(PayeeType payeeType, Member payee,
                                                       boolean isUpdatePayee, boolean canSavePayee, String aliasValue) {
        AddNppAliasPayeeFragment fragment = new AddNppAliasPayeeFragment();
        Bundle args = new Bundle();
        args.putInt("payeeType", payeeType.getCode());
        args.putParcelable("payee", payee);
        args.putBoolean("updatingPayee", isUpdatePayee);
        args.putBoolean("canSavePayee", canSavePayee);
        args.putString(ARG_ALIAS_VALUE, aliasValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Click on the contact lookup icon
     */
    @SuppressWarnings("unused")
    @Optional
    @OnClick(R.id.addNppPayeeContactLookupIV)
    void onContactLookupClick() {
        // Email payees open the email contact list; every other type opens phone contacts,
        // although setUpLayout hides the icon for ABN and organisation payees.
        if (PayeeType.NPP_EMAIL.equals(getPayeeType())) {
            listener.onContactLookupClick(ContactsListFragment.ContactType.EMAIL);
        } else {
            listener.onContactLookupClick(ContactsListFragment.ContactType.PHONE);
        }
    }

    /**
     * Click on the country selector
     */
    @Optional
    @OnClick(R.id.countrySelectorLL)
    void onCountrySelectorClick() {
        // Passes the current selection index so the picker can start from the country already in
        // use.
        IntentFactory.startPhoneCountryPickerActivityForResult(getActivity(), 1003, selectedCountryIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setPayeeType(PayeeType.getPayeeType(getArguments().getInt("payeeType")));
            setMember((Member) getArguments().getParcelable("payee"));
            setUpdatePayee(getArguments().getBoolean("updatingPayee", false));
            setCanSave(getArguments().getBoolean("canSavePayee", false));
        }

        // An existing payee counts as already resolved, so editing its alias disables saving until
        // it is validated again.
        validatingEnabled = !isUpdatePayee();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base layout is inflated first, and the alias layout is added into its container.
        // Binding against the root view therefore finds fields from both layouts.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.fragment_add_npp_alias_payee, container, false);
        addViewToContainer(mainView);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are unbound before the base class tears down the view hierarchy.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener fails here at attach time, with a
        // message naming both types, rather than on the first contact click.
        try {
            listener = (ContactLookupClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() +
                    " must implement " + ContactLookupClickListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Drops the activity reference once the fragment is detached.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getArguments().containsKey(ARG_ALIAS_VALUE)) {
            // resolve the alias value passed in the arguments only once
            setAliasValue(getArguments().getString(ARG_ALIAS_VALUE));
            getArguments().remove(ARG_ALIAS_VALUE);
            resolveAlias();
        }
    }

    /**
     * Clears the watchers on each field before initValidationRules attaches them again for a new
     * payee type, so rules for the old type stop applying.
     */
    private void resetLayout() {
        aliasValueTET.clearTextChangedListeners();
        nicknameTET.clearTextChangedListeners();
        yourReferenceTET.clearTextChangedListeners();
        payeeReferenceTET.clearTextChangedListeners();
        messageTET.clearTextChangedListeners();
    }

    @Override
    protected void setUpLayout() {
        // The same left text padding is applied to all five fields.
        int padding = getResources().getDimensionPixelOffset(R.dimen.npp_to_other_edit_text_label_padding_left);

        aliasValueTET.setLabel(getPayeeType().getLabel(getContext()));
        // INVISIBLE keeps the layout space of these fields, and validateNPPAliasPayee still checks
        // the nickname, reference and message contents.
        nicknameTET.setVisibility(View.INVISIBLE);
        yourReferenceTET.setVisibility(View.INVISIBLE);
        messageTET.setVisibility(View.INVISIBLE);

        aliasValueTET.setLeftPaddingToText(padding);
        nicknameTET.setLeftPaddingToText(padding);
        yourReferenceTET.setLeftPaddingToText(padding);
        payeeReferenceTET.setLeftPaddingToText(padding);
        messageTET.setLeftPaddingToText(padding);

        aliasValueTET.setLabelHideEnabled(false);
        nicknameTET.setLabelHideEnabled(false);
        yourReferenceTET.setLabelHideEnabled(false);
        payeeReferenceTET.setLabelHideEnabled(false);
        messageTET.setLabelHideEnabled(false);

        yourReferenceTET.setTextAlignLeftEnabled(true);
        payeeReferenceTET.setTextAlignLeftEnabled(true);
        messageTET.setTextAlignLeftEnabled(true);

        nicknameTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        yourReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        payeeReferenceTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Email and phone aliases show the contact lookup icon; ABN and organisation aliases hide
        // it. Any other type keeps the current input type and icon state.
        switch (getPayeeType()) {
            case NPP_EMAIL:
                aliasValueTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                contactLookupIV.setVisibility(View.VISIBLE);
                break;
            case NPP_PHONE:
                aliasValueTET.setInputType(InputType.TYPE_CLASS_PHONE);
                contactLookupIV.setVisibility(View.VISIBLE);
                break;
            case NPP_ABN:
            case NPP_ORG:
                aliasValueTET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                contactLookupIV.setVisibility(View.GONE);
                break;
        }
        // Registers this fragment as a watcher so that onTextChanged can revoke saving after an
        // alias has been resolved.
        aliasValueTET.addTextChangedListener(this);

        aliasValueTET.setVisibility(View.VISIBLE);
        // The alias name stays hidden until a lookup fills it in.
        aliasNameTV.setVisibility(View.INVISIBLE);

        setEnableTransferType(false);
        // The country selector always shows the default country here, and it is visible only for
        // phone payees.
        countryTV.setText(String.format("%s %s", DEFAULT_COUNTRY_IDC, DEFAULT_COUNTRY_NAME));
        countrySelectorLL.setVisibility((getPayeeType() == PayeeType.NPP_PHONE) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setPayeeSaveEnabled(boolean enabled) {
        super.setPayeeSaveEnabled(enabled);
        // Show the alias name only when updating a payee or when saving is enabled
        aliasNameTV.setVisibility((isUpdatePayee() || enabled) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initValidationRules() {
        // Each rule is fetched by key from the cached validation rules and tied to the OK button
        // through the field's watcher.
        ValidationRule payeeNickName = DataCacheMgr.getInstance().getValidationRule("payeeNickname");
        UIUtils.setTextWatcher(nicknameTET, payeeNickName, okButton, this);

        ValidationRule yourReference = DataCacheMgr.getInstance().getValidationRule("nppDescription");
        UIUtils.setTextWatcher(yourReferenceTET, yourReference, okButton, this);

        ValidationRule payeeReference = DataCacheMgr.getInstance().getValidationRule("payeeReferenceNpp");
        UIUtils.setTextWatcher(payeeReferenceTET, payeeReference, okButton, this);

        ValidationRule message = DataCacheMgr.getInstance().getValidationRule("messageToPayee");
        UIUtils.setTextWatcher(messageTET, message, okButton, this);

        // The alias rule depends on the payee type and stays null for any type not listed; the
        // same key mapping is repeated in validateNPPAliasPayee.
        ValidationRule alias = null;
        switch (getPayeeType()) {
            case NPP_EMAIL:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasEmail");
                break;
            case NPP_PHONE:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasPhone");
                break;
            case NPP_ABN:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasAbn");
                break;
            case NPP_ORG:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasOrganisation");
                break;
        }
        UIUtils.setTextWatcher(aliasValueTET, alias, validateButton, this);
        // The alias value also updates the Okay button
        UIUtils.setTextWatcher(aliasValueTET, alias, okButton, this);
    }

    @Override
    public boolean isDataValid() {
        // All four alias types share one check; any other payee type is never valid.
        switch (getPayeeType()) {
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return validateNPPAliasPayee();
        }
        return false;
    }

    @Override
    protected void onValidateClick() {
        // The validate button starts the same lookup that onResume runs for a passed-in alias.
        resolveAlias();
    }

    @Override
    protected Member updateMemberByUI(Member payee) {
        // The alias value comes from three places, in order of precedence. The lookup result wins
        // if there is one; failing that, a phone alias is normalized with the selected country;
        // otherwise the trimmed text is used.
        payee.setPayeeType(getPayeeType().getCode());
        if (aliasInfo != null) {
            // NPP ALIAS FOUND
            payee.setPayeeAliasValue(aliasInfo.getAliasValue());
            payee.setPayeeName(aliasInfo.getAliasName());
            payee.setPayeeAliasName(aliasInfo.getAliasName());
            payee.setPayeeBoServices(aliasInfo.getBoServices());
        } else if (getPayeeType().equals(PayeeType.NPP_PHONE)) {
            payee.setPayeeAliasValue(getNormalizedPhoneNumber(selectedCountry, aliasValueTET.getText().toString()));
        } else {
            payee.setPayeeAliasValue(aliasValueTET.getText().toString().trim());
        }

        payee.setNickname(nicknameTET.getText().toString().trim());
        payee.setYourReference(yourReferenceTET.getText().toString().trim());
        payee.setDescription(payeeReferenceTET.getText().toString().trim());
        payee.setPayeeMessage(messageTET.getText().toString().trim());
        return payee;
    }

    @Override
    protected void updateUIByPayee(Member payee) {
        // With no payee, the fields keep whatever setUpLayout left in them.
        if (payee == null)
            return;
        nicknameTET.setText(payee.getNickname());
        aliasNameTV.setText(getString(R.string.npp_add_payee_alias_name, payee.getPayeeAliasName()));
        setAliasValue(payee.getPayeeAliasValue());
        yourReferenceTET.setText(payee.getYourReference());
        payeeReferenceTET.setText(payee.getDescription());
        // Expects the payee to carry at least one service; the first one sets the transfer type.
        transferTypeSV.setTransferType(BoService.getBoService(payee.getPayeeBoServices().get(0)));
        messageTET.setText(payee.getPayeeMessage());
    }

    @Override
    protected Member addMemberBoServices(Member newPayee) {
        // Services are copied only after a successful lookup; otherwise the member is returned
        // unchanged.
        if (aliasInfo != null) {
            newPayee.setPayeeBoServices(aliasInfo.getBoServices());
        }
        return newPayee;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Once the alias has been resolved, any change to the alias value
        // disables saving until the alias is validated again.
        if (!this.validatingEnabled){
            // While validatingEnabled is true this does nothing, and the rule watchers alone
            // control the buttons.
            setPayeeSaveEnabled(false);
        }
    }

    public void setAliasValue(String aliasValue) {
        // A phone alias passes through detectCountryAndIDC, which writes only the national number
        // into the field and may switch the selected country; other types are written as given.
        if (getPayeeType().equals(PayeeType.NPP_PHONE)) {
            detectCountryAndIDC(aliasValue);
        } else {
            aliasValueTET.setText(aliasValue);
        }
    }

    /**
     * Switching the payee type rebuilds the form in order. Old watchers are cleared, rules for the
     * new type are attached, and the layout is configured again. Saving stays on only when
     * updating an existing payee.
     */
    public void setAliasValue(String aliasValue, PayeeType payeeType) {
        // apply payee type update immediately
        if (!getPayeeType().equals(payeeType)) {
            // if different payee type selected
            setPayeeType(payeeType);
            resetLayout();
            initValidationRules();
            setUpLayout();
            setPayeeSaveEnabled(isUpdatePayee()); // update payee always save enabled
            // re-set values so they are validated again
            messageTET.setText(messageTET.getText());
            yourReferenceTET.setText(yourReferenceTET.getText());
            payeeReferenceTET.setText(payeeReferenceTET.getText());
        }
        setAliasValue(aliasValue);
    }

    /**
     * Changing the country invalidates any earlier resolution, so validation is re-enabled and
     * saving is turned off. The validate button is enabled when the alias meets its minimum
     * length; it is not disabled here otherwise.
     */
    public void setCountryPickerValue(Country country, int selectedCountryIndex) {
        countryTV.setText(String.format("%s %s", country.getDialCode(), country.getName()));
        this.selectedCountryIndex = selectedCountryIndex;
        this.selectedCountry = country;

        // re-enable validation
        validatingEnabled = true;
        setPayeeSaveEnabled(false);
        if(validateNPPAliasPayee()) {
            validateButton.setEnabled(true);
        }
    }

    public void resolveAlias() {
        // With an empty alias, no request is made and no progress is shown.
        if (TextUtils.isEmpty(aliasValueTET.getText())) {
            return;
        }
        // Progress stays visible until either the response listener or the error handler runs.
        showProgress(true);
        Response.Listener<AliasInfo> listener = new Response.Listener<AliasInfo>() {
            @Override
            public void onResponse(AliasInfo response) {
                showProgress(false);
                // The status check comes first. A response with a missing or empty service list
                // shows the not-registered dialog, and anything else counts as found. A null
                // response is only logged, leaving the state unchanged.
                if (response != null) {
                    if (2005 == response.getStatus()) {
                        aliasNameTV.setText(R.string.npp_add_payee_alias_not_found);
                        aliasNameTV.setVisibility(View.VISIBLE);
                    } else if (response.getBoServices() == null || response.getBoServices().isEmpty()) {
                        showDialogAliasNotRegisteredWithNPP();
                    } else {
                        onNppAliasFound(response);
                    }
                } else {
                    Log.e(AddNppAliasPayeeFragment.class.getSimpleName(),
                            "NPP alias lookup returns null, cannot proceed");
                }
            }
        };
        // Hides progress and then defers to the base error handling. The try-again and timeout
        // callbacks are overridden with empty bodies.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String oldErrorCode) {
                if (oldErrorCode.equals("4406")) {
                    return oldErrorCode + "_log";
                }
                return oldErrorCode;
            }

            @Override
            public Activity getActivity() {
                return AddNppAliasPayeeFragment.this.getActivity();
            }

            @Override
            public void onTryAgainNegativeClick() {
                // override and do nothing
            }

            @Override
            public void onTryAgainPositiveClick() {
                // override and do nothing
            }

            @Override
            public void onTimeOutClick() {
                // override and do nothing
            }
        };

        if (getPayeeType().equals(PayeeType.NPP_PHONE)) {
            // calling detect country and IDC to strip any IDC in the entered phone number
            detectCountryAndIDC(aliasValueTET.getText().toString());
            APIMgr.getAliasResolvedNPP(getPayeeType(),
                    getNormalizedPhoneNumber(selectedCountry, aliasValueTET.getText().toString()),
                    listener, errorHandler);
        } else {
            APIMgr.getAliasResolvedNPP(getPayeeType(), aliasValueTET.getText().toString().trim(),
                    listener, errorHandler);
        }
    }

    /**
     * Parses the number using the selected country as the default region. On success, the field
     * receives the national number and the dial code becomes "+" plus the parsed country code,
     * from which the index, name and code are looked up. For example, "0412 345 678" with AU
     * selected gives 412345678 and "+61".
     */
    private void detectCountryAndIDC(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = null;
        try {
            // Any exception in this block, including one from the NppUtils lookups, lands in the
            // catch below.
            phone = phoneNumberUtil.parse(phoneNumber, selectedCountry.getCode());
            phoneNumber = String.valueOf(phone.getNationalNumber());
            aliasValueTET.setText(phoneNumber);
            String idc = PLUS.concat(String.valueOf(phone.getCountryCode()));
            selectedCountryIndex = NppUtils.getCountryIndex(getActivity(), idc);
            String countryName = NppUtils.getCountryNameFromIndex(getActivity(), selectedCountryIndex);
            String countryCode = NppUtils.getCountryCodeFromIndex(getActivity(), selectedCountryIndex);
            selectedCountry = new Country(countryName, countryCode, idc);
            countryTV.setText(getString(R.string.country_selector_country_format, selectedCountry.getDialCode() ,selectedCountry.getName()));
        } catch (Exception ex) {
            if (ex instanceof NumberParseException) {
                Log.e(getClass().getSimpleName(), "Unable to parse number: " + phoneNumber);
                aliasValueTET.setText(phoneNumber);
            } else if (phone != null) {
                aliasValueTET.setText(String.valueOf(phone.getNationalNumber()));
            }
            countryTV.setText(getString(R.string.country_selector_country_format, DEFAULT_COUNTRY_IDC, DEFAULT_COUNTRY_NAME));
            selectedCountry = new Country(DEFAULT_COUNTRY_NAME, DEFAULT_COUNTRY_CODE, DEFAULT_COUNTRY_IDC);
            selectedCountryIndex = DEFAULT_SELECTED_COUNTRY_INDEX;
        }
    }

    /**
     * Helper method to normalize a phone number to the country dial code followed by the national number
     *
     * @param country country whose dial code and region are used
     * @param phoneNumber phone number to normalize
     */
    private String getNormalizedPhoneNumber(Country country, String phoneNumber) {
        // Null or empty input is returned as is, without parsing.
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Spaces and parentheses are stripped, and the dial code is prefixed through the format
        // resource. Parsing then keeps only the national number, so a leading trunk digit such as
        // the 0 in 0412 is dropped before the dial code is added back. If parsing fails, the
        // prefixed unparsed string is returned.
        String numberToParse = getString(R.string.country_selector_phone_number_format, country.getDialCode(), phoneNumber.replace(" ", "").replace("(", "").replace(")", "").trim());
        
        try {
            Phonenumber.PhoneNumber phone = phoneNumberUtil.parse(numberToParse, country.getCode());
            phoneNumber = String.valueOf(phone.getNationalNumber());
            return getString(R.string.country_selector_phone_number_format, country.getDialCode(), phoneNumber);
        } catch (NumberParseException ex) {
            Log.e(getClass().getSimpleName(), "Unable to parse number: " + numberToParse);
            return numberToParse;
        }
    }

    /**
     * Saving is enabled only after the alias text has been written. This matters if writing the
     * text notifies this watcher, since onTextChanged disables saving once validatingEnabled is
     * false.
     */
    private void onNppAliasFound(AliasInfo aliasInfo) {
        this.aliasInfo = aliasInfo;
        validatingEnabled = false;
        transferTypeSV.setTransferType(BoService.getBoService(aliasInfo.getBoServices().get(0)));
        setAliasValue(aliasInfo.getAliasValue());
        aliasNameTV.setText(getString(R.string.npp_add_payee_alias_name, aliasInfo.getAliasName()));
        aliasNameTV.setVisibility(View.VISIBLE);
        setPayeeSaveEnabled(true);
        setEnableOkButton(isDataValid());
    }

    private void showDialogAliasNotRegisteredWithNPP() {
        // The dialog only dismisses itself; the alias state and the save button are left as they
        // were.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String title = getString(R.string.dialog_title_npp);
        String message = getString(R.string.dialog_message_npp_payment_not_supported_by_FI);
        String button = getString(R.string.ok);
        DialogFactory.createDialogAndShow(getContext(), title, message, button, listener, "", null);
    }

    /**
     * The alias length is checked against the rule's minimum, and a missing rule counts as valid.
     * For example, with a minimum of 5, the text "abc" fails. During validation only the alias is
     * checked; afterwards the nickname minimum and the isDescValid checks for reference and
     * message must pass too. The payee reference is not checked here.
     */
    private boolean validateNPPAliasPayee() {
        ValidationRule alias = null;
        switch (getPayeeType()) {
            case NPP_EMAIL:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasEmail");
                break;
            case NPP_PHONE:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasPhone");
                break;
            case NPP_ABN:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasAbn");
                break;
            case NPP_ORG:
                alias = DataCacheMgr.getInstance().getValidationRule("nppAliasOrganisation");
                break;
        }
        // Reused as a 0/1 flag once the length has been compared.
        int nppAliasValid = aliasValueTET.getText().length();
        if (alias != null && nppAliasValid < alias.getInfo().getMinLength()) {
            nppAliasValid = 0;
        } else {
            nppAliasValid = 1;
        }
        if (validatingEnabled) {
            return nppAliasValid == 1;
        }

        ValidationRule payeeNickName = DataCacheMgr.getInstance().getValidationRule("payeeNickname");
        int nicknameLength = nicknameTET.getText().length();
        // As with the alias, a missing nickname rule counts as valid.
        int payeeNicknameValid = !(payeeNickName != null && nicknameLength < payeeNickName.getInfo().getMinLength()) ? 1 : 0;

        ValidationRule yourReference = DataCacheMgr.getInstance().getValidationRule("nppDescription");
        boolean yourReferenceValid = isDescValid(yourReferenceTET, yourReference);

        ValidationRule message = DataCacheMgr.getInstance().getValidationRule("messageToPayee");
        boolean messageValid = isDescValid(messageTET, message);

        return !((payeeNicknameValid == 0) || (nppAliasValid == 0) || !yourReferenceValid || !messageValid);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }

    /**
     * Implemented by the host activity to handle contact lookup clicks
     */
    public interface ContactLookupClickListener {
        /**
         * The host activity must implement this; onAttach enforces it.
         */
        void onContactLookupClick(ContactsListFragment.ContactType type);
    }
}
