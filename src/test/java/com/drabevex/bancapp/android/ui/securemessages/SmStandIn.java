package com.drabevex.bancapp.android.ui.securemessages;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;

/** The bank stand-in on the app's base_url port, and a session made on it over plain HTTP. */
final class SmStandIn {

    /** The port of the app's base_url, where the app looks for the bank. */
    static final int PORT = URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
    static final String HARDWARE_ID = "robolectric-hw-0123456789abcdef";

    BankServer server;
    private ServerSocket dropper;
    String sessionToken;
    String deviceId;

    SmStandIn() throws Exception {
        server = BankServer.start(PORT);
    }

    void stop() {
        server.stop();
        if (dropper != null) {
            try {
                dropper.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Puts a listener in the bank's place that drops each connection after three seconds, so the app's
     * next request fails a moment later.
     */
    void dropConnections() throws Exception {
        server.stop();
        dropper = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!dropper.isClosed()) {
                try (Socket socket = dropper.accept()) {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A fresh stand-in on the same port, with this device registered again. */
    void restart() throws Exception {
        dropper.close();
        dropper = null;
        server = BankServer.start(PORT);
        register();
    }

    /** Registers this device with the stand-in's customer and keeps the live session it returns. */
    void register() throws Exception {
        String terms = call("GET", "/content/TERMS_AND_CONDITIONS/", null, null).get("contentId").getAsString();
        JsonObject step1 = call("POST", "/registration-challenge/", null, form("deviceHardwareId", HARDWARE_ID,
                "deviceLabel", "Robolectric", "registrationInitialStep", "1", "contentId", terms));
        String token = step1.get("sessionToken").getAsString();
        deviceId = step1.get("deviceId").getAsString();
        call("POST", "/registration-challenge/", token, form("ibUsername", "40012345", "dateOfBirth", "12041985"));
        JsonObject done = call("POST", "/registration-challenge/", token,
                form("devicePin", BankServer.encrypt("1357", HARDWARE_ID, deviceId)));
        if (done.get("status").getAsInt() != 2001) {
            throw new IllegalStateException("registration ended with " + done);
        }
        sessionToken = done.get("sessionToken").getAsString();
    }

    /**
     * Makes the app logged in as this device: the Android account with the device's data, the data
     * cache the app loads at its start, then the session token (the secure message manager exists
     * by then, as drawer screens make it, so the login brings its token and lists).
     */
    void installSession() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account("Robolectric", context.getString(R.string.account_type));
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setUserData(account, "ACCOUNT_ACTIVE", "true");
        accountManager.setUserData(account, UserAccountMgr.USER_DATA_DEVICE_ID, deviceId);
        accountManager.setUserData(account, UserAccountMgr.USER_DATA_DEVICE_HARDWARE_ID, HARDWARE_ID);

        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        DataCacheMgr.getInstance().init(start);
        waitFor(() -> DataCacheMgr.getInstance().isInitialised());

        SecureMessageMgr.getInstance();
        UserAccountMgr.getInstance().setAuthToken(sessionToken);
    }

    /** Drops the app's singletons that an earlier test left behind. */
    static void resetApp() throws Exception {
        for (Class<?> c : new Class<?>[] {UserAccountMgr.class, DataCacheMgr.class, BankAccountsMgr.class,
                UserSettingsMgr.class, SecureMessageMgr.class, SessionTimer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    JsonObject call(String method, String path, String session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-API-key", "test");
        if (session != null) {
            c.setRequestProperty("X-API-SessionToken", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
    }

    /** The stand-in's thread list of one mailbox type, read with this session. */
    JsonObject mailbox(String type) throws Exception {
        return call("GET", "/secure-messages/?secureMessageListType=" + type, sessionToken, null);
    }

    static String form(String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Waits until the background loads the screens started have finished: the app's blocking calls
     * run one after another on AsyncTask's serial executor, so a marker task runs after them.
     */
    @SuppressWarnings("deprecation")
    static void drainBackgroundWork() {
        final AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done.set(true);
                return null;
            }
        }.execute();
        waitFor(done::get);
        settle();
    }

    /** Idles the main looper for half a second of real time, for work that shows no sign when done. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper, with short real sleeps for the network threads, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
