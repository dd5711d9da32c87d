/*
 * Exercises APIMgr against the local BankServer with one blocking call run on a worker thread, two
 * rounds of registration, and a login that is expected to be rejected. Every call gets an
 * ErrorHandler whose convertErrorCode records the code in myErrors. That lets a test tell a parsed
 * reply from an error, and fail on any error it did not expect.
 */
package com.drabevex.bancapp.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import bankserver.BankServer;

/** APIMgr's calls reach the bank stand-in and come back parsed, or as errors to the ErrorHandler. */
@RunWith(RobolectricTestRunner.class)
public class APIMgrTest {

    private BankServer myServer;
    private Activity myActivity;
    /**
     * Error codes passed to convertErrorCode, in order. The tests require it to be empty or to
     * hold exactly one entry.
     */
    private final List<String> myErrors = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        myServer = BankServer.start(18765);
        // A set-up Activity, passed to the calls that take one and returned by the error handler.
        myActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        myServer.stop();
    }

    @Test
    public void blockingReadReturnsTheParsedReply() throws Exception {
        AtomicReference<Configurations> result = new AtomicReference<>();
        // getConfigurations returns its result directly, so it runs on its own thread while the
        // main thread keeps calling AppHost.run(50). That loop has no pass limit and ends only
        // when the worker finishes.
        Thread worker = new Thread(() -> result.set(APIMgr.getConfigurations(handler())));
        worker.start();
        while (worker.isAlive()) {
            AppHost.run(50);
        }

        assertNotNull(result.get());
        // The web banking URL in the config points at the local server, which shows the value came
        // from this server's reply.
        assertTrue(result.get().myAppConfig.get("web.banking.url").startsWith("http://127.0.0.1:18765/"));
        assertTrue(myErrors.isEmpty());
    }

    @Test
    public void registrationChallengeIsAnsweredOnTheRetry() throws Exception {
        Map<String, String> first = new HashMap<>();
        first.put(RegRequirements.PARAM_INITIAL_SETUP, RegRequirements.PARAM_VALUE_TRUE);
        // First round sends no session token, only the initial-setup flag. The reply is a pending
        // input-box challenge that carries a session token.
        RegRequirements challenge = register(null, first);
        assertEquals(RegRequirements.STATUS_CHALLENGE_RESPONSE_PENDING, challenge.getStatus());
        assertEquals(RegRequirements.INPUT_TYPE_INPUT_BOX, challenge.getChallenge().getChallengeType());

        Map<String, String> answers = new HashMap<>();
        answers.put("ibUsername", "40012345");
        answers.put("dateOfBirth", "12041985");
        // Second round sends the answers under that token. The next step is a PIN setup challenge,
        // still pending.
        RegRequirements next = register(challenge.getSessionToken(), answers);
        assertEquals(RegRequirements.STATUS_CHALLENGE_RESPONSE_PENDING, next.getStatus());
        assertEquals(RegRequirements.INPUT_TYPE_PIN_SETUP, next.getChallenge().getChallengeType());
        assertTrue(myErrors.isEmpty());
    }

    @Test
    public void errorReplyReachesTheErrorHandler() throws Exception {
        // The success callback also writes to myErrors, so a success would end the wait too and
        // then fail the assert as "[answered]".
        APIMgr.sendLogin("no-such-device", "MTIzNA==", session -> myErrors.add("answered"), handler(), myActivity);
        for (int i = 0; i < 100 && myErrors.isEmpty(); i++) {
            AppHost.run(50);
        }

        // Exactly one recorded code: the error reached convertErrorCode and the success callback
        // never ran.
        assertEquals("[4431]", myErrors.toString());
    }

    /**
     * Sends one registration step and polls up to 100 passes until a reply or an error arrives. If
     * no reply came, it fails with the recorded errors in the message.
     */
    private RegRequirements register(String sessionToken, Map<String, String> params) throws Exception {
        AtomicReference<RegRequirements> reply = new AtomicReference<>();
        APIMgr.registerUser(myActivity, "Test phone", "0123456789abcdef0123456789abcdef", sessionToken,
                params, reply::set, handler());
        for (int i = 0; i < 100 && reply.get() == null && myErrors.isEmpty(); i++) {
            AppHost.run(50);
        }
        assertNotNull("no reply, errors " + myErrors, reply.get());
        return reply.get();
    }

    /**
     * Each call returns a new handler, but every one of them writes to the same myErrors and
     * returns myActivity; its dialog callbacks do nothing.
     */
    private ErrorHandler handler() {
        return new ErrorHandler("test") {
            @Override
            public void onTryAgainPositiveClick() {
            }

            @Override
            public void onTryAgainNegativeClick() {
            }

            @Override
            public Activity getActivity() {
                return myActivity;
            }

            @Override
            public void onTimeOutClick() {
            }

            @Override
            public String convertErrorCode(String newErrorCode) {
                myErrors.add(newErrorCode);
                return newErrorCode;
            }
        };
    }
}
