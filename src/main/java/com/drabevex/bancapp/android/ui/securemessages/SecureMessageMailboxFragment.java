/*
 * Shows one secure-message mailbox, inbox or sent box, as a list with text search, pull to refresh
 * and long-press multi-select delete. In onResume the fragment asks the SecureMessageMgr singleton
 * to load the mailbox; the result comes back through onMailboxLoaded, which hands it to the inner
 * adapter. The adapter keeps the full loaded list plus a visible copy that the search field
 * narrows. The selection lives in the fragment's multiSelectedMessages, read and changed by the
 * adapter, and is tied to a support ActionMode whose end resets it. Touches after a time-out
 * warning refresh the session.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SecureMessageMailboxFragment extends AuthorisedFragment implements SecureMessageMgr.SecureMessageMailboxListener,
        SecureMessageMgr.SecureMessageDeletedListener, SecureMessageMgr.SecureMessageSentListener,
        ActionMode.Callback, TextWatcher, SessionTimer.TimerStatusListener, View.OnTouchListener, UserSettingsMgr.UserSettingsListener {

    /**
     * Bundle key under which newInstance stores the mailbox type and onCreate reads it back.
     */
    public static final String ARG_MAILBOX_TYPE = "mboxType";

    /**
     * Search text shorter than this shows the full list; from this length on the list is filtered,
     * so typing "pa" shows everything and "pay" narrows it.
     */
    public static final int SEARCH_TEXT_MIN_LENGTH = 3;

    /**
     * Set by onBeforeSessionTimeOut and cleared by resetSessionTimer; while true, the next
     * finished touch on the list refreshes the session.
     */
    private boolean isAboutToTimeOut = false;

    @BindView(R.id.smMailboxRV)
    RecyclerView smMailboxRV;
    @BindView(R.id.smMailboxSearchET)
    EditText smMailboxSearchET;
    @BindView(R.id.smMailboxEmptyTV)
    TextView smMailboxEmptyTV;
    @BindView(R.id.smSwipeRefreshLayout)
    SwipeRefreshLayout smSwipeRefreshLayout;

    /**
     * Created in onCreate rather than onCreateView, so its lists outlive the view being destroyed
     * and rebuilt.
     */
    private SecureMessageMailboxListAdapter mailboxListAdapter;

    /**
     * True once a load has returned; onSecureMessageSent sets it back to false so the next
     * onResume fetches again instead of only redrawing.
     */
    private boolean hasMailboxLoaded = false;
    /**
     * Guards deleteSecureMessages against a second request while one is outstanding; the success
     * listener and the error handler both reset it.
     */
    private boolean operationInProgress = false;

    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Threads ticked in multi-select mode, read by the adapter when drawing rows; several paths
     * replace it with a new list rather than clearing it.
     */
    private List<SecureMessageThread> multiSelectedMessages;

    private Unbinder unbinder;
    /**
     * Stays the inbox when the fragment is created without arguments.
     */
    private SecureMessageMailboxActivity.SecureMessageMailboxType mailboxType = SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX;

    private SecureMessageMgr secureMessageMgr;
    private SecureMessageSelectedListener messageSelectedListener;


    /**
     * Starts with an empty selection so the adapter can check it before any long press.
     */
    public SecureMessageMailboxFragment() {
        multiSelectedMessages = new ArrayList<>();
    }

    /**
     * Carries the mailbox type in the arguments so onCreate can read it back whenever the fragment
     * is created from them.
     */
    public static SecureMessageMailboxFragment newInstance(SecureMessageMailboxActivity.SecureMessageMailboxType mailboxType) {
        SecureMessageMailboxFragment fragment = new SecureMessageMailboxFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MAILBOX_TYPE, mailboxType);
        fragment.setArguments(args);
        return fragment;
    }

    // workaround for changing ActionMode colour
    public static void setActionModeBackgroundColor(ActionMode mode, int color) {
        // Reads the private mContextView field of StandaloneActionMode by reflection and paints
        // it; any failure, including a mode of another class, is swallowed and the bar keeps its
        // default colour.
        try {
            final StandaloneActionMode standaloneActionMode = (StandaloneActionMode)mode;
            final Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
            field.setAccessible(true);
            View view = (View) field.get(standaloneActionMode);
            view.setBackground(new ColorDrawable(color));
        } catch (Throwable t) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mailboxType = (SecureMessageMailboxActivity.SecureMessageMailboxType) getArguments().getSerializable(ARG_MAILBOX_TYPE);
        }

        secureMessageMgr = SecureMessageMgr.getInstance();
        mailboxListAdapter = new SecureMessageMailboxListAdapter();

        // These three listeners stay registered from onCreate to onDestroy, while the mailbox load
        // listeners are only kept from onResume to onPause.
        UserSettingsMgr.getInstance().addListener(this);
        secureMessageMgr.addMessageDeletedListener(this);
        secureMessageMgr.addMessageSentListener(this);
    }

    @Override
    public void onDestroy() {
        // Mirrors the three registrations made in onCreate.
        UserSettingsMgr.getInstance().removeListener(this);
        secureMessageMgr.removeMessageDeletedListener(this);
        secureMessageMgr.removeMessageSentListener(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secure_message_mailbox, container, false);
        // Fills the BindView fields; the returned unbinder clears them in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // The view returned by addLoader, not the inflated layout itself, is what this method
        // hands back.
        view = addLoader(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        smMailboxRV.setLayoutManager(layoutManager);
        smMailboxRV.setAdapter(mailboxListAdapter);

        // A pull reloads the current mailbox. onMailboxLoaded stops the indicator on success, and
        // a MailboxErrorHandler stops it on failure.
        smSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the mailbox this fragment shows is reloaded; each request gets its own
                // MailboxErrorHandler.
                if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX) {
                    SecureMessageMgr.getInstance().loadSecureMessagesInbox(new MailboxErrorHandler());

                } else if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.SENTBOX) {
                    SecureMessageMgr.getInstance().loadSecureMessagesSentBox(new MailboxErrorHandler());
                }
            }
        });

        // onTouch never consumes the event, so this listener only watches for finished touches.
        smMailboxRV.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references when the view goes; the adapter and its lists are kept for the
        // next view.
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set here and cleared in onPause, so time-out warnings reach this fragment only while it
        // is resumed.
        SessionTimer.getInstance().setStatusListener(this);
        // Registered only while resumed, so search text restored or changed while paused does not
        // run the filter.
        smMailboxSearchET.addTextChangedListener(this);

        if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX) {
            ((AuthCheckerActivity) getActivity()).getSupportActionBar().setTitle(R.string.sm_title_inbox);
            // Only the listener for this fragment's mailbox is added, and onPause removes the same
            // one.
            secureMessageMgr.addInboxLoadedListener(this);

        } else if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.SENTBOX) {
            ((AuthCheckerActivity) getActivity()).getSupportActionBar().setTitle(R.string.sm_title_sent_box);
            secureMessageMgr.addSentboxLoadedListener(this);
        }

        // With nothing in the adapter the full loader is shown; with rows from an earlier load
        // they stay visible and only the pull-to-refresh spinner runs.
        if (!hasMailboxLoaded) {
            if (mailboxListAdapter.getItemCount() == 0) {
                setLoading(true);
            } else {
                // show pull to reload view whilst refreshing
                smSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        smSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }

            // Success arrives through onMailboxLoaded via the listener added above; failure goes
            // to the new MailboxErrorHandler.
            if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX) {
                SecureMessageMgr.getInstance().loadSecureMessagesInbox(new MailboxErrorHandler());

            } else if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.SENTBOX) {
                SecureMessageMgr.getInstance().loadSecureMessagesSentBox(new MailboxErrorHandler());
            }
        } else {
            // Already loaded: no request is made, the loader is hidden and rows are redrawn from
            // the adapter's lists, which deletion callbacks may have changed meanwhile.
            setLoading(false);
            mailboxListAdapter.updateDataSet();
        }

        // If user settings are ready the FAB is set up now; otherwise onUserSettingsInitialised
        // does it when they arrive, so either order works.
        if (UserSettingsMgr.getInstance().isInitialised()) {
            ((SecureMessageMailboxActivity) getActivity()).loadFab(SecureMessageMgr.getInstance().canCreateNewMessage());
        }
    }

    @Override
    public void onPause() {
        smMailboxSearchET.removeTextChangedListener(this);
        SessionTimer.getInstance().setStatusListener(null);

        if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX) {
            secureMessageMgr.removeInboxLoadedListener(this);

        } else if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.SENTBOX) {
            secureMessageMgr.removeSentboxLoadedListener(this);
        }

        // Finishing runs onDestroyActionMode, so leaving the screen drops any selection.
        if (actionMode != null) {
            actionMode.finish();
        }

        super.onPause();
    }

    //customise the menu that will be visible to toggle between multi-select, delete, etc...
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        //Inflate the Multi Select menu
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_sm_mailbox_multi_select, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    //delete asks for confirmation, select all selects every listed message
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_sm_mailbox_delete:
                showDeleteConfirmDialog();
                return true;

            case R.id.menu_item_sm_mailbox_select_all:
                mailboxListAdapter.selectAll();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resets every piece of multi-select state and redraws so no row keeps its selected look;
        // reached from finish calls in onPause, the delete success listener, updateAdapter,
        // selectAll and whenever the selected count drops to zero.
        actionMode = null;
        isMultiSelect = false;
        multiSelectedMessages = new ArrayList<>();
        mailboxListAdapter.refreshAdapter();
    }

    public void setMessageSelectedListener(SecureMessageSelectedListener messageSelectedListener) {
        this.messageSelectedListener = messageSelectedListener;
    }

    @Override
    public void onMailboxLoaded(List<SecureMessageThread> messages) {
        // Success path of a load: both loading indicators stop and later onResume calls only
        // redraw.
        setLoading(false);
        hasMailboxLoaded = true;
        smSwipeRefreshLayout.setRefreshing(false);

        // reset search
        smMailboxSearchET.setText("");

        // Clearing the search text just before fires onTextChanged while the watcher is
        // registered, which restores the visible list; updateAdapter then replaces both lists and
        // ends any action mode.
        if (messages != null && !messages.isEmpty()) {

            mailboxListAdapter.updateAdapter(messages);
            smMailboxEmptyTV.setVisibility(View.GONE);

        } else {
            // A null or empty result still resets the adapter, with a new empty list, and shows
            // the empty-state text.
            mailboxListAdapter.updateAdapter(new ArrayList<SecureMessageThread>());
            smMailboxEmptyTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSecureMessageSent() {
        // Only marks the mailbox stale; the reload happens on the next onResume.
        hasMailboxLoaded = false;
    }

    @Override
    public void onSecureMessageDeleted(SecureMessageThread message) {

        // Removes the thread by ID from both adapter lists and updates the empty-state text.
        mailboxListAdapter.deleteMessage(message);
    }

    @Override
    public void onUserSettingsInitialised() {
        ((SecureMessageMailboxActivity) getActivity()).loadFab(isVisible() && SecureMessageMgr.getInstance().canCreateNewMessage());
    }

    // resets sessions timer once a touch event has occurred
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the end of a touch counts, and only after the timer has warned of a time-out, so
        // ordinary scrolling does not refresh the session each time.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (isAboutToTimeOut) {
                resetSessionTimer();
            }
        }

        // Returning false leaves the touch to the RecyclerView, so scrolling and row taps still
        // work.
        return false;
    }

    //Filter when character is types into field
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every change, including clearing the field, goes to the filter, which decides by length
        // whether to narrow or restore.
        String textFilter = s.toString();
        mailboxListAdapter.filter(textFilter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBeforeSessionTimeOut() {
        isAboutToTimeOut = true;
    }

    // keeps session alive if touched
    private void resetSessionTimer() {
        // Errors from the session refresh are returned unchanged and its dialog buttons do
        // nothing.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public Activity getActivity() {
                return SecureMessageMailboxFragment.this.getActivity();
            }

            @Override
            public String convertErrorCode(String errorCodeText) {
                return errorCodeText;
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

        // The local timer and the server session are refreshed together; clearing the flag below
        // stops further touches from repeating this until the next warning.
        SessionTimer.getInstance().resetTimer();
        UserAccountMgr.getInstance().updateSessionWithBat(getContext(), null, errorHandler);

        isAboutToTimeOut = false;
    }

    //Alert dialog if a user decided to delete a Secure Message
    private void showDeleteConfirmDialog() {

        //Positive selection will proceed with the delete operation
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog closes before the request starts; the request's own progress dialog
                // then takes over.
                deleteSecureMessages();
            }
        };

        //Negative selection will return the user back to the message mailbox
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_sm_confirm_delete);
        String message = getString(R.string.dialog_message_sm_confirm_delete);
        String positiveButton = getString(R.string.confirm);
        String negativeButton = getString(R.string.cancel);

        DialogFactory.createDialogAndShow(getContext(), title, message, positiveButton, positiveListener, negativeButton, negativeListener, false);
    }

    //Used to make API request to delete securemessage(s)
    private void deleteSecureMessages() {

        //Error handler resets the in-progress state and hides the progress dialog on failure
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public Activity getActivity() {
                return SecureMessageMailboxFragment.this.getActivity();
            }

            @Override
            public String convertErrorCode(String errorCodeText) {
                // Failure path: clears the guard so delete can be tried again and hides the
                // progress dialog shown before the request.
                operationInProgress = false;
                dismissProgressDialog();

                return errorCodeText;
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

        //Success listener will remove the multiselectedMessages item from the mailboxlistadapter and close out of the actionmode bar
        Response.Listener<Boolean> successListener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {

                // The selection still holds the threads that were sent, since the action mode
                // stays open until finish below; they are removed by ID from both adapter lists.
                mailboxListAdapter.deleteMessages(multiSelectedMessages);
                multiSelectedMessages.clear();

                if (actionMode != null) {
                    // finish runs onDestroyActionMode, which swaps in a fresh selection list and
                    // redraws.
                    actionMode.finish();
                }

                // reset
                operationInProgress = false;
                dismissProgressDialog();
            }
        };

        // prevent duplicate requests
        if (!operationInProgress && multiSelectedMessages != null && !multiSelectedMessages.isEmpty()) {
            // The progress dialog and guard are set before the request, so a second confirm while
            // it runs does nothing; an empty selection sends nothing at all.
            showProgressDialog(null);
            operationInProgress = true;

            // The IDs go as one comma-separated string, so threads with IDs 11, 22 and 33 give
            // "11,22,33".
            StringBuilder secureMessageIds = new StringBuilder();

            for (SecureMessageThread secureMessageThread : multiSelectedMessages) {
                secureMessageIds.append(secureMessageThread.getSecureMessageId());

                // separate ids with commas, none after the last one
                if (multiSelectedMessages.indexOf(secureMessageThread) != (multiSelectedMessages.size() - 1)) {
                    secureMessageIds.append(",");
                }
            }

            // One request covers every selected thread; the outcome arrives at successListener or
            // errorHandler.
            secureMessageMgr.deleteSecureMessage(secureMessageIds.toString(), successListener, errorHandler);
        }
    }

    /**
     * Set by the host to open a tapped thread; it is called only outside multi-select mode, after
     * the thread is marked read.
     */
    public interface SecureMessageSelectedListener {
        void onMessageSelected(SecureMessageThread message);
    }

    @Override
    public void onUserAuthorised() {
        // no op
    }

    /**
     * allMessages holds the last loaded mailbox and messages the subset shown after search and
     * deletions; every row and every position refers to messages.
     */
    class SecureMessageMailboxListAdapter extends RecyclerView.Adapter<SecureMessageMailboxListAdapter.MailboxViewHolder> {
        private List<SecureMessageThread> allMessages, messages;
        private SimpleDateFormat toDateFormatter;
        /**
         * Last search text in lower case, used to tell whether new text only extends the previous
         * search.
         */
        private String filterText = "";

        SecureMessageMailboxListAdapter() {
            this.allMessages = new ArrayList<>();
            this.messages = new ArrayList<>();
            // The row date pattern is read from a string resource when the adapter is built.
            this.toDateFormatter = new SimpleDateFormat(getString(R.string.sm_message_list_date_format));
        }

        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_secure_message_mailbox, parent, false);
            return new MailboxViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MailboxViewHolder holder, final int position) {
            // position indexes the visible list messages, not allMessages.
            final SecureMessageThread secureMessageThread = messages.get(position);

            if (!StringUtils.isEmpty(secureMessageThread.getSubject())) {
                // The subject is trimmed for display; a null or empty subject leaves the row
                // blank, since recycled rows would otherwise keep an old subject.
                holder.secureMessageSubjectTV.setText(secureMessageThread.getSubject().trim());
            } else {
                holder.secureMessageSubjectTV.setText("");
            }

            // Read state sets both the status icon, tinted with SRC_IN, and the subject colour
            // from the same colour resource.
            if (secureMessageThread.isUnread()) {
                holder.secureMessageStatusIconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sm_unread));
                holder.secureMessageStatusIconIV.setColorFilter(ContextCompat.getColor(getContext(), R.color.sm_mailbox_subject_unread), PorterDuff.Mode.SRC_IN);
                holder.secureMessageSubjectTV.setTextColor(ContextCompat.getColor(getContext(), R.color.sm_mailbox_subject_unread));
            } else {
                holder.secureMessageStatusIconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sm_read));
                holder.secureMessageStatusIconIV.setColorFilter(ContextCompat.getColor(getContext(), R.color.sm_mailbox_subject_read), PorterDuff.Mode.SRC_IN);
                holder.secureMessageSubjectTV.setTextColor(ContextCompat.getColor(getContext(), R.color.sm_mailbox_subject_read));
            }

            // A selected row shows the selected icon without tint, overriding the read or unread
            // icon set above.
            if (multiSelectedMessages.contains(secureMessageThread)) {
                holder.itemView.setSelected(true);
                holder.secureMessageStatusIconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sm_mailbox_seleceted));
                holder.secureMessageStatusIconIV.clearColorFilter();
            } else {
                holder.itemView.setSelected(false);
            }

            String dateText;
            String bodyText;

            //Ensure body is reset for all messages
            holder.secureMessageBodyTV.setText("");

            String body = "";
            SecureMessageThread.SecureMessage lastMessage = null;
            // Date, body preview and attachment icon come from the thread's message at index 0; a
            // thread with no messages shows none of them.
            if (!secureMessageThread.getSecureMessages().isEmpty()) {
                lastMessage = secureMessageThread.getSecureMessages().get(0);
                body = lastMessage.getBody();

                try {
                    // A failure while reading or formatting the sent time is logged and leaves the
                    // date blank rather than stopping the bind.
                    dateText = toDateFormatter.format(new Date(lastMessage.getSent().getTimeInMillis()));
                } catch (Exception ex) {
                    dateText = "";
                    Log.e(SecureMessageMailboxListAdapter.class.getSimpleName(), ex.getMessage(), ex);
                }
            } else {
                dateText = "";
            }

            // secure message lastMessage attachment icon
            holder.secureMessageAttachmentIconIV.setVisibility((lastMessage != null && lastMessage.isAttachment()) ? View.VISIBLE : View.GONE);

            // body preview as plain single-line text
            if (body != null) {
                // HTML becomes plain text, line breaks become spaces and runs of spaces shrink to
                // one, so text reading "Hi\n\nthere" after fromHtml becomes "Hi  there" and then
                // "Hi there".
                bodyText = Html.fromHtml(body).toString();
                bodyText = bodyText.replace("\n", " ").replaceAll("[ ]{2,}", " ").trim();
                bodyText = bodyText != null ? bodyText : "";
                holder.secureMessageBodyTV.setText(bodyText);
            }

            holder.secureMessageDateTV.setText(dateText);

            // The replied icon shows in the inbox when the client sent last, and in the sent box
            // when the institution did.
            if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.INBOX) {
                if (SecureMessageMgr.SecureMessageSenderType.CLIENT.equals(secureMessageThread.getLastSender())) {
                    holder.secureMessageRepliedIconIV.setVisibility(View.VISIBLE);
                } else {
                    holder.secureMessageRepliedIconIV.setVisibility(View.GONE);
                }
            } else if (mailboxType == SecureMessageMailboxActivity.SecureMessageMailboxType.SENTBOX) {
                if (SecureMessageMgr.SecureMessageSenderType.INSTITUTION.equals(secureMessageThread.getLastSender())) {
                    holder.secureMessageRepliedIconIV.setVisibility(View.VISIBLE);
                } else {
                    holder.secureMessageRepliedIconIV.setVisibility(View.GONE);
                }
            }

            // simple click handlers to allow multi selection or display details
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select mode a tap toggles the row; otherwise the thread is marked
                    // read and passed to the listener.
                    if (isMultiSelect) {
                        multiSelect(position);
                    } else if (messageSelectedListener != null) {
                        secureMessageThread.setRead();
                        messageSelectedListener.onMessageSelected(secureMessageThread);
                    }
                }
            });

            // long click handler - create action mode and begin multi selection
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first long press starts a new selection and opens the action mode with
                    // this fragment as its callback, coloured for secure messages.
                    if (!isMultiSelect) {
                        multiSelectedMessages = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = ((BancAppActivty) getActivity()).startSupportActionMode(SecureMessageMailboxFragment.this);
                            setActionModeBackgroundColor(actionMode, getResources().getColor(R.color.section_secure_message));
                        }
                    }

                    // Toggles the pressed row, so long-pressing a selected row during multi-select
                    // deselects it.
                    multiSelect(position);

                    // Returning true consumes the long press so the click listener does not also
                    // run.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Selects only the rows now shown, so threads hidden by a search stay unselected; an empty
         * visible list ends the mode instead.
         */
        public void selectAll() {
            multiSelectedMessages = new ArrayList<>();
            multiSelectedMessages.addAll(messages);

            if (multiSelectedMessages.size() > 0){
                actionMode.setTitle(getString(R.string.sm_selected_count, String.valueOf(multiSelectedMessages.size())));
            } else {
                actionMode.finish();
            }

            updateDataSet();
        }

        public void refreshAdapter() {
            notifyDataSetChanged();
        }

        /**
         * Ends any selection, keeps the given list object itself as allMessages and copies it into
         * messages, so search can narrow messages while allMessages stays complete; removeItem
         * later removes from that same list object.
         */
        public void updateAdapter(List<SecureMessageThread> allMessages) {
            multiSelectedMessages.clear();

            if (actionMode != null) {
                actionMode.finish();
            }

            this.allMessages = allMessages;

            messages.clear();
            messages.addAll(this.allMessages);

            updateDataSet();
        }

        public void deleteMessage(SecureMessageThread message) {
            removeItem(message);
            updateDataSet();
        }

        /**
         * The loop reads the passed list while removeItem edits only messages and allMessages, so
         * iterating multiSelectedMessages here is not disturbed.
         */
        public void deleteMessages(List<SecureMessageThread> messages){
            for (SecureMessageThread message : messages){
                removeItem(message);
            }
            updateDataSet();
        }

        private void updateDataSet() {
            // The empty-state text is changed only while the fragment is visible; the rows are
            // redrawn either way.
            if (isVisible()) {
                if (messages != null && !messages.isEmpty()) {
                    smMailboxEmptyTV.setVisibility(View.GONE);
                } else {
                    smMailboxEmptyTV.setVisibility(View.VISIBLE);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Removes the first thread with a matching ID from each list; an ID found in neither
         * changes nothing.
         */
        private void removeItem(SecureMessageThread message) {

            //Remove the message from the adapter
            for (int i = 0; i < messages.size(); i++){

                if (message.getSecureMessageId().equals(messages.get(i).getSecureMessageId())){
                    messages.remove(i);
                    break;
                }
            }

            for (int i = 0; i < this.allMessages.size(); i++){
                if (message.getSecureMessageId().equals(this.allMessages.get(i).getSecureMessageId())){
                    this.allMessages.remove(i);
                    break;
                }
            }
        }

        //Remove message from multiselect collection
        private void removeMultiSelectItem(SecureMessageThread message) {
            // Used by filter so a thread hidden by search also leaves the selection and the count
            // in the action bar title follows; if none remain the mode ends.
            if (multiSelectedMessages.contains(message)) {
                multiSelectedMessages.remove(message);

                if (multiSelectedMessages.size() > 0) {
                    actionMode.setTitle(getString(R.string.sm_selected_count, String.valueOf(multiSelectedMessages.size())));
                } else {
                    actionMode.finish();
                }
            }
        }

        //adds xor removes item from the checklist of selected items
        public void multiSelect(int position) {
            // Does nothing unless an action mode is open; a toggle that leaves zero selected ends
            // the mode, which clears multi-select state.
            if (actionMode != null) {
                SecureMessageThread message = messages.get(position);

                if (multiSelectedMessages.contains(message)) {
                    multiSelectedMessages.remove(message);
                } else {
                    multiSelectedMessages.add(message);
                }

                if (multiSelectedMessages.size() > 0) {
                    actionMode.setTitle(getString(R.string.sm_selected_count, String.valueOf(multiSelectedMessages.size())));
                } else {
                    actionMode.finish();
                }

                refreshAdapter();
            }
        }

        // filters messages by subject and body of the first message
        public void filter(String filterText) {

            // Text that extends the last search narrows the current list further; other text
            // starts again from allMessages, so after "pay" then "paym", typing "pat" refills the
            // list before filtering.
            if (filterText.length() >= SEARCH_TEXT_MIN_LENGTH) {
                // If the text no longer extends the previous filter, reset the filter
                if (!filterText.toLowerCase().startsWith(this.filterText)) {
                    messages.clear();
                    messages.addAll(allMessages);
                }

                this.filterText = filterText.toLowerCase();

                // A thread stays if its subject is null or contains the text, or its first message
                // body contains it; any other thread is removed here and unticked.
                Iterator<SecureMessageThread> filterListIterator = messages.iterator();

                while (filterListIterator.hasNext()) {
                    SecureMessageThread message = filterListIterator.next();
                    SecureMessageThread.SecureMessage lastMessage = message.getSecureMessages().isEmpty() ? null : message.getSecureMessages().get(0);
                    String body = lastMessage != null ? lastMessage.getBody() : null;

                    if ((message.getSubject() != null && !message.getSubject().toLowerCase().contains(this.filterText)) &&
                            (body != null && !body.toLowerCase().contains(this.filterText))) {

                        filterListIterator.remove();
                        removeMultiSelectItem(message);
                    } else if (body == null && (message.getSubject() != null && !message.getSubject().toLowerCase().contains(this.filterText))) {
                        filterListIterator.remove();
                        removeMultiSelectItem(message);
                    }
                }
            } else {
                // Under three characters no search applies and the full loaded list is shown
                // again.
                messages.clear();
                messages.addAll(allMessages);
            }

            // Redraws and updates the empty-state text for the new visible list.
            updateDataSet();
        }

        public class MailboxViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.secureMessageStatusIconIV)
            ImageView secureMessageStatusIconIV;

            @BindView(R.id.secureMessageAttachmentIconIV)
            ImageView secureMessageAttachmentIconIV;

            @BindView(R.id.secureMessageRepliedIconIV)
            ImageView secureMessageRepliedIconIV;

            @BindView(R.id.secureMessageDateTV)
            TextView secureMessageDateTV;

            @BindView(R.id.secureMessageSubjectTV)
            TextView secureMessageSubjectTV;

            @BindView(R.id.secureMessageBodyTV)
            TextView secureMessageBodyTV;

            public MailboxViewHolder(View itemView) {
                super(itemView);

                // Fills the row fields through the holder's ViewBinding class.
                ButterKnife.bind(this, itemView);
                // Lets the long-press handler set in onBindViewHolder start multi-select.
                itemView.setLongClickable(true);
            }
        }
    }

    // error handler for the mailbox load API calls, stops the refresh indicator; one per load,
    // since a handler stays failed once it has seen an error
    private class MailboxErrorHandler extends ErrorHandler {

        @Override
        public Activity getActivity() {
            return SecureMessageMailboxFragment.this.getActivity();
        }

        @Override
        public String convertErrorCode(String errorCodeText) {
            // Any load error stops both the pull-to-refresh spinner and the full loader, and
            // passes the code on unchanged.
            smSwipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            return errorCodeText;
        }

        @Override
        public void onTryAgainPositiveClick() {
            // Each dialog choice below stops the spinner, so the list can be pulled again.
            smSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onTryAgainNegativeClick() {
            smSwipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Choosing to do nothing leaves the mailbox screen through the activity's back handling.
         */
        @Override
        public void onDoNothingDialogClick() {
            ((AuthCheckerActivity)getActivity()).onBackPressed();
        }

        @Override
        public void onTimeOutClick() {
            smSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
