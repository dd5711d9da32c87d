/*
 * Loads two news items that carry alert dates straight into NewsFeedProvider, with no server, then
 * drives the notifications list through a full cycle. The test opens the newest notification,
 * deletes it from its details screen, passes the result back to the list, and then undoes the
 * delete. The two screens are linked only through the activity result, which the test delivers by
 * hand through Robolectric shadows.
 */
package com.drabevex.bancapp.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.content.Feeds;
import com.drabevex.bancapp.android.managers.APIParser;
import com.drabevex.bancapp.android.news.ui.NotificationDetailsActivity;
import com.drabevex.bancapp.android.news.ui.NotificationsListActivity;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Two news items with alert dates, so both are notifications; n2's alert is the newer. */
    static final String NEWS = "{\"status\":true,\"data\":{\"news\":[["
            + "{\"contentId\":\"n1\",\"title\":\"Branch hours\",\"intro\":\"Some close early\","
            + "\"text\":\"<p>Closed at 1pm.</p>\",\"modified\":1767139200000,\"alertDate\":1767139200000},"
            + "{\"contentId\":\"n2\",\"title\":\"New travel card\",\"intro\":\"No fees overseas\","
            + "\"text\":\"<p>Order it in the app.</p>\",\"modified\":1767225600000,\"alertDate\":1767225600000}"
            + "]]}}";

    @Test
    public void deletingANotificationHidesItAndUndoBringsItBack() throws Exception {
        // Feeds parsed JSON straight into the provider, so the list reads stored rows without any
        // sync.
        NewsFeedProvider news = Feeds.provider(NewsFeedProvider.NE_CONTENT_URI);
        news.updateNews(APIParser.parseNewsManifest(new JSONObject(NEWS)));

        NotificationsListActivity list =
                Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.news_list);
        // Both rows appear because each item has an alertDate.
        Feeds.idleUntil("two notifications", () -> rows.getAdapter().getCount() == 2);

        // The newest alert is first; opening it shows it in full.
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        // The row click starts details for a result, so its intent is taken from the
        // started-for-result record.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        NotificationDetailsActivity details =
                Robolectric.buildActivity(NotificationDetailsActivity.class, open).setup().get();
        TextView title = details.findViewById(R.id.news_title);
        // "New travel card" is n2's title, confirming that the newer alert is sorted first.
        Feeds.idleUntil("the details", () -> "New travel card".contentEquals(title.getText()));

        // Delete from the details screen: it hands the row back to the list, which hides it.
        shadowOf(details).clickMenuItem(R.id.menu_action_delete);
        // The delete finishes the details screen with a result; the row itself is hidden by the
        // list.
        assertTrue(details.isFinishing());
        // Robolectric does not deliver results between activities on its own, so the details'
        // result code and intent are handed to the list with the same request intent.
        shadowOf(list).receiveResult(open, shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        Feeds.idleUntil("the row to go", () -> rows.getAdapter().getCount() == 1);
        // The row is hidden but can still be restored, so the undo banner is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.undo_banner).getVisibility());

        list.findViewById(R.id.undo_button).performClick();
        // Undo brings the row back, and the banner is then gone.
        Feeds.idleUntil("the row to come back", () -> rows.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.undo_banner).getVisibility());
    }
}
