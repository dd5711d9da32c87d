/*
 * Wraps one Volley request to the banking API and turns its JSON reply into a typed result through
 * the subclass's parseResponse. The constructor picks a header set by whether the call needs a
 * session, and setParams, addHeader and removeHeader adjust it before one of two execute methods
 * runs. The listener form queues the request and hands the parsed value to a listener, or starts
 * the login flow when a session is needed and absent. The queue-only form blocks on a
 * RequestFuture until the reply, an error or a 61 s wait ends. Both forms route errors through
 * onErrorResponse, which ends any pending wait and then tells the ErrorHandler.
 */
package com.drabevex.bancapp.android.managers;

import android.accounts.AccountsException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Subclasses supply only parseResponse; the task itself is the Volley error listener for both
 * request forms, so every request failure passes through onErrorResponse.
 */
public abstract class RequestTask<T> implements Response.ErrorListener {

    public static final String HEADER_X_API_KEY = "X-API-key";
    public static final String HEADER_X_API_REPLAY_ID = "X-API-ReplayId";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_X_API_VERSION = "X-API-Version";
    public static final String HEADER_X_API_SESSION_TOKEN = "X-API-SessionToken";

    /**
     * Each attempt times out after 60 * 1000 = 60000 ms, and the retry policy below allows one
     * retry.
     */
    private static final int REQUEST_TIMEOUT_MS = 60 * 1000;
    private static final int MAX_RETRIES = 1;

    /**
     * 60000 + 1000 = 61000 ms, so the blocking wait in execute(RequestQueue) outlasts a single
     * attempt's own timeout.
     */
    private static final int THREAD_TIMEOUT_MS = REQUEST_TIMEOUT_MS + 1000;

    /**
     * Set only by execute(RequestQueue); onErrorResponse completes it so the thread blocked on it
     * wakes at once.
     */
    private RequestFuture<JSONObject> future;

    private Map<String, String> myHeaders;
    private Map<String, String> myPostParams;
    private int myMethodType;
    private String myUrl;
    /**
     * Read from UserAccountMgr at the start of each execute call, so it is still null while the
     * constructor builds the headers.
     */
    private String myAuthToken;
    private ErrorHandler myErrorHandler;
    /**
     * True when the endpoint needs a session token; it picks the header set and turns on the login
     * checks in both execute methods.
     */
    private boolean myIsAuthorised;

    /**
     * Receives the decoded JSON body; what it returns is what the listener receives or
     * execute(RequestQueue) returns, and a null return is passed on unchanged.
     */
    public abstract T parseResponse(JSONObject response);

    public RequestTask(int methodType, String url, ErrorHandler errorHandler,
            boolean isAuthorised) {
        this.myMethodType = methodType;
        this.myUrl = url;
        this.myErrorHandler = errorHandler;
        this.myIsAuthorised = isAuthorised;
        // Authorised calls carry a session token header instead of the API key; the token is
        // filled in later by getHeaders at send time.
        if (myIsAuthorised) {
            myHeaders = getDefaultBatAuthorisedHeader();
        } else {
            myHeaders = getDefaultBatHeader();
        }
        myPostParams = null;
    }

    /**
     * Supplies the form fields that getParams returns; until this is called the map is null.
     */
    public void setParams(Map<String, String> params) {
        myPostParams = params;
    }

