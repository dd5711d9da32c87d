/*
 * Caches the signed-in user's PayID contacts and bank accounts and ties that cache to
 * authentication changes. Creating the singleton registers it as an auth listener and starts a
 * background contacts load. Auth state 0 reloads, while states 1 to 3 clear the data.
 * UserContactsLoader fetches on a background thread and applies the lists on the main thread only
 * when the response status is 2000 and no clearData ran since the loader was created. A shared
 * generation counter enforces that, and the lookups search whatever lists were last applied.
 */
package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.PayIDAccount;
import com.drabevex.bancapp.android.mappings.PayIDContact;
import com.drabevex.bancapp.android.mappings.PayIDContactsResponse;
import com.drabevex.bancapp.android.pojo.PayIDStatus;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class PayIDMgr implements UserAccountMgr.AccountAuthoriser {

    private static PayIDMgr instance = null;
    private List<PayIDContact> userContacts = null;
    private List<PayIDAccount> bankAccounts = null;
    /**
     * Incremented on every clear; each loader captures it, so a response requested before a clear
     * is discarded and cannot restore data.
     */
    private int dataGeneration = 0;

    private PayIDMgr() {
        UserAccountMgr.getInstance().addAuthListener(this);
        // The initial load has no listener and uses the silent handler.
        loadUserContacts(null, getErrorHandler());
    }

    public static PayIDMgr getInstance() {
        if (instance == null) {
            instance = new PayIDMgr();
        }
        return instance;
    }

    public void clearData() {
        dataGeneration++;
        userContacts = null;
        bankAccounts = null;
    }

    @Override
    protected void finalize() throws Throwable {
        clearData();
        UserAccountMgr.getInstance().removeAuthListener(this);
        super.finalize();
    }

    @Override
    public void onAccountAuthChange(int pAuthState) {
        // State 0 reloads contacts, states 1, 2 and 3 clear the cache, and any other state is
        // ignored.
        switch (pAuthState) {
            case 0: {
                loadUserContacts(null, getErrorHandler());
                break;
            }
            case 1:
            case 2:
            case 3: {
                clearData();
                break;
            }
        }
    }

    /**
     * Never returns null. Before loading it stores and returns an empty list, and the list
     * returned is the cached field itself.
     */
    public List<PayIDContact> getUserContacts() {
        if (userContacts == null) {
            userContacts = new ArrayList<PayIDContact>();
        }
        return userContacts;
    }

    /**
     * Case-insensitive match on the contact value. It returns null for empty input, for unloaded
     * or empty contacts, or when nothing matches.
     */
    public PayIDContact getContact(String pValue) {
        if (!StringUtils.isEmpty(pValue) && userContacts != null && !userContacts.isEmpty()) {
            for (PayIDContact theCurrent : userContacts) {
                if (theCurrent.getValue().toLowerCase().equals(pValue.toLowerCase())) {
                    return theCurrent;
                }
            }
        }
        return null;
    }

    public List<PayIDAccount> getBankAccounts() {
        if (bankAccounts == null) {
            bankAccounts = new ArrayList<PayIDAccount>();
        }
        return bankAccounts;
    }

    /**
     * Case-insensitive match on the display account number, or exact match on the account number,
     * with the same empty and unloaded behaviour as getContact.
     */
    public PayIDAccount getAccount(String pValue) {
        if (!StringUtils.isEmpty(pValue) && bankAccounts != null && !bankAccounts.isEmpty() ) {
            for (PayIDAccount theCurrent : bankAccounts) {
                if (theCurrent.getDisplayAccountNumber().toLowerCase().equals(pValue.toLowerCase()) || pValue.equals(theCurrent.getAccountNumber())) {
                    return theCurrent;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same test as getAccount, so it is true exactly when getAccount would return an
     * account.
     */
    public boolean isAccountAvailable(String pValue) {
        if (!StringUtils.isEmpty(pValue) && bankAccounts != null && !bankAccounts.isEmpty()) {
            for (PayIDAccount theCurrent : bankAccounts) {
                if (theCurrent.getDisplayAccountNumber().toLowerCase().equals(pValue.toLowerCase()) || pValue.equals(theCurrent.getAccountNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The current status always comes first. CREATED then allows TRANSFER and CLOSE; TRANSFER
     * allows CANCEL_TRANSFER and CLOSE; any other status allows only itself.
     */
    public List<PayIDStatus> getAvailablePayIDStatuses(int pStatus) {
        List<PayIDStatus> theRet = new ArrayList<>();

        PayIDStatus theStatus = PayIDStatus.getPayIDStatus(pStatus);
        theRet.add(theStatus);

        switch (theStatus) {
            case CREATED: {
                theRet.add(PayIDStatus.TRANSFER);
                theRet.add(PayIDStatus.CLOSE);
                break;
            }
            case TRANSFER: {
                theRet.add(PayIDStatus.CANCEL_TRANSFER);
                theRet.add(PayIDStatus.CLOSE);
                break;
            }
            default: {
                break;
            }
        }
        return theRet;
    }

    /**
     * A null handler is replaced by the silent one, and the listener may be null. The listener
     * receives every response, including null, other statuses and stale ones that were not
     * applied.
     */
    public void loadUserContacts(Response.Listener<PayIDContactsResponse> pListener, ErrorHandler pErrorHandler) {

        if (pErrorHandler == null) {
            pErrorHandler = getErrorHandler();
        }

        UserContactsLoader theLoader
                = new UserContactsLoader(pListener, pErrorHandler);
        theLoader.execute();
    }

    /**
     * Delegates to APIMgr; the result reaches pListener and failures go to pErrorHandler.
     */
    public void checkPayIDAvailability(int pType, String pLookup, Response.Listener<Boolean> pListener, ErrorHandler pErrorHandler) {
        APIMgr.getPayIDAvailability(pType, pLookup, pListener, pErrorHandler);
    }

    /**
     * A silent handler: it has no Activity, its dialog callbacks do nothing, every int code
     * converts to 15 and every string code converts to null.
     */
    private ErrorHandler getErrorHandler() {
        return new ErrorHandler() {

            @Override
            public void onTimeOutClick() {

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
            public int convertErrorCode(int pCode) {
                return 15;
            }

            @Override
            public String convertErrorCode(String pCode) {
                return null;
            }
        };
    }

    private class UserContactsLoader extends AsyncTask<Void,Void,PayIDContactsResponse> {

        private Response.Listener<PayIDContactsResponse> listener = null;
        private ErrorHandler errorHandler = null;
        /**
         * Captured when the loader is constructed, not when it runs.
         */
        private final int generation = dataGeneration;

        public UserContactsLoader(Response.Listener<PayIDContactsResponse> pResponseListener, ErrorHandler pErrorHandler) {
            listener = pResponseListener;
            errorHandler = pErrorHandler;
        }

        @Override
        protected PayIDContactsResponse doInBackground(Void... params) {
            return APIMgr.getContactInfo(errorHandler);
        }

        @Override
        protected void onPostExecute(PayIDContactsResponse pResponse) {
            // Example: a loader is created at generation 0, then a logout clears the data and the
            // generation becomes 1. When the response arrives, 0 does not equal 1, so the lists
            // stay null.
            if (pResponse != null && 2000 == pResponse.getStatus() && generation == dataGeneration) {
                userContacts = pResponse.getContacts();
                bankAccounts = pResponse.getAccounts();
            }

            if (listener != null) {
                listener.onResponse(pResponse);
            }
        }
    }
}
