package com.drabevex.bancapp.android.ui.securemessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SecureMessagesTest {

    private SmStandIn standIn;

    @Before
    public void setUp() throws Exception {
        SmStandIn.resetApp();
        standIn = new SmStandIn();
        standIn.register();
        standIn.installSession();
    }

    @After
    public void tearDown() {
        try {
            SmStandIn.drainBackgroundWork();
        } finally {
            SecureMessageMgr.getInstance().close();
            standIn.stop();
        }
    }

    private static ActivityController<SecureMessageMailboxActivity> mailbox(SecureMessageMgr.SecureMessageRequestType type) {
        return show(new Intent().putExtra("smRequestType", type));
    }

    /**
     * Starts the mailbox screen with its window shown before it resumes, as on a device, where no
     * reply can arrive between the two (the screens drop replies that come while not visible).
     */
    private static ActivityController<SecureMessageMailboxActivity> show(Intent intent) {
        return Robolectric.buildActivity(SecureMessageMailboxActivity.class, intent)
                .create().start().postCreate(null).visible().resume().postResume();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.smMailboxRV);
    }

    private static View row(Activity a, String subject) {
        RecyclerView rv = list(a);
        if (rv == null) {
            return null;
        }
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (subject.equals(((TextView) v.findViewById(R.id.secureMessageSubjectTV)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static String webText(Activity a) {
        WebView wv = a.findViewById(R.id.smViewWV);
        return wv == null || shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void inboxListsTheBanksMessages() {
        ActivityController<SecureMessageHomeActivity> home = Robolectric.buildActivity(SecureMessageHomeActivity.class).setup();
        home.get().findViewById(R.id.smHomeInboxLL).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();

        SecureMessageMailboxActivity inbox = show(next).get();
        SmStandIn.waitFor(() -> list(inbox).getAdapter() != null && list(inbox).getAdapter().getItemCount() == 2);

        assertNotNull(row(inbox, "Your Bonus Saver rate is going up"));
        assertNotNull(row(inbox, "When will my travel card arrive?"));
        assertEquals("Inbox", inbox.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void openingAnUnreadMessageLowersTheUnreadCount() throws Exception {
        List<Integer> counts = new ArrayList<>();
        SecureMessageMgr.getInstance().addUnreadCountListener(counts::add);
        ActivityController<SecureMessageHomeActivity> home = Robolectric.buildActivity(SecureMessageHomeActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.smHomeUnreadCountTV);
        SmStandIn.waitFor(() -> "1".equals(badge.getText().toString()));
        home.pause();
        counts.clear();

        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        SmStandIn.waitFor(() -> row(inbox, "Your Bonus Saver rate is going up") != null);
        row(inbox, "Your Bonus Saver rate is going up").performClick();
        SmStandIn.waitFor(() -> webText(inbox).contains("Bonus Saver earns 4.35%"));
        SmStandIn.waitFor(() -> counts.contains(0));
        assertEquals(0, standIn.mailbox("Unread").getAsJsonArray("secureMessageThreads").size());

        home.resume();
        SmStandIn.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aReplyAppearsInTheThread() {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        SmStandIn.waitFor(() -> row(inbox, "When will my travel card arrive?") != null);
        row(inbox, "When will my travel card arrive?").performClick();
        SmStandIn.waitFor(() -> webText(inbox).contains("posted yesterday"));

        shadowOf(inbox).clickMenuItem(R.id.menu_item_sm_view_reply);
        EditText reply = inbox.findViewById(R.id.smDetailReplyBodyET);
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.setText("Thanks, it came today.");
        shadowOf(inbox).clickMenuItem(R.id.menu_item_sm_reply_send);
        SmStandIn.waitFor(() -> row(inbox, "When will my travel card arrive?") != null);

        row(inbox, "When will my travel card arrive?").performClick();
        SmStandIn.waitFor(() -> webText(inbox).contains("Thanks, it came today."));
        assertTrue(webText(inbox).contains("posted yesterday"));
    }

    @Test
    public void aNewMessageAppearsInTheSentBox() {
        SecureMessageMailboxActivity compose = mailbox(SecureMessageMgr.SecureMessageRequestType.NEW).get();

        compose.findViewById(R.id.newSMCategoryTSV).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        SecureMessageAttributesActivity picker = Robolectric.buildActivity(SecureMessageAttributesActivity.class, pick).setup().get();
        RecyclerView options = picker.findViewById(R.id.smAttributesRV);
        SmStandIn.waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 4);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 4000);
        options.getChildAt(3).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SmStandIn.waitFor(() -> true);

        ((EditText) compose.findViewById(R.id.newSMSubjectET)).setText("Card limit");
        ((EditText) compose.findViewById(R.id.newSMBodyET)).setText("Please raise my card limit.");
        shadowOf(compose).clickMenuItem(R.id.menuitem_sm_new_send);
        SmStandIn.waitFor(compose::isFinishing);

        SecureMessageMailboxActivity sent = mailbox(SecureMessageMgr.SecureMessageRequestType.SENT).get();
        SmStandIn.waitFor(() -> row(sent, "Card limit") != null);
        assertEquals("Sent", sent.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deleteRemovesTheMessage() throws Exception {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        SmStandIn.waitFor(() -> row(inbox, "Your Bonus Saver rate is going up") != null);

        row(inbox, "Your Bonus Saver rate is going up").performLongClick();
        SecureMessageMailboxFragment fragment = (SecureMessageMailboxFragment)
                inbox.getSupportFragmentManager().findFragmentById(R.id.smMailboxContainerFL);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_sm_mailbox_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SmStandIn.waitFor(() -> list(inbox).getAdapter().getItemCount() == 1);
        assertEquals(1, standIn.mailbox("Received").getAsJsonArray("secureMessageThreads").size());
        assertNotNull(row(inbox, "When will my travel card arrive?"));
    }

    @Test
    public void aPushMessageIdOpensThatMessageOverTheInbox() throws Exception {
        String id = standIn.mailbox("Unread").getAsJsonArray("secureMessageThreads").get(0)
                .getAsJsonObject().get("secureMessageId").getAsString();
        Intent intent = new Intent().putExtra("smRequestType", SecureMessageMgr.SecureMessageRequestType.VIEW)
                .putExtra("smMsgId", id);
        SecureMessageMailboxActivity activity = show(intent).get();
        SmStandIn.waitFor(() -> webText(activity).contains("Bonus Saver earns 4.35%"));

        activity.onBackPressed();
        SmStandIn.waitFor(() -> row(activity, "When will my travel card arrive?") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFiltersFromThreeCharacters() {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        SmStandIn.waitFor(() -> list(inbox).getAdapter() != null && list(inbox).getAdapter().getItemCount() == 2);
        EditText search = inbox.findViewById(R.id.smMailboxSearchET);

        search.setText("tr");
        assertEquals(2, list(inbox).getAdapter().getItemCount());
        search.setText("travel");
        assertEquals(1, list(inbox).getAdapter().getItemCount());
        assertNotNull(row(inbox, "When will my travel card arrive?"));
        search.setText("");
        assertEquals(2, list(inbox).getAdapter().getItemCount());
    }

    @Test
    public void theMailboxLoadsAgainAfterAFailedLoad() throws Exception {
        ActivityController<SecureMessageMailboxActivity> controller = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED);
        SecureMessageMailboxActivity inbox = controller.get();
        SmStandIn.waitFor(() -> list(inbox).getAdapter().getItemCount() == 2);

        // A sent message makes the mailbox load again when it resumes; this load fails.
        standIn.dropConnections();
        SecureMessageMgr.getInstance().notifyMessageSent();
        controller.pause().resume();
        // The failing load's blocking wait ends only once the app's clock has passed its 61 s:
        // move the clock on while it waits for the dropped connection.
        Thread.sleep(500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(62));
        SmStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        SmStandIn.settle();

        standIn.restart();
        UserAccountMgr.getInstance().setAuthToken(standIn.sessionToken);
        String id = standIn.mailbox("Unread").getAsJsonArray("secureMessageThreads").get(0)
                .getAsJsonObject().get("secureMessageId").getAsString();
        standIn.call("DELETE", "/secure-message/" + id, standIn.sessionToken, null);
        SecureMessageMgr.getInstance().notifyMessageSent();
        controller.pause().resume();
        SmStandIn.waitFor(() -> list(inbox).getAdapter().getItemCount() == 1);
    }
}
