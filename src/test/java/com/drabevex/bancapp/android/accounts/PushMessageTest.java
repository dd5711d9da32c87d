/*
 * Feeds push events straight into the app's messaging service, built by Robolectric, and checks
 * what they change. A secure-message payload must post one notification whose tap opens
 * HomeActivity with the message id, and must update the unread count. A new push token must be
 * stored in preferences and flagged as updated.
 */
package com.drabevex.bancapp.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aSecureMessagePushShowsANotificationAndUpdatesTheUnreadCount() {
        Context app = RuntimeEnvironment.getApplication();
        // The service is created through its lifecycle, so onCreate has run before any message
        // arrives.
        SMFirebaseMessagingService service =
                Robolectric.buildService(SMFirebaseMessagingService.class).create().get();

        // A data-only message: the type keys mark it as a new secure message, sm_id identifies the
        // message and unread_count gives the new total.
        service.onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com")
                .addData("pn_type", "secure_msg")
                .addData("pn_sub_type", "new_secure_msg_avail")
                .addData("sm_id", "42")
                .addData("unread_count", "3")
                .build());
        // Idling lets any work the service posted to the main thread finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.pn_common_message_body),
                shadowOf(shown.get(0)).getContentText());
        // The intent saved inside the notification's PendingIntent shows where a tap leads and
        // that sm_id is passed on.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("sm_id"));
        // The payload's unread_count of 3 must become the manager's count.
        assertEquals(3, SecureMessageMgr.getInstance().getSecureMessagesUnreadCount());
    }

    @Test
    public void aNewPushTokenIsKept() {
        Robolectric.buildService(SMFirebaseMessagingService.class).create().get()
                .onNewToken("push-token-1");

        // The token must be kept as given, and the updated flag set alongside it.
        assertEquals("push-token-1", SharedprefsMgr.getPushNotificationToken());
        assertTrue(SharedprefsMgr.isPushNotificationTokenUpdated());
    }
}
