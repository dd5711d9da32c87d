/*
 * Builds card API calls against the configured base URL and hands them to RequestTask on the
 * shared APIMgr queue. getCards parses a card list from the reply. The create, activate, lock,
 * unlock, PIN and stop methods each tag the error handler with an analytics label, fill a fresh
 * parameter map and go through sendUpdateCardRequest. That method merges any challenge answers,
 * adds the replay id header and turns the JSON reply into a CardsResponse for the listener.
 * Successful replies that carry a card are passed through BankAccountsMgr first, while getImage
 * skips RequestTask and queues a Volley ImageRequest directly.
 */
package com.drabevex.bancapp.android.managers;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.pojo.CardsResponse;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CardsApiMgr sends and processes card API requests
 * passing the results back to the caller via its callbacks.
 */
public class CardsApiMgr {

    /**
     * Key under which replies nest the card object; it is checked with has() before parsing, so a
     * success reply without it still completes.
     */
    public static final String JSON_KEY_CARD = "card";

    /**
     * Query card api for a list of cards
     */
    public static List<BankCard> getCards(ErrorHandler errorHandler) {
        // The list endpoint is the base_url string resource followed by "/card/".
        String url = BancappApplication.getInstance().getString(R.string.base_url) + "/card/";

        // Tags the handler with this operation's name before the request is built; every public
        // request method here does the same with its own label.
        errorHandler.setGoogleAnalyticsEventLabel("getCards");
        List<BankCard> response = new RequestTask<List<BankCard>>(Request.Method.GET,
                url, errorHandler, true) {
            @Override
            public List<BankCard> parseResponse(JSONObject jsonObj) {
                List<BankCard> mCards = null;
                try {
                    // Only status 2000 counts as success here, unlike the update path which also
                    // accepts 2003; any other code, e.g. 3000, leaves mCards null, so callers must
                    // cope with a null list.
                    boolean ok = 2000 == jsonObj.getInt("status");
                    if (ok) {
                        mCards = APIParser.parseGetCards(jsonObj);
                    }
                } catch (JSONException e) {
                    // A missing or non-numeric status, or a JSONException thrown from APIParser,
                    // is logged and also leaves the result null.
                    Log.e(CardsApiMgr.class.getSimpleName(), "An error occured in the json while attempting to parse cards [" + e +
                            "]");
                }
                return mCards;
            }
        }.execute(APIMgr.mainRequestQueue);

        return response;
    }

    /**
     * userIdentifier is sent under the cardId key, and the enum values are sent by name(), so
     * renaming a constant changes what reaches the server.
     */
    public static void createCard(String userIdentifier, BankCard.CardOrderType cardOrderType, BankCard.CardOrderReason cardOrderReason,
                                  BankCard.CollectionMethod collectionMethod, String replayId, Map<String, String> challengeParams,
                                  Response.Listener<CardsResponse> callback, ErrorHandler errorHandler) {

        errorHandler.setGoogleAnalyticsEventLabel("createCard");
        Map<String, String> postParams = new HashMap<>();
        postParams.put("cardId", userIdentifier);
        postParams.put("cardOrderType", cardOrderType.name());
        postParams.put("cardReason", cardOrderReason.name());
        postParams.put("cardCollectionMethod", collectionMethod.name());

        sendUpdateCardRequest(callback, errorHandler, Request.Method.POST, replayId, "/card/",
                challengeParams, postParams);
    }

    /**
     * Activation sends the card id and expiry as a PUT to "/card-activate/", with optional
     * challenge answers.
     */
    public static void updateCardActivate(String userIdentifier, String cardExpiry, String replayId, Map<String,
            String> challengeParams, Response.Listener<CardsResponse> callback, ErrorHandler errorHandler) {

        errorHandler.setGoogleAnalyticsEventLabel("updateCardActivate");
        Map<String, String> params = new HashMap<>();

        params.put("cardId", userIdentifier);
        params.put("expiry", cardExpiry);
        sendUpdateCardRequest(callback, errorHandler, Request.Method.PUT, replayId, "/card-activate/",
                challengeParams, params);
    }

    /**
     * Lock card
     */
    public static void updateCardLock(String userIdentifier, String replayId, Response.Listener<CardsResponse> callback,
                                      ErrorHandler errorHandler) {

        errorHandler.setGoogleAnalyticsEventLabel("updateCardLock");
        Map<String, String> params = new HashMap<>();
        params.put("cardId", userIdentifier);

        // Lock takes no challenge, so null is passed and no hasChallengeResponse flag is added;
        // unlock below works the same way.
        sendUpdateCardRequest(callback, errorHandler, Request.Method.PUT, replayId, "/card-lock/",
                null, params);
    }

    public static void updateCardUnlock(String userIdentifier, String replayId,
                                        Response.Listener<CardsResponse> callback, ErrorHandler errorHandler) {

        errorHandler.setGoogleAnalyticsEventLabel("updateCardUnlock");

        Map<String, String> params = new HashMap<String, String>();
        params.put("cardId", userIdentifier);

        sendUpdateCardRequest(callback, errorHandler, Request.Method.PUT, replayId, "/card-unlock/",
                null, params);
    }

