package com.drabevex.bancapp.android.ui.securemessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.DrawerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

/**
 * Secure messages landing page, reached from the drawer or a push message without a message id.
 * It shows the unread count and leads to the inbox, the sent box and a new message, each in
 * SecureMessageMailboxActivity.
 */
public class SecureMessageHomeActivity extends AuthCheckerActivity implements View.OnClickListener,
        SecureMessageMgr.SecureMessageUnreadCountListener {

    private TextView unreadCountTV;
    private View newMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);
        setContentView(R.layout.activity_secure_message_home);
        getSupportActionBar().setTitle(R.string.sm_title_home);

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > secure messages");

        unreadCountTV = (TextView) findViewById(R.id.smHomeUnreadCountTV);
        newMessageView = findViewById(R.id.smHomeNewMessageLL);
        findViewById(R.id.smHomeInboxLL).setOnClickListener(this);
        findViewById(R.id.smHomeSentBoxLL).setOnClickListener(this);
        newMessageView.setOnClickListener(this);

        setSelectedMenuItem(DrawerActivity.SelectedDrawerItem.SECURE_MESSAGES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDrawerItemSelected(DrawerActivity.SelectedDrawerItem.SECURE_MESSAGES);

        SecureMessageMgr secureMessageMgr = SecureMessageMgr.getInstance();
        secureMessageMgr.addUnreadCountListener(this);
        // The stored count shows at once; a fresh one follows once the user is initialised.
        showUnreadCount(secureMessageMgr.getSecureMessagesUnreadCount());

        if (isUserInit()) {
            loadUnreadCount();
        }
    }

    @Override
    protected void onPause() {
        SecureMessageMgr.getInstance().removeUnreadCountListener(this);
        super.onPause();
    }

    @Override
    protected void onUserInit() {
        findViewById(R.id.smHomeNewMessageLL).setVisibility(SecureMessageMgr.getInstance().canCreateNewMessage() ? View.VISIBLE : View.GONE);
        loadUnreadCount();
    }

    @Override
    public void onSecureMessageUnreadCountLoaded(int unreadCount) {
        showUnreadCount(unreadCount);
    }

    @Override
    public void onClick(View v) {
        SecureMessageMgr.SecureMessageRequestType requestType;

        switch (v.getId()) {
            case R.id.smHomeInboxLL:
                requestType = SecureMessageMgr.SecureMessageRequestType.RECEIVED;
                break;
            case R.id.smHomeSentBoxLL:
                requestType = SecureMessageMgr.SecureMessageRequestType.SENT;
                break;
            case R.id.smHomeNewMessageLL:
                requestType = SecureMessageMgr.SecureMessageRequestType.NEW;
                break;
            default:
                return;
        }

        Intent intent = new Intent(this, SecureMessageMailboxActivity.class);
        intent.putExtra(SecureMessageMailboxActivity.EXTRA_REQUEST_TYPE, requestType);
        startActivity(intent);
    }

    /**
     * Reads the count with the stored secure message token. Without a token yet, a new one is
     * requested, which brings the count with it.
     */
    private void loadUnreadCount() {
        SecureMessageMgr secureMessageMgr = SecureMessageMgr.getInstance();

        if (StringUtils.isEmpty(UserAccountMgr.getInstance().getUserData(this, "SECURE_MESSAGE_TOKEN"))) {
            secureMessageMgr.createSecureMessageTokenWithUnreadCount(newSilentErrorHandler());
        } else {
            secureMessageMgr.loadSecureMessagesUnreadCount(newSilentErrorHandler());
        }
    }

    private void showUnreadCount(int unreadCount) {
        unreadCountTV.setText(String.valueOf(unreadCount));
        unreadCountTV.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A new handler per call, so one failed count does not silence the next. Every error code is
     * mapped to the no-dialog code: the count just stays as it was.
     */
    private ErrorHandler newSilentErrorHandler() {
        return new ErrorHandler() {
            @Override
            public String convertErrorCode(String code) {
                return code;
            }

            @Override
            public int convertErrorCode(int code) {
                return ERROR_DO_NOTHING_NO_DIALOG;
            }

            @Override
            public void onTimeOutClick() {
            }

            @Override
            public void onTryAgainNegativeClick() {
            }

            @Override
            public void onTryAgainPositiveClick() {
            }

            @Override
            public Activity getActivity() {
                return SecureMessageHomeActivity.this;
            }
        };
    }
}
