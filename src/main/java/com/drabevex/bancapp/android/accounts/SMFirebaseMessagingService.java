package com.drabevex.bancapp.android.accounts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.ui.HomeActivity;

import java.util.Map;

/**
 * Handles incoming FCM messages: shows notifications and passes secure-message unread counts to
 * SecureMessageMgr.
 */
public class SMFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "SM_FB_MSG_SVC";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages are handled
        // here in onMessageReceived whether the app is in the foreground or background. Notification messages are
        // only received here in onMessageReceived when the app is in the foreground. Messages containing both
        // notification and data payloads are treated as notification messages.

        //If notification message has been received
        if(remoteMessage.getNotification() != null) {

            //Get title and body from notification
            String title   = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            //If Custom payload has been received, handle the custom data
            if(remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
                // Passing true stops handleCustomPayLoad from posting a second notification for a
                // message that already carries one.
                handleCustomPayLoad(remoteMessage.getData(), true);
            }

            //Display notification using received data
            if(!StringUtils.isEmpty(title) && !StringUtils.isEmpty(message)) {
                // A notification missing its title or body is not shown, though its custom data
                // was still handled above.
                generateNotification(title, message, remoteMessage.getData());
            }

        //Else if push notification with custom payload has been received
        } else if(remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            // Data-only message: handleCustomPayLoad may build its own notification from string
            // resources.
            handleCustomPayLoad(remoteMessage.getData(), false);
        }
    }

    /**
     * Called by the messaging library when the push token changes; the token is kept as on a
     * refresh.
     */
    @Override
    public void onNewToken(String token) {
        SMFirebaseInstanceIDService.sendRegistrationToServer(this, token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title   Received title from FCM remote message.
     * @param message Received body from FCM remote message.
     * @param extras  Received custom payload from FCM remote message.
     */
    private void generateNotification(String title, String message, Map<String, String> extras) {
        // Tapping the notification opens HomeActivity. Payload entries become String extras on
        // this intent.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        //if custom payload is not empty, set to activity extras
        if(extras != null && !extras.isEmpty()) {
            Bundle bundle = new Bundle();

            for(Map.Entry<String, String> data : extras.entrySet()) {
                bundle.putString(data.getKey(), data.getValue());
            }

            intent.putExtras(bundle);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // and its extras are replaced by the latest message's payload.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notifBuilder = new Notification.Builder(this);
        notifBuilder.setSmallIcon(R.drawable.ic_launcher_custom)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //if SDK >= Android 8, create notification channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, so one channel serves all messages. Creating an
            // existing channel again does not reset it, so this can run for every message.
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(),
                                                                  "Notifications",
                                                                  NotificationManager.IMPORTANCE_MAX);

            //Enable notification LED light
            channel.enableLights(true);
            notifManager.createNotificationChannel(channel);
            // Must match the channel id created above, or the notification is not shown on Android
            // 8 and later.
            notifBuilder.setChannelId(getApplicationContext().getPackageName());
        }

        // Fixed id 0: each new notification replaces the previous one instead of stacking.
        notifManager.notify(0, notifBuilder.build());
    }

    /**
     * Handle custom payload sent in push notification from backend
     *
     * If push notification type is secure message, retrieve secure message sub type and unread message count from payload
     *
     * @param data            Map object containing payload data
     * @param hasNotification Whether received message contains notification
     */
    private void handleCustomPayLoad(Map<String, String> data, boolean hasNotification) {
        // Only pn_type "secure_msg" is acted on. Missing, empty or other types are ignored.
        if(data.containsKey("pn_type")) {
            String type = data.get("pn_type");
            if(!StringUtils.isEmpty(type)) {
                switch(type) {
                    case "secure_msg":
                        // Without pn_sub_type the unread count is ignored too, because its check
                        // is nested inside.
                        if(data.containsKey("pn_sub_type")) {
                            String sub_type = data.get("pn_sub_type");

                            //If push notification does not have notification and sub type is new message, display relevant notification
                            if(!hasNotification && !StringUtils.isEmpty(sub_type) && "new_secure_msg_avail".equals(sub_type)) {
                                String title   = getString(R.string.app_name);
                                String message = getString(R.string.pn_common_message_body);

                                // The whole payload is passed on, so HomeActivity receives pn_type
                                // and the other keys as extras.
                                generateNotification(title, message, data);
                            }

                            //Retrieve unread count
                            if(data.containsKey("unread_count")) {
                                // A null value reaches parseInt and is caught there as a
                                // NumberFormatException.
                                String unreadCountStr = data.get("unread_count");
                                updateSMUnreadCount(unreadCountStr);
                            }
                        }

                        break;
                }
            }
        }
    }

    /**
     * Update SecureMessageMgr Unread Count based on count provided in push notification payload
     *
     * @param unreadCountStr Unread count text
     */
    private void updateSMUnreadCount(String unreadCountStr) {
        try {
            // Text that is not numeric or not in int range throws and leaves the count unchanged.
            // "12" gives 12, while "abc" is logged and dropped.
            final int unreadCount = Integer.parseInt(unreadCountStr);

            //If received unread count is valid, update unread count
            if(unreadCount >= 0) {
                // FCM delivers messages off the main thread, so the manager update is posted to
                // the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SecureMessageMgr.getInstance().setSecureMessagesUnreadCount(unreadCount);
                    }
                };
                mainHandler.post(myRunnable);
            }
        } catch(NumberFormatException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
