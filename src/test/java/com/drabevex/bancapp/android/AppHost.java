package com.drabevex.bancapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The part of the Android host that Robolectric leaves to the caller: creating the manifest's
 * content providers, launching the launcher activity, delivering started activities and services,
 * and running the main looper while background work finishes.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates every content provider the manifest declares, as Android does when the app starts. */
    public static void installProviders() throws PackageManager.NameNotFoundException {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            ContentProviderClient client = app().getContentResolver()
                    .acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.release();
            }
        }
    }

    /** Starts the manifest's launcher activity the way the home screen does. */
    public static Activity launch() throws Exception {
        installProviders();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time, in short steps so background threads can post. */
    public static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the activity starts another one (at most timeoutMillis), and starts it. */
    public static Activity follow(Activity from, long timeoutMillis) throws Exception {
        for (long done = 0; done <= timeoutMillis; done += 100) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            run(100);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /** Starts the services the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, startId++);
        }
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    public static File snapshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The frame time that ViewRootImpl sets before each frame (Robolectric draws no frames),
        // so that view animations are drawn at their current state.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
