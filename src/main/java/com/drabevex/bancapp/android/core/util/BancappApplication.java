/*
 * Sets up process-wide state when the app starts. The constructor publishes the instance for
 * static access. onCreate starts Firebase if no app is set up yet, builds one Volley request queue
 * and shares it with APIMgr, and sizes a bitmap cache to an eighth of the heap. It wraps the queue
 * and cache in an image loader, then touches each content provider. Screen and event logging goes
 * to the debug log under one tag. The public fields stay null until onCreate has run.
 */
package com.drabevex.bancapp.android.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * The application: reachable from anywhere through getInstance(), it holds the shared Volley
 * queue, image loader and bitmap cache, and logs screens and events.
 */
public class BancappApplication extends Application {

    private static final String TAG = "BancappAnalytics";
    private static BancappApplication instance;

    public RequestQueue volleyRequestQueue;
    public ImageLoader volleyImageLoader;
    public BitmapLruCache bitmapLruCache;

    public BancappApplication() {
        // Set in the constructor, so getInstance works before onCreate runs. It returns null only
        // if no Application object exists in the process yet.
        instance = this;
    }

    public static BancappApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds Firebase from string resources only when no app exists yet, so an app that is
        // already set up is left as is.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(com.drabevex.bancapp.android.R.string.firebase_application_id))
                    .setApiKey(getString(com.drabevex.bancapp.android.R.string.firebase_api_key))
                    .setProjectId(getString(com.drabevex.bancapp.android.R.string.firebase_project_id))
                    .setGcmSenderId(getString(com.drabevex.bancapp.android.R.string.firebase_sender_id))
                    .build());
        }
        volleyRequestQueue = Volley.newRequestQueue(this);
        APIMgr.mainRequestQueue = volleyRequestQueue;
        // The limit is in kilobytes to match BitmapLruCache.sizeOf. With a 256 MB heap, 268435456
        // / 1024 / 8 gives 32768 KB.
        bitmapLruCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        volleyImageLoader = new ImageLoader(volleyRequestQueue, bitmapLruCache);
        // Each content provider publishes its URIs in its onCreate: make sure all exist first.
        for (String provider : new String[]{"campaign", "form", "info", "locaitor", "postcode",
                "product", "toolscalculators", "news"}) {
            ContentProviderClient client = getContentResolver()
                    .acquireContentProviderClient(getPackageName() + ".provider." + provider);
            // Acquiring the client is what starts the provider, and it is released at once. A null
            // client, meaning no provider has that authority, is skipped.
            if (client != null) client.release();
        }
    }

    /** The cache key of a resource image decoded at the given size. */
    public static String getCacheKey(int resId, int width, int height) {
        // Resource 42 at 100 by 50 gives "42#100x50", so each decoded size of an image gets its
        // own cache entry.
        return resId + "#" + width + "x" + height;
    }

    public void logFirebaseScreen(Activity activity, String screenName) {
        // Only writes to the debug log. With a null activity, the class name part is left off.
        Log.d(TAG, "screen " + screenName + (activity != null ? " (" + activity.getClass().getSimpleName() + ")" : ""));
    }

    public void logFirebaseEvent(Bundle params) {
        Log.d(TAG, "event " + params);
    }
}
