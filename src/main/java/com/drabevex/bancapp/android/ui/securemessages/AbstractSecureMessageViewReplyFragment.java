/*
 * Loads one secure message thread by id, shows its header fields and a body that subclasses
 * render, and lets the user switch between a read-only view mode and a reply mode with an editable
 * body. Control runs from onUserInit to loadDetailSecureMessage (a network call) to
 * populateMessageToView, which fills the header and then asks invalidateOptionsMenu to rebuild the
 * menu; onPrepareOptionsMenu then shows view or reply items based on message and isReplyMode. The
 * fields message, isReplyMode, operationInProgress and accessibility are shared across these steps
 * and across the async callbacks. setSecureMessageId must be called before the load runs. Touches
 * and typing renew the session only after onBeforeSessionTimeOut has flagged that a timeout is
 * near.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The fragment itself acts as the SessionTimer status listener, as the touch listener of the
 * scroll view and as a text watcher on the reply body, so a single instance handles all three
 * kinds of session-renewing events.
 */
public abstract class AbstractSecureMessageViewReplyFragment extends AuthorisedFragment implements SessionTimer.TimerStatusListener, View.OnTouchListener, TextWatcher {

    @BindView(R.id.smDetailFL) FrameLayout smDetailFL;
    @BindView(R.id.smDetailMainLayout) ScrollView smDetailMainLayout;
    @BindView(R.id.smDetailSubjectTV) TextView smDetailSubjectTV;
    @BindView(R.id.smDetailCategoryTV) TextView smDetailCategoryTV;
    @BindView(R.id.smDetailRelatesToTV) TextView smDetailRelatesToTV;
    @BindView(R.id.smDetailFromTV) TextView smDetailFromTV;
    @BindView(R.id.smDetailSentDateTV) TextView smDetailSentDateTV;
    @BindView(R.id.smDetailSpecialNoteTV) TextView smDetailSpecialNoteTV;
    @BindView(R.id.smDetailReplyBodyET) EditText smDetailReplyBodyET;
    @BindView(R.id.smDetailSep1) View smDetailSep1;
    @BindView(R.id.smDetailSep2) View smDetailSep2;

    /**
     * Built in onActivityCreated and read by populateMessageToView, so a message must not be
     * populated before onActivityCreated has run.
     */
    private SimpleDateFormat toDateFormatter;
    private Unbinder unbinder;

    /**
     * Set by onBeforeSessionTimeOut and cleared by resetSessionTimer; while it is false, touches
     * and typing do not reset the timer.
     */
    private boolean isAboutToTimeOut = false;

    private boolean isReplyMode = false;
    /**
     * These two flags are only ever set to true, by checkForAttachmentsAndActions, and decide
     * whether the special note and the attach menu item appear.
     */
    private boolean isRequireAttachment = false;
    private boolean hasAttachments = false;
    /**
     * Blocks a second send or delete while one is pending; cleared by the success callbacks and by
     * the error handler's convertErrorCode.
     */
    private boolean operationInProgress = false;
    /**
     * Empty until setSecureMessageId is called; loadDetailSecureMessage sends whatever value it
     * holds at that time.
     */
    private String secureMessageId = "";
    private SecureMessageMgr secureMessageMgr;
    /**
     * Spoken header text built by populateMessageToView; the mode switches reuse it as the prefix
     * of the scroll view's content description.
     */
    private String accessibility;

    /**
     * Stays null until the first successful load; onUserInit uses that to choose between fetching
     * and simply repopulating the views.
     */
    private SecureMessageThread message = null;
    /**
     * Generated once per fragment instance, so every sendReplySecureMessage call from this
     * instance passes the same id.
     */
    private String replayId = UUID.randomUUID().toString();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        secureMessageMgr = SecureMessageMgr.getInstance();
        toDateFormatter = new SimpleDateFormat(getString(R.string.sm_detail_message_date_format), Locale.ENGLISH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abstract_secure_message_view_reply, container, false);
        unbinder = ButterKnife.bind(this, view);
        // addLoader wraps the inflated view, so the wrapper, not the inflated layout, is what gets
        // returned; the loader stays on until a load finishes or fails.
        view = addLoader(view);
        setLoading(true);

