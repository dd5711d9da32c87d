/*
 * Builds and runs the secure messaging calls: fetching a message token with the unread count,
 * categories, relates-to options, the unread count alone, message lists and single threads, and
 * sending, replying to, deleting and marking messages read. Each method appends a path to the
 * base_url string resource, wraps it in an anonymous RequestTask whose parseResponse treats a JSON
 * status of 2000 as success, and runs it on mainRequestQueue. Fetches that return a value block
 * through execute(RequestQueue) and yield null or 0 on failure, while sending, details, delete and
 * read-marking use execute with a listener and return nothing. Every call needs a session except
 * the unread count, which sends the API key instead.
 */
package com.drabevex.bancapp.android.managers;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.SecureMessageAPIResponse;
import com.drabevex.bancapp.android.mappings.SecureMessageCategory;
import com.drabevex.bancapp.android.mappings.SecureMessageRelatesTo;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Will query the secure message related APIs
 */
public class SecureMessageAPIMgr extends APIMgr {

    /*
     * Token
     * -----------------------------------------------------------------------
     */

    public static SecureMessageAPIResponse createSecureMessageToken(ErrorHandler errorHandler) {
        // The token comes from a PUT to the same path that the unread count is read from with GET,
        // and the reply carries both a token and an unread count.
        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-unread-count/";
        RequestTask<SecureMessageAPIResponse> reqTask =
                new RequestTask<SecureMessageAPIResponse>(Method.PUT, url, errorHandler, true) {
            @Override
            public SecureMessageAPIResponse parseResponse(JSONObject response) {
                SecureMessageAPIResponse result = null;
                try {
                    // Any status other than 2000 leaves result null, and so does any exception
                    // thrown by the parser below.
                    if (2000 == response.getInt("status")) {
                        try {
                            result = SecureMessageAPIParser.parseSecureMessageToken(response);
                        } catch (Exception e1) {
                            result = null;
                        }

                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message relates to [" + e + "]");
                }
                return result;
            }
        };

        // Blocks the calling thread until the reply, an error or the 61 s wait ends; null stands
        // for every failure.
        return reqTask.execute(SecureMessageAPIMgr.mainRequestQueue);
    }

    /*
     * Categories
     * -----------------------------------------------------------------------
     */
    public static List<SecureMessageCategory> getSecureMessageCategories(ErrorHandler errorHandler) {
        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-categories/";
        RequestTask<List<SecureMessageCategory>> reqTask =
                new RequestTask<List<SecureMessageCategory>>(Method.GET, url, errorHandler, true) {
            @Override
            public List<SecureMessageCategory> parseResponse(JSONObject response) {
                List<SecureMessageCategory> result = null;
                try {
                    // Only JSONException is caught here; other exceptions from the parser leave
                    // parseResponse.
                    if (2000 == response.getInt("status")) {
                        result = SecureMessageAPIParser.parseSecureMessageCategories(response);
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message categories [" + e + "]");
                }
                return result;
            }
        };

        return reqTask.execute(SecureMessageAPIMgr.mainRequestQueue);
    }

    /*
     * RelatesTo
     * -----------------------------------------------------------------------
     */
    public static List<SecureMessageRelatesTo> getSecureMessageRelatesTos(ErrorHandler errorHandler) {
        // Same flow as the categories call, reading the relates-to list instead.
        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-relates-to/";
        RequestTask<List<SecureMessageRelatesTo>> reqTask =
                new RequestTask<List<SecureMessageRelatesTo>>(Method.GET, url, errorHandler, true) {
            @Override
            public List<SecureMessageRelatesTo> parseResponse(JSONObject response) {
                List<SecureMessageRelatesTo> result = null;
                try {
                    if (2000 == response.getInt("status")) {
                        result = SecureMessageAPIParser.parseSecureMessageRelatesTo(response);
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message relates to [" + e + "]");
                }
                return result;
            }
        };

        return reqTask.execute(SecureMessageAPIMgr.mainRequestQueue);
    }

    /*
     * Unread count
     * -----------------------------------------------------------------------
     */
    public static int getSecureMessagesUnreadCount(String userId, String deviceId, ErrorHandler errorHandler) {
        // The task below is built with isAuthorised false, so it carries the API key and runs even
        // when there is no session token.
        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-unread-count/";

        // Example: userId u1 and deviceId d1 give base_url +
        // /secure-message-unread-count/u1/?deviceId=d1.
        url = url + userId + "/" + "?deviceId=" + deviceId;

        RequestTask<Integer> reqTask = new RequestTask<Integer>(Method.GET, url, errorHandler, false) {
            @Override
            public Integer parseResponse(JSONObject response) {
                // Starts at 0, so a non-2000 status or a parser failure still gives a count rather
                // than null.
                Integer result = 0;
                try {
                    if (2000 == response.getInt("status")) {
                        try {
                            result = SecureMessageAPIParser.parseSecureMessageUnreadCount(response);
                        } catch (Exception e) {
                            result = 0;
                        }

                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message relates to [" + e + "]");
                }
                return result;
            }
        };

        // check whether the secure message option is enabled in the Configuration service.
        if (null != DataCacheMgr.getInstance().getConfiguration()) {
            // With a configuration loaded and secure messaging disabled, 0 is returned and no
            // request is sent; with no configuration loaded, the request goes ahead.
            if (!DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable()) {
                return 0;
            }
        }

        // Null, from a failed or skipped request, is mapped to 0, so callers always get a number.
        Integer unreadCount = reqTask.execute(SecureMessageAPIMgr.mainRequestQueue);
        if (null == unreadCount) {
            return 0;
        } else {
            return unreadCount;
        }
    }

    /*
     * Get secure messages
     * -----------------------------------------------------------------------
     */
    public static SecureMessageAPIResponse getSecureMessages(SecureMessageMgr.SecureMessageRequestType type,
            ErrorHandler errorHandler) {

        // The type picks the list through the query string: UNREAD, RECEIVED or SENT; any other
        // value, including null, leaves just the base URL.
        String url = BancappApplication.getInstance().getString(R.string.base_url);
        if (type == SecureMessageMgr.SecureMessageRequestType.UNREAD) {
            url += "/secure-messages/?secureMessageListType=Unread";
        } else if (type == SecureMessageMgr.SecureMessageRequestType.RECEIVED) {
            url += "/secure-messages/?secureMessageListType=Received";
        } else if (type == SecureMessageMgr.SecureMessageRequestType.SENT) {
            url += "/secure-messages/?secureMessageListType=Sent";
        }

        RequestTask<SecureMessageAPIResponse> reqTask =
                new RequestTask<SecureMessageAPIResponse>(Method.GET, url, errorHandler, true) {

            @Override
            public SecureMessageAPIResponse parseResponse(JSONObject response) {
                SecureMessageAPIResponse result = null;
                try {
                    if (2000 == response.getInt("status")) {
                        // A 2000 status gives the whole response with status, allowNew flag and
                        // threads; anything else gives null.
                        result = SecureMessageAPIParser.parseSecureMessageList(response);
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message list [" + e + "]");
                }
                return result;
            }
        };
        return reqTask.execute(SecureMessageAPIMgr.mainRequestQueue);
    }

    /*
     * Send new
     * -----------------------------------------------------------------------
     */
    public static void sendNewSecureMessage(SecureMessageThread message, String replayId,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {

        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message/";

        // Status 2000 and 2003 both count as sent; any other status, or a body without a numeric
        // status, gives false.
        RequestTask<Boolean> req = new RequestTask<Boolean>(Method.POST, url, errorHandler, true) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (2000 == status || 2003 == status) {
                        return true;
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                            "An error occurred in the json while attempting to parse new secure"
                                    + " message [" + e + "]");
                }
                return false;
            }
        };

        // Sent as form fields through setParams, which getParams returns.
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", message.getCategoryId());

        // relatesToId is optional and is sent only when it is non-empty.
        if (!StringUtils.isEmpty(message.getRelatesToId())) {
            params.put("relatesToId", String.valueOf(message.getRelatesToId()));
        }
        params.put("subject", message.getSubject());

        // Only the first message's body is sent, so the thread must hold at least one message.
        params.put("body", message.getSecureMessages().get(0).getBody());

        req.setParams(params);
        // The replay id goes in its own header, alongside the authorised header set.
        req.addHeader(RequestTask.HEADER_X_API_REPLAY_ID, replayId);

        // If there is no session, execute starts the login flow instead and the listener is not
        // called.
        req.execute(listener, SecureMessageAPIMgr.mainRequestQueue);

    }

    /*
     * Send reply
     * -----------------------------------------------------------------------
     */
    public static void sendReplySecureMessage(SecureMessageThread message, String replayId,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {

        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-reply/";

        RequestTask<Boolean> req = new RequestTask<Boolean>(Method.POST, url, errorHandler, true) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (2000 == status || 2003 == status) {
                        return true;
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse reply secure "
                                            + "message [" + e + "]");
                }
                return false;
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("body", message.getSecureMessages().get(0).getBody());
        // The reply is tied to the existing thread by its id and carries only the first message's
        // body.
        params.put("id", message.getSecureMessageId());

        req.setParams(params);
        req.addHeader(RequestTask.HEADER_X_API_REPLAY_ID, replayId);
        req.execute(listener, SecureMessageAPIMgr.mainRequestQueue);

    }

    /*
     * Get secure message details
     * -----------------------------------------------------------------------
     */
    public static void getSecureMessageDetails(String secureMessageId,
                    Response.Listener<SecureMessageThread> listener, ErrorHandler errorHandler) {

        String url = BancappApplication.getInstance().getString(R.string.base_url);
        // Example: id 42 gives base_url + /secure-message/42 once String.format fills %s.
        url += "/secure-message/%s";
        url = String.format(url, secureMessageId);

        RequestTask<SecureMessageThread> reqTask =
                new RequestTask<SecureMessageThread>(Method.GET, url, errorHandler, true) {

            @Override
            public SecureMessageThread parseResponse(JSONObject response) {
                SecureMessageThread result = null;
                try {
                    if (2000 == response.getInt("status")) {
                        // The reply holds a thread list; the parser returns its first thread, or
                        // null when the list is empty.
                        result = SecureMessageAPIParser.parseSecureMessage(response);
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse secure "
                                            + "message details [" + e + "]");
                }
                return result;
            }
        };

        // The listener receives the thread, or null for a non-2000 status.
        reqTask.execute(listener, SecureMessageAPIMgr.mainRequestQueue);

    }

    /*
     * Delete secure message
     * -----------------------------------------------------------------------
     */
    public static void deleteSecureMessage(String secureMessageId, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        String url = BancappApplication.getInstance().getString(R.string.base_url);
        url += "/secure-message/%s";
        // Same path as the details call; only the DELETE method differs.
        url = String.format(url, secureMessageId);

        RequestTask<Boolean> reqTask =
                new RequestTask<Boolean>(Method.DELETE, url, errorHandler, true) {

            @Override
            public Boolean parseResponse(JSONObject response) {
                // Starts as null rather than false, so the listener gets true only for 2000 and
                // null for any other status or a malformed body.
                Boolean result = null;
                try {
                    if (2000 == response.getInt("status")) {
                        result = true;
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse delete secure "
                                            + "message [" + e + "]");
                }
                return result;
            }
        };

        reqTask.execute(listener, SecureMessageAPIMgr.mainRequestQueue);
    }


    /*
     * Mark a message as read
     * -----------------------------------------------------------------------
     */
    public static void markSecureMessageRead(String secureMessageId, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {

        // The message id travels as a query parameter of a PUT that has no form fields.
        String url =
                BancappApplication.getInstance().getString(R.string.base_url)
                + "/secure-message-read-mark/?secureMessageId=%s";
        url = String.format(url, secureMessageId);

        RequestTask<Boolean> req = new RequestTask<Boolean>(Method.PUT, url, errorHandler, true) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                try {
                    // Only 2000 counts as marked; unlike the send calls, 2003 gives false.
                    if (2000 == response.getInt("status")) {
                        return true;
                    }
                } catch (JSONException e) {
                    Log.e(SecureMessageAPIMgr.class.getSimpleName(),
                                    "An error occurred in the json while attempting to parse reply secure "
                                            + "message [" + e + "]");
                }
                return false;
            }
        };

        req.execute(listener, SecureMessageAPIMgr.mainRequestQueue);

    }
}
