package com.drabevex.bancapp.android.ui.cards;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.Request;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.APIParser;
import com.drabevex.bancapp.android.managers.RequestTask;
import com.drabevex.bancapp.android.mappings.Address;
import com.drabevex.bancapp.android.utils.APIMethods;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads the customer's addresses from the server for the card wizards. The list is kept, so a
 * restarted loader hands back the same addresses without asking again.
 */
class AddressesLoader extends AsyncTaskLoader<List<Address>> {

    private final ErrorHandler myErrorHandler;

    /**
     * Null until addresses have arrived; Gson builds it as an ArrayList.
     */
    private List<Address> myAddresses;

    AddressesLoader(ErrorHandler errorHandler) {
        super(errorHandler.getActivity());
        myErrorHandler = errorHandler;
    }

    /**
     * True once the addresses have arrived; a failed load leaves it false.
     */
    boolean isLoadingComplete() {
        return myAddresses != null;
    }

    List<Address> getAddresses() {
        return myAddresses;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (myAddresses != null) {
            deliverResult(myAddresses);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Address> loadInBackground() {
        String url = BancappApplication.getInstance().getString(R.string.base_url) + APIMethods.GET_ADDRESS;
        myErrorHandler.setGoogleAnalyticsEventLabel("getAddress");
        // Blocking: this runs on the loader's own thread. Null when the status is not 2000.
        return new RequestTask<List<Address>>(Request.Method.GET, url, myErrorHandler, true) {
            @Override
            public List<Address> parseResponse(JSONObject jsonObj) {
                try {
                    if (2000 == jsonObj.getInt("status")) {
                        return APIParser.parseAddresses(jsonObj);
                    }
                } catch (JSONException e) {
                    Log.e(AddressesLoader.class.getSimpleName(), "An error occured in the json while attempting to parse addresses [" + e + "]");
                }
                return null;
            }
        }.execute(APIMgr.mainRequestQueue);
    }

    @Override
    public void deliverResult(List<Address> addresses) {
        myAddresses = addresses;
        super.deliverResult(addresses);
    }
}
