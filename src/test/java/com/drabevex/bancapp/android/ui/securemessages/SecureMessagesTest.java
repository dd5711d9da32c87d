/*
 * Drives the secure-message screens end to end against a local BankServer, which startBank starts
 * and stopBank stops around each test, after register logs a customer in. Screens are built from
 * the intents a previous screen started, since Robolectric records a started activity instead of
 * launching it. waitFor holds each step until the screens show the expected rows or page text.
 * bankList and bank read or change the server's data over HTTP with the app's current session
 * token, so a test can check what the server holds after a screen's action. logOut drains the
 * app's AsyncTask loads before closing SecureMessageMgr, and stops the server even when either
 * step throws.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import static com.drabevex.bancapp.android.testing.BankingSession.register;
import static com.drabevex.bancapp.android.testing.BankingSession.settle;
import static com.drabevex.bancapp.android.testing.BankingSession.startBank;
import static com.drabevex.bancapp.android.testing.BankingSession.stopBank;
import static com.drabevex.bancapp.android.testing.BankingSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import bankserver.BankServer;

/**
 * Secure messages through their screens, logged in as the bank stand-in's customer (registered
 * through the app's own screens). The stand-in starts with two threads from the bank: an unread
 * "Your Bonus Saver rate is going up" and a read "When will my travel card arrive?" that the
 * customer began.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class SecureMessagesTest {

    /**
     * Thread subjects as the server stores them; row compares them with String.equals, so they
     * must match exactly.
     */
    private static final String BONUS = "Your Bonus Saver rate is going up";
    private static final String TRAVEL = "When will my travel card arrive?";

    /**
     * Set by logIn for each test and handed to stopBank in logOut.
     */
    private BankServer server;

    @Before
    public void logIn() throws Exception {
        server = startBank();
        // A bare Activity serves as the host for registration, so no app screen has to be opened
        // before the tests open their own.
        register(Robolectric.buildActivity(Activity.class).setup().get(), "1357");
    }

    @After
    public void logOut() throws Exception {
        // The finally block stops the server even when draining the loads or closing the manager
        // throws.
        try {
            // Drained first, so no queued load is still running when the manager is closed.
            finishBackgroundLoads();
            SecureMessageMgr.getInstance().close();
        } finally {
            stopBank(server);
        }
    }

    @Test
    public void inboxListsTheBanksMessages() throws Exception {
        // Banking's drawer leads to the secure message home, and its inbox entry to the inbox.
        MainActivity banking = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = banking.findViewById(R.id.nav_view);
        // The drawer entry must be visible for the logged-in customer before it is tapped.
        assertTrue(drawer.getMenu().findItem(R.id.drawerItem_secure_messages).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.drawerItem_secure_messages, 0);
        // The drawer's action only records the next activity; the test builds the home screen from
        // that intent.
        Intent next = shadowOf(banking).getNextStartedActivity();
        assertEquals(SecureMessageHomeActivity.class.getName(), next.getComponent().getClassName());
        SecureMessageHomeActivity home = Robolectric.buildActivity(SecureMessageHomeActivity.class, next).setup().get();
        home.findViewById(R.id.smHomeInboxLL).performClick();
        // show starts the mailbox from the intent the inbox entry recorded.
        SecureMessageMailboxActivity inbox = show(shadowOf(home).getNextStartedActivity()).get();

        // count is -1 until the list has an adapter, so this waits for both threads and not just
        // for any list.
        waitFor("the inbox", () -> count(inbox) == 2);
        assertNotNull(row(inbox, BONUS));
        assertNotNull(row(inbox, TRAVEL));
        assertEquals("Inbox", title(inbox));
    }

    @Test
    public void openingAnUnreadMessageLowersTheUnreadCount() throws Exception {
        List<Integer> counts = new ArrayList<>();
        // Records every unread count the manager reports, in order.
        SecureMessageMgr.getInstance().addUnreadCountListener(counts::add);
        ActivityController<SecureMessageHomeActivity> home = Robolectric.buildActivity(SecureMessageHomeActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.smHomeUnreadCountTV);
        // The badge shows 1 for the one unread thread once the home screen's load lands.
        waitFor("one unread", () -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        // Pausing home and then clearing the list means only counts reported after the message
        // opens are checked below; resuming later makes home show the new count.
        home.pause();
        counts.clear();

        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        waitFor("the inbox", () -> row(inbox, BONUS) != null);
        row(inbox, BONUS).performClick();
        // The message page is the WebView's last loaded HTML, so this waits for the body to
        // arrive.
        waitFor("the message", () -> webText(inbox).contains("Bonus Saver earns 4.35%"));
        // A reported 0 shows the manager saw the thread read; the server's Unread list is then
        // checked empty as well.
        waitFor("a new count", () -> counts.contains(0));
        assertEquals(0, bankList("Unread").size());

        home.resume();
        // At zero the badge is hidden with GONE rather than showing 0.
        waitFor("no unread", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aReplyAppearsInTheThread() throws Exception {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        waitFor("the inbox", () -> row(inbox, TRAVEL) != null);
        row(inbox, TRAVEL).performClick();
        waitFor("the message", () -> webText(inbox).contains("posted yesterday"));

        // The reply menu item shows the reply box, which has to be visible before text is typed.
        shadowOf(inbox).clickMenuItem(R.id.menu_item_sm_view_reply);
        EditText reply = inbox.findViewById(R.id.smDetailReplyBodyET);
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.setText("Thanks, it came today.");
        shadowOf(inbox).clickMenuItem(R.id.menu_item_sm_reply_send);
        // Sending returns to the inbox, so the thread row appears again before it is reopened.
        waitFor("the inbox again", () -> row(inbox, TRAVEL) != null);

        row(inbox, TRAVEL).performClick();
        waitFor("the reply", () -> webText(inbox).contains("Thanks, it came today."));
        // The reopened thread holds both the reply and the bank's earlier message.
        assertTrue(webText(inbox).contains("posted yesterday"));
    }

    @Test
    public void aNewMessageAppearsInTheSentBox() throws Exception {
        SecureMessageMailboxActivity compose = mailbox(SecureMessageMgr.SecureMessageRequestType.NEW).get();
        // The screen settles before its category field is tapped.
        settle();
        compose.findViewById(R.id.newSMCategoryTSV).performClick();
        // The category field starts the attributes screen for a result; the test builds that
        // screen from the recorded intent and later feeds its result back by hand.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        SecureMessageAttributesActivity picker = Robolectric.buildActivity(SecureMessageAttributesActivity.class, pick).setup().get();
        RecyclerView options = picker.findViewById(R.id.smAttributesRV);
        // Four categories are expected; the adapter may be absent at first, hence the null check.
        waitFor("the categories", () -> options.getAdapter() != null && options.getAdapter().getItemCount() == 4);
        // Without layout the RecyclerView has no children to click.
        layOut(options);
        // Index 3 is the fourth and last category; picking it finishes the picker with a result.
        options.getChildAt(3).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the compose screen, as the system would on
        // return.
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        ((EditText) compose.findViewById(R.id.newSMSubjectET)).setText("Card limit");
        ((EditText) compose.findViewById(R.id.newSMBodyET)).setText("Please raise my card limit.");
        shadowOf(compose).clickMenuItem(R.id.menuitem_sm_new_send);
        // A finishing compose screen marks the send as done.
        waitFor("the send", compose::isFinishing);

        SecureMessageMailboxActivity sent = mailbox(SecureMessageMgr.SecureMessageRequestType.SENT).get();
        // The subject typed above must show up in a freshly opened SENT mailbox.
        waitFor("the sent box", () -> row(sent, "Card limit") != null);
        assertEquals("Sent", title(sent));
    }

    @Test
    public void deleteRemovesTheMessage() throws Exception {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        waitFor("the inbox", () -> row(inbox, BONUS) != null);

        row(inbox, BONUS).performLongClick();
        // The fragment is taken from the container so that its action handler can be called
        // directly.
        SecureMessageMailboxFragment fragment = (SecureMessageMailboxFragment)
                inbox.getSupportFragmentManager().findFragmentById(R.id.smMailboxContainerFL);
        // The action mode is passed as null; the long click above selected the row that the delete
        // acts on.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_sm_mailbox_delete));
        // Confirms the delete in the dialog the action opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The inbox shrinks from 2 rows to 1, the other thread stays, and the server's Received
        // list agrees.
        waitFor("the deletion", () -> count(inbox) == 1);
        assertNotNull(row(inbox, TRAVEL));
        assertEquals(1, bankList("Received").size());
    }

    @Test
    public void aPushMessageIdOpensThatMessageOverTheInbox() throws Exception {
        // Tapping the push notification opens Home with the push's data, which opens the message.
        String id = bankList("Unread").get(0).getAsJsonObject().get("secureMessageId").getAsString();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("pn_type", "secure_msg").putExtra("pn_sub_type", "new_secure_msg_avail")
                .putExtra("sm_id", id).putExtra("unread_count", "1");
        // Home reads the push extras on creation and starts the mailbox with them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SecureMessageMailboxActivity.class.getName(), next.getComponent().getClassName());
        SecureMessageMailboxActivity activity = show(next).get();
        waitFor("the message", () -> webText(activity).contains("Bonus Saver earns 4.35%"));

        // Back from a message opened by a push shows the inbox in the same activity instead of
        // closing it.
        activity.onBackPressed();
        waitFor("the inbox", () -> row(activity, TRAVEL) != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFiltersFromThreeCharacters() throws Exception {
        SecureMessageMailboxActivity inbox = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED).get();
        waitFor("the inbox", () -> count(inbox) == 2);
        EditText search = inbox.findViewById(R.id.smMailboxSearchET);

        // Two characters do not filter: the bonus subject contains no tr, so a filter would leave
        // 1 row, yet both stay. The asserts run right after setText without waiting, so the filter
        // applies as the text changes.
        search.setText("tr");
        assertEquals(2, count(inbox));
        // Six characters filter down to the travel thread only.
        search.setText("travel");
        assertEquals(1, count(inbox));
        assertNotNull(row(inbox, TRAVEL));
        // Clearing the text brings back both threads.
        search.setText("");
        assertEquals(2, count(inbox));
    }

    @Test
    public void theMailboxLoadsAgainAfterAFailedLoad() throws Exception {
        ActivityController<SecureMessageMailboxActivity> controller = mailbox(SecureMessageMgr.SecureMessageRequestType.RECEIVED);
        SecureMessageMailboxActivity inbox = controller.get();
        waitFor("the inbox", () -> count(inbox) == 2);
        // Kept so the working session can be restored later.
        String session = UserAccountMgr.getInstance().getAuthToken();

        // A sent message makes the mailbox load again when it resumes; with a dead session it fails.
        UserAccountMgr.getInstance().setAuthToken("not-a-session");
        SecureMessageMgr.getInstance().notifyMessageSent();
        controller.pause().resume();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Dismissed, and the loads drained, so the failed load is over before the next one starts.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        finishBackgroundLoads();

        // Restored before calling bank, which sends the current token with each request.
        UserAccountMgr.getInstance().setAuthToken(session);
        // Deleting the unread thread on the server means a good reload shows 1 row, while the
        // screen still holds 2 from before.
        bank("DELETE", "/secure-message/" + bankList("Unread").get(0).getAsJsonObject().get("secureMessageId").getAsString());
        SecureMessageMgr.getInstance().notifyMessageSent();
        controller.pause().resume();
        // Reaching 1 shows the mailbox loaded again after the failure.
        waitFor("the inbox again", () -> count(inbox) == 1);
    }

    private static ActivityController<SecureMessageMailboxActivity> mailbox(SecureMessageMgr.SecureMessageRequestType type) {
        // No component is set here; buildActivity supplies the mailbox class.
        return show(new Intent().putExtra("smRequestType", type));
    }

    /**
     * Starts the mailbox screen with its window shown before it resumes, as on a device, where no
     * reply can arrive between the two (the screens drop replies that come while not visible).
     */
    private static ActivityController<SecureMessageMailboxActivity> show(Intent intent) {
        // Robolectric's setup() makes the window visible only after resume; this chain calls
        // visible() first.
        return Robolectric.buildActivity(SecureMessageMailboxActivity.class, intent)
                .create().start().postCreate(null).visible().resume().postResume();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_toolbar_title)).getText().toString();
    }

    private static int count(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.smMailboxRV);
        // -1 stands for no list or no adapter yet, as distinct from an empty list's 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity activity, String subject) {
        RecyclerView list = activity.findViewById(R.id.smMailboxRV);
        if (list == null) {
            return null;
        }
        // Laid out on each call, since rows exist as children only after layout and the data may
        // have changed since the last call.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out children are searched, so a row beyond the 4000-pixel height is not
            // found and null is returned.
            if (subject.equals(((TextView) row.findViewById(R.id.secureMessageSubjectTV)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void layOut(RecyclerView list) {
        // Both specs 0 mean UNSPECIFIED mode with no size.
        list.measure(0, 0);
        // A fixed 1080 by 4000 area gives room for many rows.
        list.layout(0, 0, 1080, 4000);
    }

    private static String webText(Activity activity) {
        WebView page = activity.findViewById(R.id.smViewWV);
        // Empty when the page or its data is absent, so contains checks simply stay false while
        // waiting.
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null
                ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** The stand-in's threads of one list type, read with the app's session. */
    private static JsonArray bankList(String type) throws Exception {
        return JsonParser.parseString(bank("GET", "/secure-messages/?secureMessageListType=" + type))
                .getAsJsonObject().getAsJsonArray("secureMessageThreads");
    }

    private static String bank(String method, String path) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // The base URL is rebuilt through Uri and the path is appended as plain text, so the path
        // must start with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(Uri.parse(base).buildUpon().build() + path).openConnection();
        c.setRequestMethod(method);
        // Sends the app's current session token, so changing that token changes what the server
        // accepts.
        c.setRequestProperty("X-API-SessionToken", UserAccountMgr.getInstance().getAuthToken());
        // Status 400 and above is read from the error stream, so the caller gets the error body
        // instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * The app's blocking loads run one after another on AsyncTask's serial executor: a marker task
     * runs once they are done.
     */
    @SuppressWarnings("deprecation")
    private static void finishBackgroundLoads() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // execute() queues on the serial executor, so this task runs only after every load queued
        // before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done.set(true);
                return null;
            }
        }.execute();
        waitFor("the background loads", done::get);
        // settle follows once the marker has run, after the background work ahead of it.
        settle();
    }
}