    /**
     * Needs no task state: API version 1 plus the API key read from the app's string resources.
     */
    private static Map<String, String> getDefaultBatHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_X_API_VERSION, "1");
        headers.put(HEADER_X_API_KEY,
                BancappApplication.getInstance().getString(R.string.X_API_key));
        return headers;
    }

    private Map<String, String> getDefaultBatAuthorisedHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_X_API_VERSION, "1");
        // myAuthToken has not been set yet when the constructor calls this, so the entry starts
        // empty and getHeaders replaces it.
        headers.put(HEADER_X_API_SESSION_TOKEN, myAuthToken);
        return headers;
    }

    /**
     * Asynchronous form: returns false without sending anything when a session is needed but the
     * user is not authorised, otherwise queues the request and returns true; the result arrives
     * later through r.
     */
    public boolean execute(Response.Listener<T> r, RequestQueue queue) {

        // If the API needs authorisation and the user isn't authorised, start the login flow instead
        myAuthToken = UserAccountMgr.getInstance().getAuthToken();

        // Both conditions must hold, so calls that need no session never enter the login flow and
        // authorised users go straight to sending.
        if (!UserAccountMgr.getInstance().isAuthorised() && myIsAuthorised) {
            // An existing account is re-authorised; without one, a new account setup is started.
            if (UserAccountMgr.getInstance().hasRegisteredAccount(myErrorHandler.getActivity())) {
                UserAccountMgr.getInstance()
                        .reAuthoriseLogin(myErrorHandler.getActivity(), null);
            } else {
                try {
                    UserAccountMgr.getInstance()
                            .setupNewAccount(myErrorHandler.getActivity(), null);
                } catch (AccountsException e) {
                    // If account setup fails but a session exists by then, fall back to
                    // re-authorising it.
                    if (UserAccountMgr.getInstance().isAuthorised()) {
                        UserAccountMgr.getInstance()
                                .reAuthoriseLogin(myErrorHandler.getActivity(), null);
                    }
                }
            }
            return false;
        }

        // A raw Request is used so the body can be handed to parseResponse on Volley's worker
        // thread and the typed value delivered to r.
        Request<T> request = new Request<T>(myMethodType, myUrl, this) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers name.
                    String jsonString = new String(response.data, "UTF-8");
                    JSONObject json = StringUtils.getJsonObject(jsonString);
                    Response<T> parsedResponse =
                            Response.success(parseResponse(json), HttpHeaderParser
                                    .parseCacheHeaders(response));
                    return parsedResponse;
                } catch (Exception e) {
                    // Any decoding or parsing exception is logged, and a null Response is returned
                    // in place of a parsed value.
                    Log.e(RequestTask.class.getSimpleName(),
                            "Failed to complete the request task while processing response due to ["
                                    + e + "]");
                    return null;
                }
            }

            @Override
            protected void deliverResponse(T response) {
                r.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is filled only when the header is present but empty, so a token set
                // through addHeader is kept and unauthorised header sets never gain one.
                if (myHeaders.containsKey(HEADER_X_API_SESSION_TOKEN)
                        && TextUtils.isEmpty(myHeaders.get(HEADER_X_API_SESSION_TOKEN))) {
                    myHeaders.put(HEADER_X_API_SESSION_TOKEN, myAuthToken);
                }
                return myHeaders;
            }

            @Override
            public Map<String, String> getParams() {
                return myPostParams;
            }
        };

        // 60000 ms per attempt, one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, MAX_RETRIES, 1));
        queue.add(request);

        return true;

    }

    /**
     * Blocking form: returns the parsed result, or null when an authorised call has no token, the
     * error handler is missing or has already seen an error, the request fails, times out or is
     * interrupted, or parseResponse itself returns null.
     */
    public T execute(RequestQueue queue) {

        // If there isn't an authToken then immediately return if the API needs to be authorised
        myAuthToken = UserAccountMgr.getInstance().getAuthToken();
        // Unlike the listener form, this does not start a login flow; it just returns null.
        if (TextUtils.isEmpty(myAuthToken) && myIsAuthorised) {
            return null;
        }

        future = RequestFuture.newFuture();

        // Errors go to this task, which passes them on to the future, so a failed request ends the
        // wait at once.
        JsonObjectRequest request =
                new JsonObjectRequest(myMethodType, myUrl, null, future, this) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        if (myHeaders.containsKey(HEADER_X_API_SESSION_TOKEN)
                                && TextUtils.isEmpty(myHeaders.get(HEADER_X_API_SESSION_TOKEN))) {
                            myHeaders.put(HEADER_X_API_SESSION_TOKEN, myAuthToken);
                        }
                        return myHeaders;
                    }

                    @Override
                    public Map<String, String> getParams() {
                        return myPostParams;
                    }
                };

        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, MAX_RETRIES, 1));

        JSONObject jsonObjectResponse = null;
        try {
            if (myErrorHandler == null) { // don't even try if the error handler has not been set
                return null;
            }
            if (myErrorHandler.hasErrorBeenReceived()) { // if error already received, return null
                return null;
            }
            // Queued only after the handler checks, so no request is sent for a task whose handler
            // has already seen an error.
            queue.add(request);
            /*
             * Wait a little longer than the request timeout for the Response to come through.
             */
            jsonObjectResponse = future.get(THREAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(RequestTask.class.getSimpleName(),
                    "Failed to complete the request task while getting a request from " + myUrl
                            + " [" + e + "]");
            // Report once: skip if an error has already reached the handler.
            if (!myErrorHandler.hasErrorBeenReceived()) {
                this.onErrorResponse(new VolleyError(e));
            }
        } catch (ExecutionException e) {
            // Ignored; request errors are reported through onErrorResponse.
        } catch (TimeoutException e) {
            /*
             * If we hit this it means the thread wait timed out due to some network or
             * other issue. Report it through onErrorResponse.
             */
            String message =
                    "Failed to complete the request due to the thread wait timing out before "
                            + "the Request timed out. Url was " + myUrl + " [" + e + "]";
            Log.e(RequestTask.class.getSimpleName(), message);
            request.cancel(); // Volley's retry would otherwise report the same failure again later
            if (!myErrorHandler.hasErrorBeenReceived()) {
                this.onErrorResponse(new VolleyError(e));
            }
        }

        T result = null;

        // A null response, from any of the failures above, skips parsing and the method returns
        // null.
        if (jsonObjectResponse != null) {

            result = parseResponse(jsonObjectResponse);

        }

        return result;
    }


    /**
     * Changes the same map that getHeaders returns, so it affects the request when Volley reads
     * its headers; the replay id header is added this way.
     */
    public void addHeader(String key, String value) {
        myHeaders.put(key, value);
    }

    public void removeHeader(String key) {
        myHeaders.remove(key);
    }

    /**
     * Called by Volley for failed requests, and directly by execute(RequestQueue) for interrupts
     * and timeouts.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Completing the future with the error ends the wait of the thread blocked in
            // future.get at once instead of letting it run the full 61 s.
            synchronized (future) {
                // A future that has already finished is skipped, so it is never completed a second
                // time.
                if (future != null && !future.isDone() && !future.isCancelled()) {
                    future.onErrorResponse(error);
                }
            }
        } catch (Exception e) {
            // Failures here are only logged, so the ErrorHandler below is still told.
            Log.e(RequestTask.class.getSimpleName(),
                    TextUtils.isEmpty(e.getMessage()) ? "e.getMessage() is null" : e.getMessage());
        }
        myErrorHandler.onErrorResponse(error);
    }
}
