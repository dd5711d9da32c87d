package com.drabevex.bancapp.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses or long-presses the Home key, through the system's
 * close-dialogs broadcast.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_LONG_PRESS = "recentapps";

    private final Context myContext;
    private final IntentFilter myFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener myListener;
    private BroadcastReceiver myReceiver;

    public HomeWatcher(Context context) {
        myContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        myListener = listener;
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(KEY_REASON);
                if (reason == null || myListener == null) {
                    return;
                }
                if (reason.equals(REASON_HOME)) {
                    myListener.onHomePressed();
                } else if (reason.equals(REASON_LONG_PRESS)) {
                    myListener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (myReceiver != null) {
            myContext.registerReceiver(myReceiver, myFilter);
        }
    }

    public void stopWatch() {
        if (myReceiver != null) {
            try {
                myContext.unregisterReceiver(myReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }
}
