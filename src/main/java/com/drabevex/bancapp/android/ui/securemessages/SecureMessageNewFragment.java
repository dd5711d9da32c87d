/*
 * Lets the user compose and send a new secure message thread. Category and relates-to values are
 * picked in SecureMessageAttributesActivity and come back through onActivityResult, while the
 * subject and body are typed in two EditTexts whose per-field watchers cut input that is too long
 * and refresh the options menu. The send item is enabled only when isDataValid passes. Sending
 * builds a SecureMessageThread and uses isSending to block a second submission. The success
 * listener or the error handler clears that flag and dismisses the progress dialog. After the
 * session timer warns of a timeout, the next touch or text change refreshes the session.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.mappings.SecureMessageCategory;
import com.drabevex.bancapp.android.mappings.SecureMessageRelatesTo;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.ui.views.TitleSelectorView;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.util.UUID;

public class SecureMessageNewFragment extends AuthorisedFragment implements View.OnClickListener, SessionTimer.TimerStatusListener, View.OnTouchListener, TextWatcher {

    /**
     * Request codes that tell onActivityResult which selector the returned attribute belongs to.
     */
    private static final int CATEGORY_REQUEST_CODE = 100;
    private static final int RELATES_TO_REQUEST_CODE = 101;

    private Unbinder unbinder;

    @BindView(R.id.newSMMainFL)
    FrameLayout newSMMainFL;

    @BindView(R.id.newSMCategoryTSV)
    TitleSelectorView categorySelector;

    @BindView(R.id.newSMRelatesToTSV)
    TitleSelectorView relatesToSelector;

    @BindView(R.id.newSMSubjectET)
    EditText newSMSubjectET;

    @BindView(R.id.newSMBodyET)
    EditText newSMBodyET;

    /**
     * Set by the session timer's warning callback and cleared by resetSessionTimer, so only user
     * activity after a warning triggers a session refresh.
     */
    private boolean isAboutToTimeOut = false;
    /**
     * Blocks a second send while a request is in flight; cleared by both branches of the response
     * listener and by errorHandler.convertErrorCode.
     */
    private boolean isSending = false;

    private SecureMessageMgr secureMessageMgr = null;
    private SecureMessageCategory category = null;
    /**
     * Starts as the "none" value so the relates-to selector has text on first display; after a
     * successful send it is set to null, which sendSecureMessage tolerates.
     */
    private SecureMessageRelatesTo relatesTo = SecureMessageMgr.RELATES_TO_NONE;
    /**
     * Created once per fragment instance and never reassigned, so every send attempt from this
     * screen passes the same value.
     */
    private String replayId = UUID.randomUUID().toString();

    public static SecureMessageNewFragment newInstance() {
        return new SecureMessageNewFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept so the response listener can call notifyMessageSent without looking the manager up
        // again.
        secureMessageMgr = SecureMessageMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_secure_message_new, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must run after ButterKnife.bind, because it installs watchers and filters on the bound
        // EditTexts.
        initValidationRules();

        categorySelector.setOnClickListener(this);
        relatesToSelector.setOnClickListener(this);
        relatesToSelector.setContentText(relatesTo.getDescription());

        // Touches anywhere on the root layout count as user activity; onTouch returns false, so
        // the touch still reaches the views.
        newSMMainFL.setOnTouchListener(this);

        return addLoader(view);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the views are torn down so a dialog left from an unfinished send does
        // not outlive the screen.
        dismissProgressDialog();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed and cleared in onPause, so timeout warnings reach this fragment
        // only while it is visible.
        SessionTimer.getInstance().setStatusListener(this);

        // Added here and removed in onPause, so the fragment's own watcher is attached once per
        // resume instead of piling up.
        newSMSubjectET.addTextChangedListener(this);
        newSMBodyET.addTextChangedListener(this);

        newSMSubjectET.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(newSMSubjectET, 0);
    }

    @Override
    public void onPause() {
        newSMSubjectET.removeTextChangedListener(this);
        newSMBodyET.removeTextChangedListener(this);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so the keyboard is hidden only when
        // something has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        SessionTimer.getInstance().setStatusListener(null);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sm_new, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Validity is checked only when the fragment is resumed, since isDataValid reads the bound
        // EditTexts.
        if (isResumed()) {
            MenuItem item = menu.findItem(R.id.menuitem_sm_new_send);
            Drawable menuIcon = getResources().getDrawable(R.drawable.sm_action_send);

            if (isDataValid()) {
                item.setEnabled(true);
            }
            else {
                item.setEnabled(false);
                // mutate() gives this icon its own state, so the grey tint does not spread to
                // other uses of the same drawable.
                menuIcon.mutate().setColorFilter(getResources().getColor(R.color.menu_option_disable), PorterDuff.Mode.SRC_IN);
            }

            item.setIcon(menuIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_sm_new_send:
                sendSecureMessage();
                return true;
            default:
                super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, leaves the current
        // selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CATEGORY_REQUEST_CODE:
                    // Read with the same extra key that onClick uses to pass in the current
                    // selection.
                    category = data.getParcelableExtra("smAttribue");
                    categorySelector.setContentText(category.getDescription());
                    break;
                case RELATES_TO_REQUEST_CODE:
                    relatesTo = data.getParcelableExtra("smAttribue");
                    relatesToSelector.setContentText(relatesTo.getDescription());
                    break;
                default:
                    break;
            }
            // Refreshes the menu because the chosen category is part of the send-enable check.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newSMCategoryTSV:
                // The current selection goes to the picker with the type, and the result returns
                // under CATEGORY_REQUEST_CODE.
                Intent intent = new Intent(getActivity(), SecureMessageAttributesActivity.class);
                intent.putExtra("smAttribueType", SecureMessageMgr.SecureMessageAttributeType.CATEGORIES);
                intent.putExtra("smAttribue", category);
                startActivityForResult(intent, CATEGORY_REQUEST_CODE);
                break;
            case R.id.newSMRelatesToTSV:
                intent = new Intent(getActivity(), SecureMessageAttributesActivity.class);
                intent.putExtra("smAttribueType", SecureMessageMgr.SecureMessageAttributeType.RELATES_TO);
                intent.putExtra("smAttribue", relatesTo);
                startActivityForResult(intent, RELATES_TO_REQUEST_CODE);
                break;
            default:
        }
    }

    @Override
    public void onBeforeSessionTimeOut() {
        // Only sets the flag; the session refresh waits for the next touch or keystroke.
        isAboutToTimeOut = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts, so one tap gives at most one reset rather than one per move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isAboutToTimeOut) {
                resetSessionTimer();
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isAboutToTimeOut) {
            resetSessionTimer();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void sendSecureMessage() {
        // A second gate alongside the menu state: an empty subject or body, a missing category, or
        // a send in progress returns without doing anything.
        if (newSMSubjectET.getText().toString().isEmpty() || newSMBodyET.getText().toString().isEmpty() || category == null || isSending)
            return;

        SecureMessageThread smThread = new SecureMessageThread();

        if (category != null) {
            smThread.setCategoryId(category.getCategoryId());
        }

        // An empty relates-to id leaves the field unset on the thread instead of sending an empty
        // value.
        if (relatesTo != null && !TextUtils.isEmpty(relatesTo.getRelatesToId())) {
            smThread.setRelatesToId(relatesTo.getRelatesToId());
        }

        smThread.setSubject(newSMSubjectET.getText().toString());
        SecureMessageThread.SecureMessage message = new SecureMessageThread.SecureMessage();
        message.setBody(newSMBodyET.getText().toString());
        // The new thread carries exactly one message, holding the body text.
        smThread.getSecureMessages().add(message);

        showProgressDialog(getString(R.string.spinner_sending_message));
        // Set before the request is issued so any tap in the meantime is rejected by the guard
        // above.
        isSending = true;
        SecureMessageMgr.getInstance().sendNewSecureMessage(smThread, replayId, getNewMessageSendResponse(), errorHandler);
    }

    private Response.Listener<Boolean> getNewMessageSendResponse() {
        return new  Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // If the fragment is detached or its views were cleared by unbind, it only
                // notifies observers and clears the flag, skipping UI work on null views.
                if (getActivity() == null || newSMSubjectET == null) {
                    if (response) {
                        secureMessageMgr.notifyMessageSent();
                    }
                    isSending = false;
                    return;
                }
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                // On success the selections and text boxes are reset, observers are notified, the
                // dialog is closed and the screen is popped; on failure only the dialog and the
                // flag are cleared, so the user can retry.
                if (response) {
                    // Reset values
                    category = null;
                    relatesTo = null;

                    // Reset boxes
                    categorySelector.setContentText("");
                    relatesToSelector.setContentText("");
                    newSMSubjectET.setText("");
                    newSMBodyET.setText("");

                    // notify observer to update list ui
                    secureMessageMgr.notifyMessageSent();

                    isSending = false;

                    // Dismissed before onBackPressed so the dialog does not stay attached while
                    // the screen closes.
                    dismissProgressDialog();

                    // Close the screen
                    getActivity().onBackPressed();
                }
                else {
                    dismissProgressDialog();
                    isSending = false;
                }
            }
        };
    }

    /**
     * Handler passed with each send; its only side effects are in convertErrorCode, which
     * dismisses the dialog and clears isSending before returning the code unchanged.
     */
    private ErrorHandler errorHandler = new ErrorHandler() {
        @Override
        public Activity getActivity() {
            return SecureMessageNewFragment.this.getActivity();
        }

        @Override
        public String convertErrorCode(String resultCode) {
            SecureMessageNewFragment.this.dismissProgressDialog();
            isSending = false;
            return resultCode;
        }

        @Override
        public void onTimeOutClick() {
        }

        @Override
        public void onTryAgainPositiveClick() {
        }

        @Override
        public void onTryAgainNegativeClick() {
        }
    };

    /**
     * Rules are looked up by key from the cache; a missing rule still installs a watcher that
     * refreshes the menu, but no length cap or character filter.
     */
    protected void initValidationRules() {
        ValidationRule validationRule = DataCacheMgr.getInstance().getValidationRule("secureMessageSubject");
        setTextWatcher(newSMSubjectET, validationRule);

        validationRule = DataCacheMgr.getInstance().getValidationRule("secureMessageBody");
        setTextWatcher(newSMBodyET, validationRule);
    }

    /**
     * The subject length is counted as typed, but the body is trimmed first: with a minimum of 5,
     * a body of "  ab  " counts as 2 and is invalid. A missing rule or rule info counts as valid,
     * and a category is always required.
     */
    private boolean isDataValid() {
        boolean validSubject = false;
        boolean validText = false;

        ValidationRule validationRule = DataCacheMgr.getInstance().getValidationRule("secureMessageSubject");
        int currentLength = newSMSubjectET.getText().length();
        if (null != validationRule && null != validationRule.getInfo()) {
            validSubject = currentLength >= validationRule.getInfo().getMinLength();
        }
        else {
            validSubject = true;
        }

        validationRule = DataCacheMgr.getInstance().getValidationRule("secureMessageBody");
        currentLength = newSMBodyET.getText().toString().trim().length();
        if (null != validationRule && null != validationRule.getInfo()) {
            validText = currentLength >= validationRule.getInfo().getMinLength();
        }
        else {
            validText = true;
        }

        return category != null && validSubject && validText;
    }

    private void resetSessionTimer() {
        // Local handler that passes error codes through unchanged and does nothing on dialog
        // callbacks, so a failed session refresh does not affect the screen.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public Activity getActivity() {
                return SecureMessageNewFragment.this.getActivity();
            }

            @Override
            public String convertErrorCode(String resultCode) {
                return resultCode;
            }

            @Override
            public void onTimeOutClick() {
            }

            @Override
            public void onTryAgainPositiveClick() {
            }

            @Override
            public void onTryAgainNegativeClick() {
            }
        };
        // Resets the local timer, asks the server to extend the session, then clears the flag so
        // further input makes no more calls until the next warning.
        SessionTimer.getInstance().resetTimer();
        UserAccountMgr.getInstance().updateSessionWithBat(getContext(), null, errorHandler);
        isAboutToTimeOut = false;
    }

    private void setTextWatcher(final EditText editText, final ValidationRule rule) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every edit re-runs onPrepareOptionsMenu, keeping the send item's enabled state
                // current.
                getActivity().invalidateOptionsMenu();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // force max length into the control natively:
                if (null != rule && null != rule.getInfo()) {
                    int maxLength = rule.getInfo().getMaxLength();
                    // A maxLength of zero or less disables the cap. Example: with maxLength 10 and
                    // 9 chars, pasting 4 at start 3 gives length 13 and end 7; the overflow is 3,
                    // so cut is max(7-3,0)=4 and only one pasted char is kept (0..4 plus 7..13 =
                    // 10 chars), with the cursor at 4. The setText call re-enters this method, but
                    // the length now equals maxLength, so nothing more is cut.
                    if (maxLength > 0 && s.length() > maxLength) {
                        int end = start + count;
                        int cut = Math.max(end - (s.length() - maxLength), 0);
                        editText.setText(TextUtils.concat(s.subSequence(0, cut), s.subSequence(end, s.length())));
                        editText.setSelection(cut);
                    }
                }

            }
        });

        if (null != rule && null != rule.getInfo()) {
            ValidationRule.ValidationInfo ruleInfo = rule.getInfo();
            if (!StringUtils.isEmpty(ruleInfo.getPunctuationSet())) {
                InputFilter filter = UIUtils.getInputFilterForRule(ruleInfo.getPunctuationSet());
                // setFilters replaces any filters already on the field with the single punctuation
                // filter built from the rule.
                editText.setFilters(new InputFilter[]{filter});
            }
        }
    }
}
