/*
 * Shows a secure message thread as a vertical list of messages. newInstance stores the thread id
 * in the arguments; onCreate passes it to the parent class and builds the adapter. onCreateView
 * attaches the adapter to the RecyclerView. Both populate hooks replace the adapter's list and
 * return an empty string. Each row shows the sender, the formatted sent time and the body rendered
 * from HTML.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecureMessageViewReplyFragment extends AbstractSecureMessageViewReplyFragment {

    /**
     * Argument key for the thread id, written by newInstance and read back in onCreate.
     */
    public static final String ARG_MSG_ID = "secureMessageId";

    private Unbinder unbinder;

    @BindView(R.id.smDetailViewRV)
    RecyclerView smDetailViewRV;

    private SecureMessageDetailsAdapter secureMessasgeDetailsAdapter;
    /**
     * "hh" with "a" gives a 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat toDateFormatter = new SimpleDateFormat("yyyy/MM/dd hh:mm a");

    public SecureMessageViewReplyFragment() {
        super();
    }

    public static SecureMessageViewReplyFragment newInstance(final String smId) {
        SecureMessageViewReplyFragment fragment = new SecureMessageViewReplyFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_MSG_ID, smId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((AuthCheckerActivity)getActivity()).getSupportActionBar().setTitle(R.string.sm_title_view);

        if (getArguments() != null) {
            // Stored with putSerializable but read with getString; this works because the value is
            // a String.
            setSecureMessageId(getArguments().getString(ARG_MSG_ID));
        }

        secureMessasgeDetailsAdapter = new SecureMessageDetailsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the outer view and this layout is added into its container; binding
        // runs against that outer view, so the list must be inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        addViewToContainer(inflater.inflate(R.layout.fragment_secure_message_view, container, false));
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        smDetailViewRV.setLayoutManager(layoutManager);
        smDetailViewRV.setAdapter(secureMessasgeDetailsAdapter);

        return view;
    }

    @Override
    protected String populateMessageThread(List<SecureMessageThread.SecureMessage> messageThread, int unreadMessageIndex) {
        secureMessasgeDetailsAdapter.updateAdapter(messageThread);
        // The unread index is ignored; the whole thread is shown and an empty string is returned.
        return "";
    }

    @Override
    protected String populateMessageThreadOnReplyMode(List<SecureMessageThread.SecureMessage> messageThread, int unreadMessageIndex) {
        secureMessasgeDetailsAdapter.updateAdapter(messageThread);
        return "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sm_view, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Holds its own copy of the thread, replaced on each updateAdapter call.
     */
    class SecureMessageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SecureMessageThread.SecureMessage> messageThread;

        public SecureMessageDetailsAdapter() {
            this.messageThread = new ArrayList<SecureMessageThread.SecureMessage>();
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.smDetailFromTV)
            TextView smDetailFromTV;
            @BindView(R.id.smDetailSentDateTV)
            TextView smDetailSentDateTV;
            @BindView(R.id.smDetailBodyTV)
            TextView smDetailBodyTV;

            public MessageViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        public void updateAdapter(List<SecureMessageThread.SecureMessage> messageThread) {
            // Copying keeps later changes to the caller's list from reaching the adapter, and
            // notifyDataSetChanged rebinds every row.
            this.messageThread = new ArrayList<SecureMessageThread.SecureMessage>(messageThread);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_secure_message_detail_body, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SecureMessageThread.SecureMessage message = messageThread.get(position);
            MessageViewHolder messageViewHolder = (MessageViewHolder)holder;
            messageViewHolder.smDetailFromTV.setText(getResources().getString(R.string.sm_from, message.getSender()));
            String date = "";
            // Any failure while formatting, such as a missing sent time, leaves the date blank
            // instead of breaking the row bind.
            try {
                date = toDateFormatter.format(new Date(message.getSent().getTimeInMillis()));
            }
            catch(Exception e) {
                // Leave the date empty if it can't be formatted.
            }
            messageViewHolder.smDetailSentDateTV.setText(date);
            // The body is treated as HTML markup, so tags in it are rendered rather than shown as
            // text.
            messageViewHolder.smDetailBodyTV.setText(Html.fromHtml(message.getBody()));
        }

        @Override
        public int getItemCount() {
            return messageThread.size();
        }
    }

}
