/*
 * Reports whether the device has a connected active network and shows a short toast when it does
 * not. Callers share one lazily created instance that holds the application context.
 */
package com.drabevex.bancapp.android.bat.network_controler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CheckNetwork {
    private static CheckNetwork instance;
    private Context context;

    public CheckNetwork(Context ctx) {
        context = ctx;
    }

    /**
     * The first caller's context fixes the instance and later contexts are ignored. Storing the
     * application context keeps the static field from holding on to an activity.
     */
    public static CheckNetwork getInstance(Context context) {
        if (instance == null) {
            instance = new CheckNetwork(context.getApplicationContext());
        }
        return instance;
    }

    public Boolean isUp() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network and one that exists but isn't connected both count as down.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            Toast.makeText(context,
                    "Unable to connect to the banking system at this time. Please try again later.",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
