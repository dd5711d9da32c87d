/*
 * Base fragment for adding a payee or updating an existing one, with subclasses supplying
 * validation rules, extra layout and the mapping between the form and a Member. The hosting
 * activity must set the payee type, member, update flag and save flag before onUserInit runs,
 * because it reads them to either fill the form from the member or create a new Member. Pressing
 * OK merges the form into the member and then either hands it straight back to the activity or
 * sends it to the server through TransfersAPIMgr. A 2000 status returns the saved payee to the
 * activity. A 3008 status opens ChallengesActivity, whose encrypted answer is sent again with the
 * same member.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.AddPayee;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.ui.views.TransferTypeSelectorView;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.NppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class serves as the abstract base class for extension to all the different payee types used
 * in the app.
 */
public abstract class AbstractAddPayeeFragment
        extends AuthorisedFragment {

    /**
     * Used both to start ChallengesActivity and to recognise its result in onActivityResult.
     */
    protected final static int REQUEST_CODE_ADD_PAYEE = 5001;

    protected final static String ARG_PAYEE = "payee";
    protected final static String ARG_PAYEE_TYPE = "payeeType";
    protected final static String ARG_UPDATING = "updatingPayee";
    protected final static String ARG_CAN_SAVE = "canSavePayee";

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, after which every
     * bound view field is null.
     */
    private Unbinder unbinder;

    @BindView(R.id.addNppPayeeNicknameTET)
    TitleEditText nicknameTET;
    @BindView(R.id.addNppPayeeYourReferenceTET)
    TitleEditText yourReferenceTET;
    @BindView(R.id.addNppPayeeReferenceTET)
    TitleEditText payeeReferenceTET;
    @BindView(R.id.addNppPayeeTransferTypeSV)
    TransferTypeSelectorView transferTypeSV;
    @BindView(R.id.addNppPayeeMessageTET)
    TitleEditText messageTET;
    @BindView(R.id.addNppPayeeSaveSwitch)
    Switch savePayeeSwitch;
    @BindView(R.id.ok)
    Button okButton;
    @BindView(R.id.cancel)
    Button cancelButton;
    @BindView(R.id.validate)
    Button validateButton;
    @BindView(R.id.addNppPayeeValidateLayout)
    LinearLayout validateLayout;
    @BindView(R.id.addNppPayeeOkCancelLayout)
    LinearLayout okCancelLayout;
    @BindView(R.id.addNppPayeeContainerFL)
    FrameLayout containerFL;

    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; results and cancellation are
     * reported through it.
     */
    private AddPayeeResultListener listener;

    private PayeeType payeeType;
    /**
     * The payee being edited; replaced by onUserInit for a new payee, by onSaveClick and by a
     * successful response.
     */
    private Member member;

    /**
     * Only shows the save switch, and only while the form is in its enabled state.
     */
    private boolean canSave;
    /**
     * Chooses update over add in savePayee and whether onUserInit fills the form from the member.
     */
    private boolean updatePayee;

    private ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_add_payee_base, container, false);
        unbinder = ButterKnife.bind(this, v);
        payeeReferenceTET.setLabel(DataCacheMgr.getInstance().getTag(getActivity(), "NPPReference", R.string.payee_reference));
        // The form starts in the validate state, with the Validate button disabled by
        // showValidateLayout.
        showValidateLayout();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the view fields as the view is torn down; a second unbind
        // throws IllegalStateException.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails unless the activity implements AddPayeeResultListener; the rethrown
            // exception names the offending activity class.
            listener = (AddPayeeResultListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + AddPayeeResultListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * One handler serves four views, switching on the clicked view's id; the transfer type
     * selector goes to onTransferTypeClick, which does nothing here unless a subclass overrides
     * it.
     */
    @OnClick({R.id.validate, R.id.cancel, R.id.ok, R.id.addNppPayeeTransferTypeSV})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate:
                onValidateClick();
                break;
            case R.id.cancel:
                onCancelClick();
                break;
            case R.id.ok:
                onSaveClick();
                break;
            case R.id.addNppPayeeTransferTypeSV:
                onTransferTypeClick(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInit() {
        super.onUserInit();
        initValidationRules();
        setUpLayout();
        if (updatePayee) {
            updateUIByPayee(member);
        } else {
            member = new Member();
            member.setPayeeType(payeeType.getCode());
        }
        setPayeeSaveEnabled(updatePayee);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_CODE_ADD_PAYEE resubmits; any other result code for that
        // request is ignored, and other request codes go to super.
        switch (requestCode) {
            case REQUEST_CODE_ADD_PAYEE: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // The challenge answer is encrypted and stored as the only entry, under
                        // the "matrixName" tag, before the member from onSaveClick is sent again.
                        String responsePassword = data.getStringExtra("RESULT");
                        String passwordTag = data.getStringExtra("matrixName");
                        String encodedPassword = Encrypter.encryptPin(getContext(), responsePassword, false);

                        Map<String, String> responses = new HashMap<>();
                        responses.put(passwordTag, encodedPassword);

                        savePayee(member, responses);
                    }
                    break;
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //region Protected Methods

    protected abstract void initValidationRules();

    protected abstract void setUpLayout();

    protected abstract void updateUIByPayee(Member member);

    protected abstract Member updateMemberByUI(Member member);

    protected abstract Member addMemberBoServices(Member member);

    protected abstract void onValidateClick();

    /**
     * Also reached from the error dialogs' retry buttons, in which case the form is re-read and
     * resubmitted without any earlier challenge answers. With the switch off, the member is
     * returned to the activity without any server call.
     */
    protected void onSaveClick() {
        member = updateMemberByUI(member);

        // Null here means the subclass's updateMemberByUI returned no member.
        if (member == null) {
            throw new IllegalArgumentException("Member class variable cannot be null when saving the payee.");
        }

        // Log the "Banking > Add payee" screen.
        BancappApplication application = ((BancappApplication) getActivity().getApplication());
        application.logFirebaseScreen(getActivity(), "Banking > Add payee");

        if (savePayeeSwitch.isChecked()) {
            savePayee(member, null);
        } else {
            listener.onPayeeCreatedForResult(member);
        }
    }

    protected void onCancelClick() {
        listener.onCancel();
    }

    protected void onTransferTypeClick(View v) {

    }

    /**
     * Shows the progress dialog and sends the add or update request. The first attempt passes null
     * responses, and a resubmission after a challenge passes its answers. Both the error handler
     * and the success listener hide the dialog before doing anything else.
     */
    protected void savePayee(final Member payee, final Map<String, String> responses) {
        showProgress(true);
        final ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Only code 4406 is remapped, so "4406" becomes "4406_log" while every other code
                // passes through unchanged.
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            @Override
            public void onTimeOutClick() {
                onSaveClick();
            }

            @Override
            public void onTryAgainPositiveClick() {
                onSaveClick();
            }

            @Override
            public void onTryAgainNegativeClick() {
                onCancelClick();
            }

            @Override
            public Activity getActivity() {
                return AbstractAddPayeeFragment.this.getActivity();
            }
        };

        // This local listener shadows the field only inside savePayee; validateResponse still
        // reports to the activity through the field.
        Response.Listener<AddPayee> listener = new Response.Listener<AddPayee>() {
            @Override
            public void onResponse(AddPayee response) {
                showProgress(false);

                validateResponse(response, errorHandler);
            }
        };

        // The analytics label and the endpoint both follow updatePayee.
        if (updatePayee) {
            errorHandler.setGoogleAnalyticsEventLabel("updatePayee");
            TransfersAPIMgr.updatePayee(payee, listener, errorHandler, responses);
        } else {
            errorHandler.setGoogleAnalyticsEventLabel("addPayee");
            TransfersAPIMgr.addPayee(payee, listener, errorHandler, responses);
        }
    }

    protected void validateResponse(AddPayee response, ErrorHandler errorHandler) {
        // Only 2000 (success) and 3008 (challenge) are handled; any other status leaves the user
        // on the form with the progress dialog already hidden.
        int status = response.getStatus();

        switch (status) {
            case 2000:
                // On an update, BankAccountsMgr is given the member the server returned.
                if (updatePayee) {
                    BankAccountsMgr.getInstance().updateExtPayee(response.getMember());
                }
                // A BSB-type payee with an empty BSB is kept as returned. Every other payee passes
                // through the subclass's addMemberBoServices before being reported.
                if (NppUtils.isPayeeTypeBSB(response.getMember().getPayeeTypeEnum()) && StringUtils.isEmpty(response.getMember().getBsb())) {
                    member = response.getMember();
                } else {
                    member = addMemberBoServices(response.getMember());
                }
                listener.onPayeeCreatedForResult(member);
                break;
            case 3008:
                Challenge challenge = response.getChallenge();
                challengeReceived(challenge);
                break;
            default:
                break;
        }
    }

    protected void challengeReceived(Challenge challenge) {
        // The challenge travels as the "Challenge" extra, and its answer comes back through
        // onActivityResult under REQUEST_CODE_ADD_PAYEE.
        Intent challengeIntent = new Intent(getActivity(), ChallengesActivity.class);
        challengeIntent.putExtra("Challenge", challenge);
        startActivityForResult(challengeIntent, REQUEST_CODE_ADD_PAYEE);
    }

    /**
     * The text fields' enabled state follows saveEnabled. Fields are visible when updating or when
     * saveEnabled is true, and otherwise INVISIBLE so the layout keeps their space. The method
     * ends by swapping the button rows, and both swaps disable the row's main button.
     */
    protected void setPayeeSaveEnabled(boolean saveEnabled) {
        nicknameTET.setEnabled(saveEnabled);
        yourReferenceTET.setEnabled(saveEnabled);
        payeeReferenceTET.setEnabled(saveEnabled);
        messageTET.setEnabled(saveEnabled);

        nicknameTET.setVisibility(!updatePayee && !saveEnabled ? View.INVISIBLE : View.VISIBLE);
        yourReferenceTET.setVisibility(!updatePayee && !saveEnabled ? View.INVISIBLE : View.VISIBLE);

        // adjust padding and alignment of the payee reference field
        int leftPaddingToText = getResources().getDimensionPixelOffset(R.dimen.npp_to_other_edit_text_label_padding_left);
        payeeReferenceTET.setVisibility(!updatePayee && !saveEnabled ? View.INVISIBLE : View.VISIBLE);
        payeeReferenceTET.setLeftPaddingToText(leftPaddingToText);
        payeeReferenceTET.setLabelHideEnabled(false);
        payeeReferenceTET.setTextAlignLeftEnabled(true);

        transferTypeSV.setVisibility(!updatePayee && !saveEnabled ? View.INVISIBLE : View.VISIBLE);
        messageTET.setVisibility(updatePayee || saveEnabled ? View.VISIBLE : View.INVISIBLE);

        // GONE rather than INVISIBLE, so the hidden switch takes no space.
        savePayeeSwitch.setVisibility(canSave() && saveEnabled ? View.VISIBLE : View.GONE);

        if (saveEnabled) {
            showOkCancelLayout();
        } else {
            showValidateLayout();
        }
    }

    protected void addViewToContainer(View v) {
        // containerFL is null after onDestroyView unbinds the fields, and the view is then
        // silently not added.
        if (containerFL != null) {
            containerFL.addView(v);
        }
    }

    /**
     * Each show creates a new dialog and stores it, while a hide only dismisses the stored dialog
     * if it is currently showing.
     */
    protected void showProgress(final boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.spinner_authenticating), true);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        } else if (!show && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null rule falls back to the cached "description" rule, and when neither exists any text is
     * valid. Otherwise the length must lie within min and max inclusive. For example, with min 1
     * and max 18, an empty text fails, 18 characters pass and 19 fail.
     */
    protected boolean isDescValid(TitleEditText descTET, ValidationRule descRule) {
        if (descRule == null) {
            descRule = DataCacheMgr.getInstance().getValidationRule("description");
            if (descRule == null) {
                return true;
            }
        }

        ValidationRule.ValidationInfo info = descRule.getInfo();
        return !(descTET.getText().length() < info.getMinLength() || descTET.getText().length() > info.getMaxLength());
    }
    //endregion

    //region Getters & Setters
    public boolean canSave() {
        return canSave;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    public boolean isUpdatePayee() {
        return updatePayee;
    }

    public void setUpdatePayee(boolean updatePayee) {
        this.updatePayee = updatePayee;
    }

    public PayeeType getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(PayeeType payeeType) {
        this.payeeType = payeeType;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    /**
     * INVISIBLE keeps each row's space, so swapping rows does not shift the layout.
     */
    public void showValidateLayout() {
        validateLayout.setVisibility(View.VISIBLE);
        okCancelLayout.setVisibility(View.INVISIBLE);

        validateButton.setEnabled(false);
    }

    public void showOkCancelLayout() {
        validateLayout.setVisibility(View.INVISIBLE);
        okCancelLayout.setVisibility(View.VISIBLE);

        okButton.setEnabled(false);
    }

    /**
     * The only shown way to re-enable OK after showOkCancelLayout disables it.
     */
    public void setEnableOkButton(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setEnableTransferType(boolean enabled) {
        // The selector's icon is shown only while the selector is enabled.
        transferTypeSV.setEnabled(enabled);
        transferTypeSV.setIconVisible(enabled);
    }
    //endregion

    public interface AddPayeeResultListener {
        void onPayeeCreatedForResult(Member payee);

        void onCancel();
    }
}
