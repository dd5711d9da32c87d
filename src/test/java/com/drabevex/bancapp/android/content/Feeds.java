package com.drabevex.bancapp.android.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's feed providers, and running the main looper until something holds. */
public final class Feeds {

    private Feeds() {
    }

    /** The in-process provider behind a URI, as UpdateCheckService gets it. */
    @SuppressWarnings("unchecked")
    public static <T extends ContentProvider> T provider(Uri uri) {
        return (T) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(uri).getLocalContentProvider();
    }

    /** Idles the main looper (loaders, AsyncTasks, Volley) until the condition holds, or fails. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
