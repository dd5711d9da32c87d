/*
 * Captures what TransfersAPIMgr sends by installing a Volley RequestQueue whose network records
 * each request and its body, and answers every request with the same receipt. setUp first
 * registers an active account and a session token, then installs the queue in
 * APIMgr.mainRequestQueue. Each test sends one scheduled transfer and checks the method, URL and
 * form body of the first recorded request. waitForReply pumps the main looper until the single
 * reply reaches the success callback.
 */
package com.drabevex.bancapp.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the transfer calls send: an edited scheduled payment stays an update of that schedule, and
 * the biller nickname is sent as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersAPIMgrTest {

    /**
     * Requests in the order the network received them.
     */
    private final List<Request<?>> sent = new ArrayList<>();
    /**
     * Request bodies decoded as UTF-8, matched to sent by index; an empty string stands for a
     * request with no body.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Replies passed to the success callback; waitForReply requires exactly one.
     */
    private final List<TransferResponse> replies = new ArrayList<>();

    @Before
    public void setUp() {
        // A registered, logged-in user: money-moving calls are sent only with a session.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(app);
        android.accounts.Account account = new android.accounts.Account("customer",
                app.getString(com.drabevex.bancapp.android.R.string.account_type));
        // The shadow adds the account without going through an authenticator; the active flag is
        // then set in the account's user data.
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "ACCOUNT_ACTIVE", "true");
        com.drabevex.bancapp.android.accounts.UserAccountMgr.getInstance().setAuthToken("session-1");

        // The lambda is Volley's Network. The queue's network thread calls it for every request,
        // so no socket is ever opened.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            sent.add(request);
            try {
                // getBody can throw AuthFailureError, which is rethrown unchecked so that a body
                // that cannot be read fails the request and is not skipped.
                bodies.add(request.getBody() == null ? "" : new String(request.getBody(), StandardCharsets.UTF_8));
            } catch (com.android.volley.AuthFailureError e) {
                throw new IllegalStateException(e);
            }
            // Every request gets this same reply, with status 2003 and receipt R1, which
            // waitForReply checks.
            return new NetworkResponse(("{\"status\":2003,\"receiptId\":\"R1\",\"transactionResponse\":"
                    + "{\"receiptNumber\":\"R1\"}}").getBytes(StandardCharsets.UTF_8));
        }, 1, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        // start() launches the queue's dispatcher threads; without it no request would reach the
        // network above.
        queue.start();
        // Replaces the shared queue, so TransfersAPIMgr's calls go to the recording network.
        APIMgr.mainRequestQueue = queue;
    }

    @Test
    public void anEditedFuturePaymentDueTodayUpdatesItsSchedule() throws Exception {
        // No start date is set, and the body is expected to carry today's date as startDate;
        // paymentId 42 marks this as an edit of that schedule.
        SchedulePayment schedule = new SchedulePayment();
        schedule.setPaymentId(42);
        schedule.setFrequency(frequency());

        TransfersAPIMgr.sendTransferOwn("10234567", "10234575", 2500, "Rent", "replay-1", schedule,
                replies::add, new Handler_("sendTransferOwn"), null);
        waitForReply();

        // An edit goes out as PUT to the own-account scheduled-payment endpoint, with paymentId in
        // the form body.
        assertEquals(Request.Method.PUT, sent.get(0).getMethod());
        assertTrue(sent.get(0).getUrl(), sent.get(0).getUrl().endsWith("/scheduled-payment-own/"));
        String body = bodies.get(0);
        assertTrue(body, body.contains("paymentId=42"));
        // Today is formatted as yyyy-MM-dd with the US locale to match the date format expected in
        // the body.
        assertTrue(body, body.contains("startDate=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime())));
    }

    @Test
    public void theBillerNicknameIsSentAsTyped() throws Exception {
        SchedulePayment schedule = new SchedulePayment();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A start date of tomorrow, so the payment is sent to the scheduled BPAY endpoint.
        schedule.setStartDate(tomorrow);
        schedule.setFrequency(frequency());

        TransfersAPIMgr.sendBPayPayment("10234567", "23796", "1234567890", 4560, "", "Gas & Power",
                "replay-2", schedule, replies::add, new Handler_("sendBPayPayment"), null);
        waitForReply();

        assertTrue(sent.get(0).getUrl(), sent.get(0).getUrl().endsWith("/scheduled-payment-bpay/"));
        // The body is form-encoded, so the typed "Gas & Power" appears as Gas+%26+Power: a space
        // becomes + and & becomes %26. The & therefore did not split the field.
        assertTrue(bodies.get(0), bodies.get(0).contains("bpayBillerNickname=Gas+%26+Power"));
    }

    /**
     * Idles the main looper so Volley's delivery reaches the callback, sleeping 10 ms between
     * passes to give the network thread time to run. It stops after 200 passes, then requires one
     * reply with status 2003.
     */
    private void waitForReply() throws InterruptedException {
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, replies.size());
        assertEquals(2003, replies.get(0).getStatus());
    }

    /**
     * A one-off frequency with id 7 and UNIT_ONCE, used by both tests.
     */
    private static Frequency frequency() {
        Frequency once = new Frequency();
        once.setFrequencyID(7);
        once.setDescription("Once");
        once.setFreqUnit(Frequency.UNIT_ONCE);
        return once;
    }

    /**
     * Error handler with no activity and dialog callbacks that do nothing; convertErrorCode
     * returns the code unchanged.
     */
    private static class Handler_ extends ErrorHandler {
        Handler_(String request) {
            super(request);
        }

        @Override
        public void onTryAgainPositiveClick() {
        }

        @Override
        public void onTryAgainNegativeClick() {
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void onTimeOutClick() {
        }

        @Override
        public String convertErrorCode(String code) {
            return code;
        }
    }
}