    public static void updateCardPin(String id, String newPin, String replayId, Map<String, String> challengeParams,
                                     Response.Listener<CardsResponse> callback, ErrorHandler errorHandler) {

        // The analytics label here is updateCardChangePin rather than the method name.
        errorHandler.setGoogleAnalyticsEventLabel("updateCardChangePin");
        Map<String, String> params = new HashMap<>();
        params.put("cardId", id);
        params.put("newCardPin", newPin);

        sendUpdateCardRequest(callback, errorHandler, Request.Method.PUT, replayId, "/card-pin/",
                challengeParams, params);
    }

    public static void updateCardStop(String userIdentifier, BankCard.CardOrderReason cardOrderReason, String replayId,
                                      Map<String, String> challengeParams, Response.Listener<CardsResponse> callback,
                                      ErrorHandler errorHandler) {

        errorHandler.setGoogleAnalyticsEventLabel("updateCardStop");
        Map<String, String> params = new HashMap<>();

        params.put("cardId", userIdentifier);
        // The stop reason is sent by enum name under the same cardReason key that createCard uses.
        params.put("cardReason", cardOrderReason.name());

        sendUpdateCardRequest(callback, errorHandler, Request.Method.PUT, replayId,
                "/card-stop/", challengeParams, params);
    }

    /**
     * Sends a card request with the given HTTP method and parses the card response
     */
    private static void sendUpdateCardRequest(Response.Listener<CardsResponse> callback, ErrorHandler errorHandler,
                                              int type, String replayId, String pathExt,
                                              Map<String, String> challengeParams, Map<String, String> params) {

        // pathExt is appended as given, e.g. "/card-lock/" yields base_url + "/card-lock/".
        String url = BancappApplication.getInstance().getString(R.string.base_url) + pathExt;
        if (challengeParams != null) {
            // Challenge answers are copied into the caller's params map itself, replacing any
            // same-named keys; each caller builds a fresh map, so nothing outside this call sees
            // the change.
            params.putAll(challengeParams);
            params.put("hasChallengeResponse", String.valueOf(1));
        }

        RequestTask<CardsResponse> cardResponse = new RequestTask<CardsResponse>(type, url, errorHandler, true) {
            @Override
            public CardsResponse parseResponse(JSONObject jsonObj) {
                // A CardsResponse is always returned, even after a JSON error, so the listener
                // gets whatever fields were set before the failure; the status stays unset if
                // reading it threw.
                CardsResponse cardsResponse = new CardsResponse();
                int status;
                try {
                    status = jsonObj.getInt("status");
                    cardsResponse.setStatus(status);
                    boolean ok = true;

                    // Something has gone wrong (either bank or bancapp side)
                    if (!(2000 == status || 2003 == status)) {

                        ok = false;
                        // Response requires step up
                        if (3000 == status || 3008 == status) {
                            JSONObject jsonChallenge = jsonObj.getJSONObject("challenge");
                            cardsResponse.setChallenge(APIParser.parseChallenge(jsonChallenge));
                        }
                    }

                    if (ok) {
                        BankCard card = new BankCard();
                        // A success without a card key still gets an empty BankCard, so success
                        // responses always carry a card object.
                        if (jsonObj.has(JSON_KEY_CARD)) {
                            final BankCard parsedCard = APIParser.parseCard(jsonObj.getJSONObject(JSON_KEY_CARD));
                            // The response carries whatever BankAccountsMgr returns for the parsed
                            // card, not the parsed object itself.
                            card = BankAccountsMgr.getInstance().updateCard(parsedCard);
                        }
                        cardsResponse.setBankCard(card);
                    }
                } catch (JSONException e) {
                    // type is the Volley Request.Method constant, so the log shows a number such
                    // as 2 for PUT.
                    Log.e(CardsApiMgr.class.getSimpleName(), "An error occured in the json while attempting to parse a card in " +
                            type + " [" + e + "]");
                }
                return cardsResponse;
            }
        };

        // The replay id header and the parameters are both attached before execute sends the
        // request.
        cardResponse.addHeader("X-API-ReplayId", replayId);
        cardResponse.setParams(params);
        cardResponse.execute(callback, APIMgr.mainRequestQueue);
    }

    /**
     * Fetches an image from the server and forwards the result to the displayCardImage callback
     */
    public static void getImage(String url, Response.Listener<Bitmap> displayCardImage, ErrorHandler errorHandler) {

        // The bitmap is decoded to fit within 600 by 400 pixels, null selects Volley's default
        // decode config, and the error handler doubles as the Volley error listener.
        ImageRequest imgRequest = new ImageRequest(
                url,
                displayCardImage,
                600,
                400,
                null,
                errorHandler);
        APIMgr.mainRequestQueue.add(imgRequest);
    }
}
