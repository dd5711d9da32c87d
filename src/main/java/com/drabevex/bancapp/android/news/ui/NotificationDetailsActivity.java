/*
 * Hosts the notification details screen and handles the delete callback from its fragment. It
 * stamps the notification row's "deleted" column with the current time in seconds on a background
 * thread, returns the id to the caller with result code 2 and finishes.
 */
package com.drabevex.bancapp.android.news.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappFragmentActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;

public class NotificationDetailsActivity extends BancappFragmentActivity implements IfMessageItemDeletedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        setRimColor(ContextCompat.getColor(this, R.color.section_notifications_toolbar));
        setDisplayHomeAsUpEnabled(true);

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Notifications > details");
    }

    @Override
    public void onMessageItemDeleted(long iContentId) {
        markNotificationDeleted(iContentId);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id", iContentId);
        // The caller gets result code 2 and the "id" extra, possibly before the background update
        // has finished.
        setResult(2, returnIntent);
        System.gc();
        finish();
    }

    private void markNotificationDeleted(long id) {

        // Seconds since the epoch, captured on the calling thread before the update thread starts.
        final long deleted = System.currentTimeMillis()/1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("deleted", deleted);
                // Soft delete: the row stays and only its "deleted" column is set, for the row
                // whose _id matches.
                getContentResolver().update(NewsFeedProvider.NO_CONTENT_URI, values, "_id=" + id, null);
            }
        }).start();
    }
}