        // The same "secureMessageBody" rule is read again in isDataValid for the minimum length;
        // here it drives the max-length trimming and the character filter.
        ValidationRule vr = DataCacheMgr.getInstance().getValidationRule("secureMessageBody");
        setTextWatcher(smDetailReplyBodyET, vr);
        smDetailMainLayout.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The null check covers calls made before the views are bound or after onDestroyView has
     * unbound them.
     */
    protected final void addViewToContainer(View view) {
        if (smDetailFL != null) {
            smDetailFL.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is undone in onPause, so only a resumed fragment gets timeout warnings;
        // resuming also counts as activity and renews the session.
        SessionTimer.getInstance().setStatusListener(this);
        resetSessionTimer();
        // onPause always removes this watcher, so it is added again only when the user left while
        // in reply mode.
        if (isReplyMode) {
            smDetailReplyBodyET.addTextChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        smDetailReplyBodyET.removeTextChangedListener(this);
        SessionTimer.getInstance().setStatusListener(null);

        // Hides the keyboard of whatever view has focus so it does not stay open after the
        // fragment is paused.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();

        if (currentFocusedView != null) {
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onUserInit() {
        super.onUserInit();
        // A first visit fetches the thread; on later inits the cached message is shown again
        // without a network call and the loader is turned off directly.
        if ( message == null) {
            this.loadDetailSecureMessage();
        } else {
            populateMessageToView(message);
            setLoading(false);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sm_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Until the message has loaded, no items are changed and the inflated menu is left as is;
        // populateMessageToView and the mode switches trigger this method through
        // invalidateOptionsMenu.
        if (message != null) {
            if (isReplyMode) {
                displayReplyMenu(menu);

                MenuItem sendBtn = menu.findItem(R.id.menu_item_sm_reply_send);
                Drawable btnDrawable = getResources().getDrawable(R.drawable.sm_action_send);

                // Send stays visible in reply mode but is disabled until isDataValid passes;
                // mutate() keeps the grey tint from changing other users of the same drawable
                // resource.
                if (isDataValid()) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                    btnDrawable.mutate()
                            .setColorFilter(getResources().getColor(R.color.menu_option_disable), PorterDuff.Mode.SRC_IN);
                }

                sendBtn.setIcon(btnDrawable);
            } else {
                displayViewMenu(menu);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_sm_view_reply:
                if (message != null) {
                    // Reply is ignored when the thread does not allow replies, even if the item
                    // was tapped.
                    if (message.getAllowReply()) {
                        displayReplyMessage();
                    }
                }
                return true;
            case R.id.menu_item_sm_view_delete:
                if (message != null) {
                    showDeleteConfirmDialog();
                }
                return true;
            // The attach item is consumed with no action.
            case R.id.menu_item_sm_reply_attach:
                return true;
            case R.id.menu_item_sm_reply_send:
                sendReply();
                return true;
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBeforeSessionTimeOut() {
        isAboutToTimeOut = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only the finger-up event counts as activity; returning false lets the scroll view still
        // scroll and handle the touch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isAboutToTimeOut) {
                resetSessionTimer();
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the reply body renews the session once a timeout warning has arrived.
        if (isAboutToTimeOut) resetSessionTimer();
    }

    public String getSecureMessageId() {
        return secureMessageId;
    }

    public void setSecureMessageId(String secureMessageId) {
        this.secureMessageId = secureMessageId;
    }

    public boolean isReplyMode() {
        return isReplyMode;
    }

    public boolean isRequireAttachment() {
        return isRequireAttachment;
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public SimpleDateFormat getToDateFormatter() {
        return toDateFormatter;
    }

    /**
     * Reads from message without a check, so it may only be called after the thread has loaded.
     */
    public String getMessageSubject() {
        return message.getSubject();
    }

    /**
     * In reply mode the back press is consumed and the fragment returns to view mode; false lets
     * the caller handle back normally.
     */
    public boolean onBackPressed() {
        if (isReplyMode) {
            displayViewMessage();
            return true;
        } else {
            return false;
        }
    }

    private void loadDetailSecureMessage() {
        Response.Listener<SecureMessageThread> listener = new Response.Listener<SecureMessageThread>() {
            @Override
            public void onResponse(SecureMessageThread result) {
                // Cleared before the visibility check, so a response that arrives while the
                // fragment is hidden leaves the spoken header empty.
                accessibility = "";

                // A result that arrives while the fragment is not visible is dropped, but the
                // loader is still turned off below.
                if (result != null && isVisible()) {
                    try {
                        message = result;
                        populateMessageToView(message);
                        // Only unread threads trigger the mark-read call; errors from populating
                        // are logged and the loader is still cleared.
                        if (message.isUnread()) {
                            markMessageRead();
                        }
                    } catch (Exception e) {
                        Log.e(SecureMessageViewReplyWebViewFragment.class.getSimpleName(), e.getMessage(), e);
                    }
                }
                setLoading(false);
            }
        };

        // Failures go to the common error handler, whose convertErrorCode also turns off the
        // loader.
        secureMessageMgr.getSecureMessageDetails(secureMessageId, listener, getCommonErrorHandler());
    }

    private void populateMessageToView(SecureMessageThread messageDetail) {
        if (messageDetail == null ) return;
        SecureMessageThread.SecureMessage mailDetail = null;

        // The first message of the thread supplies the sender and sent date; an empty or null list
        // leaves both blank.
        if (messageDetail.getSecureMessages() != null && !messageDetail.getSecureMessages().isEmpty()) {
            mailDetail = messageDetail.getSecureMessages().get(0);
        }

        // Parts are joined with a space and ". " so a screen reader pauses between them, e.g. "
        // <intro>.  <from label>. <from text> <subject label>. <subject>. <category text>.
        // <relates-to text>.  <date>".
        String sentencePlaceHolder = " ";
        StringBuilder accessibilityBuilder = new StringBuilder();
        accessibilityBuilder.append(sentencePlaceHolder)
                .append(getString(R.string.accessibility_sm_detail_view_beginning))
                .append(". ");

        String from = "";

        if (mailDetail != null) {
            from = getString(R.string.sm_from, mailDetail.getSender());
        }

        smDetailFromTV.setText(from);

        accessibilityBuilder.append(sentencePlaceHolder)
                .append(getString(R.string.accessibility_sm_detail_view_from))
                .append(". ")
                .append(from);

        String subject = "";

        if (messageDetail.getSubject() != null) {
            subject = messageDetail.getSubject().trim();
        }

        smDetailSubjectTV.setText(subject);

        accessibilityBuilder.append(sentencePlaceHolder)
                .append(getString(R.string.accessibility_sm_detail_view_subject))
                .append(". ")
                .append(subject);

        // An empty category or relates-to value is shown as the literal "None" inside the
        // formatted resource string.
        String category = StringUtils.isEmpty(messageDetail.getCategory()) ? "None" : messageDetail.getCategory();
        String categoryText = getString(R.string.sm_detail_message_category, category);
        smDetailCategoryTV.setText(categoryText);
        accessibilityBuilder.append(". ").append(categoryText);

        String relatesTo = StringUtils.isEmpty(messageDetail.getRelatesTo()) ? "None" : messageDetail.getRelatesTo();
        String relatesToText = getString(R.string.sm_detail_message_relates_to, relatesTo);
        smDetailRelatesToTV.setText(relatesToText);
        accessibilityBuilder.append(". ").append(relatesToText);
        accessibilityBuilder.append(". ");

        String date = "";

        if (mailDetail != null) {
            // The sent time is converted to a Date and formatted with the English-locale pattern
            // from onActivityCreated.
            date = toDateFormatter.format(new Date(mailDetail.getSent().getTimeInMillis()));
        }

        smDetailSentDateTV.setText(date);
        accessibilityBuilder.append(sentencePlaceHolder).append(date);

        accessibility = accessibilityBuilder.toString();

        // The subclass renders the thread body and returns its spoken text, which is appended
        // after the header when the content description is set below.
        String bodyContent = populateMessageThread(messageDetail.getSecureMessages(), messageDetail.getSecureMessagesCount());

        // Reads the message field rather than the parameter; both callers pass that field in, so
        // they are the same object.
        checkForAttachmentsAndActions();

        // The note is shown when any message carries an attachment or asks for one, and hidden
        // only when neither flag is set.
        smDetailSpecialNoteTV.setVisibility(!hasAttachments && !isRequireAttachment ? View.GONE : View.VISIBLE);
        if (isRequireAttachment || hasAttachments) {
            smDetailSpecialNoteTV.setText(getTag("SecureMessageViewInMyViewPoint", R.string.sm_detail_message_note_attachment_or_action));
        }

        smDetailMainLayout.setContentDescription(accessibility + bodyContent);

        // Rebuilds the menu so onPrepareOptionsMenu sees the now-loaded message.
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Subclasses return the spoken text for the thread body; originalCount comes from
     * getSecureMessagesCount, which may differ from the list size.
     */
    protected abstract String populateMessageThreadOnReplyMode(List<SecureMessageThread.SecureMessage> messages, int originalCount);

    protected abstract String populateMessageThread(List<SecureMessageThread.SecureMessage> messages, int originalCount);

    /**
     * View mode shows delete, shows reply only when the thread allows it, and hides both
     * reply-mode items.
     */
    private void displayViewMenu(Menu menu) {
        menu.findItem(R.id.menu_item_sm_reply_attach).setEnabled(false).setVisible(false);
        menu.findItem(R.id.menu_item_sm_reply_send).setEnabled(false).setVisible(false);

        menu.findItem(R.id.menu_item_sm_view_delete).setEnabled(true).setVisible(true);
        if (message.getAllowReply()) {
            menu.findItem(R.id.menu_item_sm_view_reply).setEnabled(true).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_sm_view_reply).setEnabled(false).setVisible(false);
        }
    }

    /**
     * Send is enabled here, but onPrepareOptionsMenu then overrides its enabled state from
     * isDataValid; attach appears only when an attachment is required.
     */
    private void displayReplyMenu(Menu menu) {
        menu.findItem(R.id.menu_item_sm_view_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.menu_item_sm_view_reply).setEnabled(false).setVisible(false);

        menu.findItem(R.id.menu_item_sm_reply_attach).setEnabled(isRequireAttachment).setVisible(isRequireAttachment);
        menu.findItem(R.id.menu_item_sm_reply_send).setEnabled(true).setVisible(true);
    }

    /**
     * Switching to reply mode hides sender and date, shows the editor, and rebuilds the spoken
     * description with the reply-mode rendering; focus is requested before showSoftInput so the
     * keyboard opens on the reply body.
     */
    private void displayReplyMessage() {
        isReplyMode = true;
        ((AuthCheckerActivity)(getActivity())).getSupportActionBar().setTitle(R.string.sm_title_reply);
        smDetailReplyBodyET.addTextChangedListener(this);
        smDetailReplyBodyET.setVisibility(View.VISIBLE);
        smDetailSep1.setVisibility(View.VISIBLE);

        smDetailFromTV.setVisibility(View.GONE);
        smDetailSentDateTV.setVisibility(View.GONE);

        String bodyContent = accessibility;
        bodyContent = bodyContent + populateMessageThreadOnReplyMode(message.getSecureMessages(), message.getSecureMessagesCount());
        smDetailMainLayout.setContentDescription(bodyContent);
        smDetailReplyBodyET.requestFocus();
        getActivity().invalidateOptionsMenu();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(smDetailReplyBodyET, 0);

        resetSessionTimer();
    }

    /**
     * Reverses displayReplyMessage: removes this watcher, hides the editor, restores sender and
     * date, and rebuilds the description with the view-mode rendering.
     */
    private void displayViewMessage() {
        isReplyMode = false;
        ((AuthCheckerActivity)(getActivity())).getSupportActionBar().setTitle(R.string.sm_title_view);
        smDetailReplyBodyET.removeTextChangedListener(this);
        smDetailReplyBodyET.setVisibility(View.GONE);
        smDetailSep1.setVisibility(View.GONE);

        smDetailFromTV.setVisibility(View.VISIBLE);
        smDetailSentDateTV.setVisibility(View.VISIBLE);

        String bodyContent = accessibility;
        bodyContent = bodyContent + populateMessageThread(message.getSecureMessages(), message.getSecureMessagesCount());
        smDetailMainLayout.setContentDescription(bodyContent);

        smDetailMainLayout.requestFocus();

        getActivity().invalidateOptionsMenu();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used so the keyboard closes whichever view held focus.
        View view = getActivity().getWindow().getDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        resetSessionTimer();
    }

    /**
     * On a true result the local copy is marked read and the unread count is reloaded; on false
     * nothing changes locally.
     */
    private void markMessageRead() {

        final ErrorHandler errorHandler = getCommonErrorHandler();
        Response.Listener <Boolean> listener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (result) {
                    message.setRead();
                    secureMessageMgr.loadSecureMessagesUnreadCount(errorHandler);
                }
            }
        };

        secureMessageMgr.markSecureMessageRead(message.getSecureMessageId(), listener, errorHandler);
    }

    private void sendReply() {
        // An empty body or a send already pending makes the tap do nothing.
        if (smDetailReplyBodyET.getText().toString().isEmpty()) return;
        if (operationInProgress) return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

        // The local message shadows the field: the outgoing thread carries only the thread id and
        // one new message holding the typed body.
        SecureMessageThread message = new SecureMessageThread();
        message.setSecureMessageId(this.message.getSecureMessageId());

        SecureMessageThread.SecureMessage sentMessage = new SecureMessageThread.SecureMessage();
        sentMessage.setBody(smDetailReplyBodyET.getText().toString());
        message.getSecureMessages().add(sentMessage);
        // Set before the request starts so repeated taps on send are ignored until a response or
        // an error arrives.
        operationInProgress = true;

        showProgressDialog(getString(R.string.spinner_sending_message));
        secureMessageMgr.sendReplySecureMessage(message, replayId, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                // The Boolean result is not inspected: any response resets the mode and in-flight
                // flags and tells listeners a message was sent.
                isReplyMode = false;
                operationInProgress = false;
                secureMessageMgr.notifyMessageSent();
                // Listeners are notified before this guard, so they hear about the send even if
                // the fragment has already been detached.
                if (getActivity() == null || smDetailReplyBodyET == null) return;
                smDetailReplyBodyET.setText("");
                getActivity().onBackPressed();
            }
        }, getCommonErrorHandler());
    }

    /**
     * Ignored before the thread loads or while another send or delete is pending.
     */
    private void deleteMessage() {
        if ((message == null)
                || operationInProgress) {
            return;
        }

        showProgressDialog(null);
        operationInProgress = true;
        secureMessageMgr.deleteSecureMessage(message.getSecureMessageId(),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        operationInProgress = false;

                        // success - notify listeners
                        secureMessageMgr.notifyMessageDeleted(message);
                        // Listeners are notified first, so the delete is reported even when there
                        // is no activity left to navigate back in.
                        if (getActivity() == null) return;
                        getActivity().onBackPressed();
                    }
                }, getCommonErrorHandler());
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must press confirm or cancel;
     * only confirm calls deleteMessage.
     */
    private void showDeleteConfirmDialog() {

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteMessage();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_sm_confirm_delete);
        String message = getString(R.string.dialog_message_sm_confirm_delete);
        String confirmButtonString = getString(R.string.confirm);
        String cancelButtonString = getString(R.string.cancel);
        boolean isCancellable = false;

        DialogFactory.createDialogAndShow(getContext(),
                title,
                message,
                confirmButtonString,
                confirmListener,
                cancelButtonString,
                cancelListener,
                isCancellable);
    }

    /**
     * One message with an attachment or an attachment request is enough to set the matching flag
     * for the whole thread.
     */
    private void checkForAttachmentsAndActions() {
        for (SecureMessageThread.SecureMessage msg : message.getSecureMessages()) {
            if (msg.isAttachment()) {
                hasAttachments = true;
            }
            if (msg.isAttachmentRequired()) {
                isRequireAttachment = true;
            }
        }
    }

    /**
     * Valid when there is no rule or no rule info; otherwise only the minimum length is checked,
     * e.g. minLength 1 with an empty body disables send. The maximum is enforced by the watcher
     * from setTextWatcher.
     */
    private boolean isDataValid() {
        ValidationRule messageBodyRule = DataCacheMgr.getInstance().getValidationRule("secureMessageBody");
        int bodyLength = smDetailReplyBodyET.getText().length();
        return ((messageBodyRule == null) || (messageBodyRule.getInfo() == null)
                || (bodyLength >= messageBodyRule.getInfo().getMinLength()));
    }

    /**
     * Renews both the local timer and the session through updateSessionWithBat, then clears the
     * warning flag so later touches stop renewing until the next warning.
     */
    private void resetSessionTimer() {
        SessionTimer.getInstance().resetTimer();
        UserAccountMgr.getInstance().updateSessionWithBat(getContext(), null, getCommonErrorHandler());
        isAboutToTimeOut = false;
    }

    /**
     * Attached once in onCreateView and kept for the life of the view, separate from the
     * fragment's own watcher that is added and removed with the mode.
     */
    private void setTextWatcher(final EditText editText, final ValidationRule rule) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (rule != null && rule.getInfo() != null) {
                    // Going over maxLength cuts the overflow from the end of the inserted text.
                    if ((rule.getInfo().getMaxLength() > 0) && (s.length() > rule.getInfo().getMaxLength())) {
                        // Example: maxLength 10, 8 chars present, 5 pasted at start 3; length 13,
                        // end 8, overflow 3, cut 5, so chars 5 to 7 of the paste are dropped and
                        // the cursor lands at 5.
                        int end = start + count;
                        int cut = Math.max(end - (s.length() - rule.getInfo().getMaxLength()), 0);
                        // setText runs this callback again; when the overflow fits within the
                        // inserted text the result is exactly maxLength long, so the second pass
                        // changes nothing.
                        editText.setText(TextUtils.concat(s.subSequence(0, cut), s.subSequence(end, s.length())));
                        editText.setSelection(cut);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the menu after every edit so the send item's enabled state follows
                // isDataValid.
                getActivity().invalidateOptionsMenu();
            }
        });
        if ((rule != null) && (rule.getInfo() != null)) {
            ValidationRule.ValidationInfo info = rule.getInfo();
            // The punctuation filter replaces any filters already on the field, so it is the only
            // InputFilter left.
            if (!StringUtils.isEmpty(info.getPunctuationSet())) {
                editText.setFilters(new InputFilter[]{
                        UIUtils.getInputFilterForRule(info.getPunctuationSet())
                });
            }
        }
    }

    /**
     * A new handler is built on each call; convertErrorCode is used as a hook to stop the loader
     * and progress dialog and clear the in-flight flag, returning the code unchanged.
     */
    private ErrorHandler getCommonErrorHandler() {
        return new ErrorHandler() {
            @Override
            public String convertErrorCode(String errorCode) {
                setLoading(false);
                dismissProgressDialog();
                operationInProgress = false;
                return errorCode;
            }

            // Declining a retry or hitting a timeout leaves the screen through a back press;
            // accepting a retry does nothing here.
            @Override public void onTryAgainNegativeClick() {
                getActivity().onBackPressed();
            }

            @Override public void onTryAgainPositiveClick() {}

            @Override public void onTimeOutClick() {
                getActivity().onBackPressed();
            }

            @Override public Activity getActivity() {
                return AbstractSecureMessageViewReplyFragment.this.getActivity();
            }
        };
    }
}
