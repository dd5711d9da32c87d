/*
 * Sends AccountManager's addAccount and getAuthToken to a newly built app Authenticator. Each call
 * is wrapped in a Request, which serves as both the authenticator response and the future handed
 * back to the caller. Request.start either launches the screen named by the reply's KEY_INTENT
 * from the calling activity, or finishes straight away with the reply; after that, the screen's
 * onResult or onError calls finish. finish records the first outcome only and posts the caller's
 * callback to a handler, so the callback runs only once that looper is idled. getResult never
 * blocks: it throws until finish has run.
 */
package com.drabevex.bancapp.android.testing;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drabevex.bancapp.android.accounts.Authenticator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of the AccountManager for tests. Robolectric's AccountManager binds no
 * authenticator service, so addAccount and getAuthToken are handed to the app's own
 * {@link Authenticator}, and the screen it asks for is started from the calling activity as the
 * platform does (pick it up with {@code shadowOf(activity).getNextStartedActivity()}). What that
 * screen hands back through its authenticator response reaches the caller's callback on the main
 * looper. Use with {@code @Config(shadows = ShadowAppAccountManager.class)}.
 */
@Implements(AccountManager.class)
public class ShadowAppAccountManager extends ShadowAccountManager {

    /**
     * The Request is built before the authenticator is called so that its response object can be
     * passed in; the same Request is returned as the future the caller may poll.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Request request = new Request(callback, handler);
        request.start(authenticator().addAccount(request.response, accountType, authTokenType,
                requiredFeatures, addAccountOptions), activity);
        return request;
    }

    /**
     * Same flow as addAccount: the authenticator either answers at once or names a screen that
     * answers later through request.response.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Request request = new Request(callback, handler);
        request.start(authenticator().getAuthToken(request.response, account, authTokenType, options), activity);
        return request;
    }

    /**
     * A new Authenticator on the test application for each call; no instance is kept between
     * requests.
     */
    private static Authenticator authenticator() {
        return new Authenticator(RuntimeEnvironment.getApplication());
    }

    /**
     * One addAccount or getAuthToken call: its authenticator response and its future.
     */
    private static final class Request implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> myCallback;
        private final Handler myHandler;
        private Bundle myResult;
        private Exception myError;
        private boolean myIsDone;

        /**
         * Handed to the authenticator. onResult and onError both end in finish, while
         * onRequestContinued does nothing, so a continued request stays not done until a later
         * result or error arrives.
         */
        final AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        finish(result, null);
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The platform's cancel code becomes OperationCanceledException and every
                        // other code becomes AuthenticatorException; these are the only two types
                        // getResult rethrows.
                        finish(null, code == AccountManager.ERROR_CODE_CANCELED
                                ? new OperationCanceledException(message) : new AuthenticatorException(message));
                    }
                });

        Request(AccountManagerCallback<Bundle> callback, Handler handler) {
            myCallback = callback;
            // With no handler, the callback is posted to the main looper, so a test must idle that
            // looper before the callback runs.
            myHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        /**
         * A reply holding an Intent starts that screen, which answers later; any other reply is
         * the result.
         */
        void start(Bundle reply, Activity activity) {
            // A null reply leaves the request open until something calls its response.
            if (reply == null) {
                return;
            }
            Intent intent = reply.getParcelable(AccountManager.KEY_INTENT);
            // Without a calling activity the Intent is not started; instead the reply itself,
            // Intent included, becomes the result.
            if (intent != null && activity != null) {
                activity.startActivity(intent);
            } else {
                finish(reply, null);
            }
        }

        /**
         * Synchronized and guarded by myIsDone so only the first outcome counts: a second
         * onResult, or an onError after a result, is dropped, and the callback is posted at most
         * once.
         */
        synchronized void finish(Bundle result, Exception error) {
            if (myIsDone) {
                return;
            }
            myIsDone = true;
            myResult = result;
            myError = error;
            if (myCallback != null) {
                myHandler.post(() -> myCallback.run(this));
            }
        }

        /**
         * Cancelling is not supported; the request stays open until its screen answers.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return myIsDone;
        }

        @Override
        public synchronized Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Never waits: asking before finish has run throws AuthenticatorException rather than
            // blocking the test thread.
            if (!myIsDone) {
                throw new AuthenticatorException("no answer yet");
            }
            // Each error is rethrown as its own type; onError is the only place myError is set,
            // and it sets only these two types.
            if (myError instanceof OperationCanceledException) {
                throw (OperationCanceledException) myError;
            }
            if (myError != null) {
                throw (AuthenticatorException) myError;
            }
            return myResult;
        }

        /**
         * The timeout is ignored because getResult never blocks.
         */
        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }
}
