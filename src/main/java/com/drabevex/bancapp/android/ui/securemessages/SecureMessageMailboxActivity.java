package com.drabevex.bancapp.android.ui.securemessages;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

/**
 * Hosts one mailbox (inbox or sent box) and the screens opened from it: a message with its reply
 * mode, and a new message. The request type extra picks the first screen: RECEIVED or UNREAD the
 * inbox, SENT the sent box, NEW a new message, VIEW the message in the message id extra over the
 * inbox. Back and up first leave reply mode, then go back one screen, then close.
 */
public class SecureMessageMailboxActivity extends AuthCheckerActivity
        implements SecureMessageMailboxFragment.SecureMessageSelectedListener, View.OnClickListener {

    public static final String EXTRA_REQUEST_TYPE = "smRequestType";
    public static final String EXTRA_MESSAGE_ID = "smMsgId";

    /**
     * The two mailboxes a SecureMessageMailboxFragment can show.
     */
    public enum SecureMessageMailboxType {
        INBOX,
        SENTBOX
    }

    private View newMessageFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_secure_message_mailbox);

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > secure messages mailbox");

        newMessageFab = findViewById(R.id.smMailboxNewFAB);
        newMessageFab.setOnClickListener(this);

        // After a rotation the fragment manager brings the screens back by itself.
        if (savedInstanceState == null) {
            SecureMessageMgr.SecureMessageRequestType requestType =
                    (SecureMessageMgr.SecureMessageRequestType) getIntent().getSerializableExtra(EXTRA_REQUEST_TYPE);

            if (requestType == SecureMessageMgr.SecureMessageRequestType.NEW) {
                showNewMessage(false);
            } else {
                SecureMessageMailboxType mailboxType = requestType == SecureMessageMgr.SecureMessageRequestType.SENT
                        ? SecureMessageMailboxType.SENTBOX : SecureMessageMailboxType.INBOX;
                showFragment(SecureMessageMailboxFragment.newInstance(mailboxType), false);

                String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
                if (requestType == SecureMessageMgr.SecureMessageRequestType.VIEW && messageId != null) {
                    showFragment(SecureMessageViewReplyWebViewFragment.newInstance(messageId), true);
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also reached for mailboxes restored after a rotation, which lost their listener.
        if (fragment instanceof SecureMessageMailboxFragment) {
            ((SecureMessageMailboxFragment) fragment).setMessageSelectedListener(this);
        }
    }

    @Override
    protected void onUserInit() {
        // The fragments wait for the user themselves.
    }

    @Override
    public void onMessageSelected(SecureMessageThread message) {
        showFragment(SecureMessageViewReplyWebViewFragment.newInstance(message.getSecureMessageId()), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smMailboxNewFAB) {
            showNewMessage(true);
        }
    }

    /**
     * Shows or hides the new message button. The mailbox calls it when it resumes and when the
     * user settings arrive.
     */
    public void loadFab(boolean visible) {
        newMessageFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.smMailboxContainerFL);

        if (current instanceof AbstractSecureMessageViewReplyFragment
                && ((AbstractSecureMessageViewReplyFragment) current).onBackPressed()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void showNewMessage(boolean addToBackStack) {
        // The new message screen sets no title of its own.
        getSupportActionBar().setTitle(R.string.sm_title_new);
        showFragment(SecureMessageNewFragment.newInstance(), addToBackStack);
    }

    /**
     * Puts the fragment in the container. The button only belongs to the mailbox, which shows it
     * again when it resumes.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        loadFab(false);

        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.smMailboxContainerFL, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.smMailboxContainerFL, fragment)
                    .commit();
        }
    }
}
