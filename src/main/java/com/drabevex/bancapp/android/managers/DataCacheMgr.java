/*
 * Keeps one process-wide cache of server-supplied metadata: available methods with their
 * transaction input rules, validation rules, configuration, display tags and payment frequencies.
 * init starts a background Initializer task. That task fetches the available methods first, and
 * only if that succeeds does it fetch validation rules, configurations (copying their app config
 * entries into ConfigMgr) and tags. When the task finishes and none of the first three handlers
 * reported an error, the cache is marked initialised and registered listeners are told. Lookups
 * treat non-null validation rules as the sign of readiness and return null or defaults before
 * that. Frequencies load lazily and separately through getFrequencies, and each loader error
 * handler holds a weak reference to whichever Activity is currently attached.
 */
package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.AvailableMethods;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.Tags;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataCacheMgr {

    /**
     * Method names that hasMethod compares exactly against the server's available-method list.
     */
    public static final String METHOD_CARD_STOP = "cardStop";
    public static final String METHOD_UPDATE_CARD_ACTIVATE = "updateCardActivate";
    public static final String METHOD_UPDATE_CARD_UNLOCK = "updateCardUnlock";
    public static final String METHOD_UPDATE_CARD_LOCK = "updateCardLock";
    public static final String METHOD_UPDATE_CARD_PIN = "updateCardPin";
    public static final String METHOD_CREATE_CARD = "createCard";
    public static final String METHOD_GET_CARDS = "getCards";
    public static final String METHOD_GET_CARD = "getCard";
    public static final String METHOD_GET_ACCOUNT = "getAccount";
    public static final String METHOD_GET_ACCOUNTS = "getAccounts";
    public static final String METHOD_GET_ACCOUNT_SUMMARY = "getAccountSummary";
    public static final String METHOD_GET_ACC_QUICK_BALANCE = "getAccountQuickBalance";
    public static final String METHOD_UPDATE_ACC_QUICK_BALANCE = "updateAccountQuickBalance";
    public static final String METHOD_DELETE_ACC_QUICK_BALANCE = "deleteAccountQuickBalance";
    public static final String METHOD_GET_QUICK_ACCOUNTS = "getQuickAccounts";
    public static final String METHOD_GET_MEMBERS = "getMembers";
    public static final String METHOD_DELETE_MEMBER = "deleteMember";
    public static final String METHOD_GET_AVAIL_QUICK_METHODS = "getAvailableQuickMethods";
    public static final String METHOD_GET_AVAIL_DAILY_LIMIT = "getAvailableDailyLimit";
    public static final String METHOD_GET_PAYEES = "getPayees";
    public static final String METHOD_CREATE_PAYEE = "createPayee";
    public static final String METHOD_GET_BSB_INFO = "getBsbInfo";
    public static final String METHOD_GET_BPAY_BILLER = "getBpayBillers";
    public static final String METHOD_GET_BPAY_BILLER_INFO = "getBpayBillerInfo";
    public static final String METHOD_CREATE_BPAY_BILLER = "createBpayBiller";
    public static final String METHOD_UPDATE_BPAY_BILLER = "updateBpayBiller";
    public static final String METHOD_DELETE_BPAY_BILLER = "deleteBpayBiller";
    public static final String METHOD_DELETE_PAYEE = "deletePayee";
    public static final String METHOD_UPDATE_PAYEE = "updatePayee";
    public static final String METHOD_GET_ADDRESS = "getAddress";
    public static final String METHOD_GET_SCHEDULE_PAYMENTS = "getScheduledPayments";
    public static final String METHOD_GET_SCHEDULE_PAYMENT_FREQUENCIES = "getScheduledPaymentFrequencies";
    public static final String METHOD_CREATE_SCHEDULE_PAYMENT_OWN = "createScheduledPaymentOwn";
    public static final String METHOD_CREATE_SCHEDULED_PAYMENT_ANYONE = "createScheduledPaymentPayAnyone";
    public static final String METHOD_CREATE_SCHEDULED_PAYMENT_BPAY = "createScheduledPaymentBpay";
    public static final String METHOD_UPDATE_SCHEDULE_PAYMENT_OWN = "createScheduledPaymentOwn";
    public static final String METHOD_UPDATE_SCHEDULE_PAYMENT_PAY_ANYONE = "updateScheduledPaymentPayAnyone";
    public static final String METHOD_UPDATE_SCHEDULE_PAYMENT_BPAY = "updateScheduledPaymentBpay";
    public static final String METHOD_DELETE_SCHEDULE_PAYMENT = "deleteScheduledPayment";
    public static final String METHOD_CREATE_SCHEDULE_PAYMENT_LAST_PAYMENT_DATE = "createScheduledPaymentLastPaymentDate";

    /**
     * Transaction option labels that getTransactionInputRule matches exactly against each rule's
     * option label.
     */
    public static final String TRANS_INPUT_RULE_SAME = "EFT_SAME_FI";
    public static final String TRANS_INPUT_RULE_BPAY = "BPAY";
    public static final String TRANS_INPUT_RULE_OTHER = "EFT_OTHER_FI";

    public static final String TRANS_INPUT_RULE_TO_ALIAS_NAME = "toAliasName";
    public static final String TRANS_INPUT_RULE_TO_ALIAS_VALUE = "toAliasValue";
    public static final String TRANS_INPUT_RULE_TO_ALIAS_VALUE_ORG = "nppAliasOrganisation";
    public static final String TRANS_INPUT_RULE_TO_ALIAS_VALUE_EMAIL = "nppAliasEmail";
    public static final String TRANS_INPUT_RULE_TO_ALIAS_VALUE_PHONE = "nppAliasPhone";
    public static final String TRANS_INPUT_RULE_TO_ALIAS_VALUE_ABN = "nppAliasAbn";

    public static final String TRANS_INPUT_RULE_MESSAGE_TO_PAYEE = "messageToPayee";

    public static final String RULE_CREATE_PAYEE = "createPayee";

    /**
     * Input names that getValidationRule and hasValidationRule compare exactly against each rule's
     * input name.
     */
    public static final String RULE_PAYEE_NICK_NAME = "payeeNickname";
    public static final String RULE_PAYEE_NAME = "payeeName";
    public static final String RULE_PAYEE_BSB = "payeeBsb";
    public static final String RULE_PAYEE_ACCOUNT_NUMBER = "payeeAccountNumber";

    public static final String RULE_BPAY_CRN = "bpayCustomerReference";

    public static final String RULE_TRANSFER_DESCRIPTION = "description";

    public static final String RULE_SMS_OTP = "smsOtpDeviceId";

    public static final String RULE_SM_CATEGORY = "secureMessageCategory";
    public static final String RULE_SM_SUBJECT = "secureMessageSubject";
    public static final String RULE_SM_BODY = "secureMessageBody";
    public static final String RULE_SM_RELATES_TO = "secureMessageRelatesToId";

    public static final String RULE_NPP_DESCRIPTION = "nppDescription";
    public static final String RULE_YOUR_REFERENCE_EXTERNAL_SCT_TRANSFER = "nppPayeeReference";
    public static final String RULE_YOUR_REFERENCE_EXTERNAL_OSKO_TRANSFER = "nppPayeeReference";

    public static final String RULE_YOUR_REFERENCE_EXTERNAL_STANDARD_TRANSFER = "yourReferenceInternal";

    public static final String RULE_PAYEE_REFERENCE_INTERNAL_STANDARD_TRANSFER = "payeeReferenceInternal";
    public static final String RULE_PAYEE_REFERENCE_EXTERNAL_STANDARD_TRANSFER = "payeeReferenceExternal";
    public static final String RULE_PAYEE_REFERENCE_NPP_TRANSFER = "payeeReferenceNpp";

    public static final String RULE_TRANSACTION_INTERNAL_DESCRIPTION = "transactionPayAnyoneInternalDescription";
    public static final String RULE_TRANSACTION_EXTERNAL_DESCRIPTION = "transactionPayAnyoneExternalDescription";
    public static final String RULE_TRANSACTION_BPAY_DESCRIPTION = "transactionBpayDescription";
    public static final String RULE_TRANSACTION_OWN_DESCRIPTION = "transactionOwnDescription";

    /**
     * A frequency description; getFrequency matches descriptions exactly, including case.
     */
    public static final String FREQUENCY_ONCE = "Once";

    public static final String INPUT_AUTH_PASSWORD = "auth2TextSecretQuestionAnswer";
    public static final String INPUT_TRANSFER_PASSWORD = "transferPassword";
    public static final String INPUT_REG_PASSWORD = "ibPassword";
    public static final String INPUT_USERNAME = "ibUsername";
    public static final String INPUT_DEVICE_PIN = "devicePin";
    public static final String INPUT_NEW_CARD_PIN = "newCardPin";
    public static final String INPUT_GET_MEMBERS = "getMembers";
    public static final String INPUT_PAYEE_ACCOUNT_NUMBER = "payeeAccountNumber";
    public static final String INPUT_PAYEE_BSB = "payeeBsb";
    public static final String INPUT_PAYEE_ACCOUNT_NAME = "payeeName";
    public static final String INPUT_PAYEE_NICKNAME = "payeeNickname";
    public static final String INPUT_PAYEE_DESCRIPTION = "description";

    public static final String INPUT_BILLER_CODE = "bpayBillerCode";
    public static final String INPUT_BILLER_NAME = "billerName";
    public static final String INPUT_ADD_BILLER = "bpayAddBiller";
    public static final String INPUT_BILLER_REFNO = "bpayCustomerReference";
    public static final String INPUT_BILLER_CAN_OVERRIDE = "canOverwriteCrn";
    public static final String INPUT_BILLER_NICKNAME = "bpayBillerNickname";

    public static final String INPUT_2FA_SMS = "smsOtp";
    public static final String INPUT_2FA_TOKEN = "tokenOtp";

    /**
     * Created on the first getInstance call; invalidateCache drops it, so the next getInstance
     * builds a new, unloaded cache.
     */
    private static DataCacheMgr theInstance;
    /**
     * The most recent background load; init checks it so that a second load does not start while
     * one is still running.
     */
    private Initializer myInitialiserLoader;
    /**
     * Set only in onPostExecute, and only after a load with no handler error; while it is true,
     * init starts no reload.
     */
    private boolean myIsInitilised;

    private AvailableMethods myAvailableMethods;
    private List<ValidationRule> myValidationRules;
    private Configurations myConfigurations;
    private Tags myTags;
    /**
     * Starts empty rather than null, so getFrequencies treats an empty list as not yet loaded.
     */
    private List<Frequency> myFrequencies = new ArrayList<>();

    /**
     * Each listener here is called after every successful load, on the main thread where
     * onPostExecute runs.
     */
    private List<DataCacheInitialiser> myValidationListeners = new ArrayList<>();

    private DataCacheMgr() {
    }

    public static DataCacheMgr getInstance() {
        if (theInstance == null) {
            theInstance = new DataCacheMgr();
        }
        return theInstance;
    }

    /**
     * Existing callers still hold this old object, so the flag reset only affects them; later
     * getInstance calls get a fresh instance.
     */
    public void invalidateCache() {
        theInstance = null;
        myIsInitilised = false;
    }

    /**
     * There are three cases. With no loader, or a loader no longer running, and the cache not
     * initialised, a new Initializer starts, because an AsyncTask can execute only once. With the
     * cache already initialised, nothing happens. While a loader is running, only its error
     * handlers are pointed at the new Activity.
     */
    public void init(Activity pActivity) {
        if (myInitialiserLoader == null || !myInitialiserLoader.isRunning()) {
            if (!myIsInitilised) {
                myInitialiserLoader = new Initializer();
                myInitialiserLoader.execute(pActivity);
            }
        } else {
            myInitialiserLoader.updateErrorListener(pActivity);
        }
    }

    /**
     * Forcing clears the flag so that init starts a fresh load, unless a load is still running; in
     * that case init only re-attaches the Activity.
     */
    public void init(Activity pActivity, boolean pForce) {
        if (pForce) {
            myIsInitilised = false;
        }
        init(pActivity);
    }

    /**
     * Linear search on the description. It returns null when nothing matches, which includes the
     * case where frequencies are still empty because getFrequencies has not loaded them.
     */
    public Frequency getFrequency(String pDescription) {
        Frequency theFrequency = null;

        if (myFrequencies != null) {
            for (Frequency theCurrent : myFrequencies) {
                if (theCurrent.getDescription().equals(pDescription)) {
                    theFrequency = theCurrent;
                    break;
                }
            }
        } else {
            throw new NullPointerException("Unable to get a Frequency due to the frequencies not"
                + "yet being initialised. getFrequencies() should be called before getFrequency()"
                + " can be used.");
        }

        return theFrequency;
    }

    /**
     * Returns the first frequency whose unit is "O", or null when there is none or the list is
     * still empty.
     */
    public Frequency getOneOffFrequency() {
        Frequency theRet = null;

        for (Frequency theCurrent : myFrequencies) {
            if ("O".equals(theCurrent.getFreqUnit())) {
                theRet = theCurrent;
                break;
            }
        }
        return theRet;
    }

    /**
     * Calls the API only while the cache is empty. A null result leaves the cache empty, so the
     * next call tries again. The copy returned means callers cannot change the cached list.
     */
    public List<Frequency> getFrequencies(ErrorHandler pHandler) {
        if (myFrequencies.isEmpty()) {
            List<Frequency> theFrequencies = APIMgr.getFrequencies(pHandler);
            if (theFrequencies != null) {
                myFrequencies = theFrequencies;
            }
        }
        List<Frequency> theRet = new ArrayList<>(myFrequencies);
        return theRet;
    }

    /**
     * Depends only on validation rules, which doInBackground sets only after the methods loaded.
     * It can therefore be true while myIsInitilised is false, for example when the configurations
     * fetch reported an error.
     */
    public boolean isInitialised() {
        return myValidationRules != null;
    }

    public Configurations getConfiguration() {
        Configurations theRet = null;
        if (isInitialised()) {
            theRet = myConfigurations;
        }
        return theRet;
    }

    /**
     * Any failure along the chain, such as a null configuration before loading, is logged and
     * reported as false.
     */
    public boolean canSelectTransferType() {
        boolean theRet = false;
        try {
            theRet = getConfiguration().getFeatures().getNpp().canSelectTransferType();
        } catch (Exception theErr) {
            Log.e(DataCacheMgr.class.getSimpleName(), theErr.getMessage(), theErr);
        }
        return theRet;
    }

    /**
     * Returns null before initialisation or when no rule's input name equals pRuleId exactly.
     */
    public ValidationRule getValidationRule(String pRuleId) {
        ValidationRule theRet = null;
        if (isInitialised()) {
            for (ValidationRule theCurrent : myValidationRules) {
                if (theCurrent.getInputName().equals(pRuleId)) {
                    theRet = theCurrent;
                    break;
                }
            }
        }

        return theRet;
    }

    public boolean hasValidationRule(String pRuleId) {
        boolean theRet = false;
        theRet = getValidationRule(pRuleId) != null;
        return theRet;
    }

    /**
     * A non-empty server tag wins. Otherwise the string resource is used, but only with a context
     * and a positive id. For example, with no tag and pDefaultId 0 the result is "". A missing
     * resource also yields "".
     */
    public String getTag(Context pContext, String pId, int pDefaultId) {
        String theRet = "";

        // First try to get from web.
        if (isInitialised() && myTags != null) {
            theRet = myTags.getValue(pId);
        }

        // Then try to get the default from strings.
        if (StringUtils.isEmpty(theRet) && pContext != null && pDefaultId > 0) {
            try {
                theRet = pContext.getString(pDefaultId);
            } catch (Resources.NotFoundException theErr) {
                theRet = "";
                Log.e(getClass().getSimpleName(), theErr.getMessage(), theErr);
            }
        }
        return theRet;
    }

    /**
     * Listeners stay registered until removed, so a listener fires again after each later
     * successful load.
     */
    public void addInitialisationListener(DataCacheInitialiser pListener) {
        myValidationListeners.add(pListener);
    }

    public void removeInitialisationListener(DataCacheInitialiser pListener) {
        myValidationListeners.remove(pListener);
    }

    /**
     * May only be called after the methods have loaded, because myAvailableMethods is dereferenced
     * without a null check.
     */
    public boolean hasMethod(String pAvailableMethod) {
        boolean theRet = false;
        List<String> theMethods = myAvailableMethods.getMethods();
        for (String theCurrent : theMethods) {
            if (theCurrent.equals(pAvailableMethod)) {
                theRet = true;
                break;
            }
        }
        return theRet;
    }

    /**
     * Has the same precondition as hasMethod. It returns the first rule whose option label equals
     * the argument exactly, or null.
     */
    public AvailableMethods.TransactionInputRules getTransactionInputRule(String
                                                                              pTransactionLabelSame) {
        AvailableMethods.TransactionInputRules theRet = null;
        List<AvailableMethods.TransactionInputRules> theInputRules = myAvailableMethods.getTransactionInputRules();
        for (AvailableMethods.TransactionInputRules theCurrent : theInputRules) {
            if (theCurrent.getTransactionOptionLabel().equals(pTransactionLabelSame)) {
                theRet = theCurrent;
                break;
            }
        }
        return theRet;
    }

    /**
     * Listeners are skipped when validation rules came back null, even though the load itself did
     * not fail.
     */
    private void notifyListeners() {
        if (isInitialised()) {
            for (DataCacheInitialiser theListener : myValidationListeners) {
                theListener.onDataCacheLoaded();
            }
        }
    }

    //region class: Initializer

    private class InitialiseErrorHandler extends ErrorHandler {

        /**
         * Weak so that the cache does not keep a finished Activity alive. It is replaced whenever
         * init re-attaches a newer screen, and the swap locks on the previous reference.
         */
        private volatile WeakReference<Activity> myActivity;
        /**
         * When set, every int code converts to 15 instead of using the base mapping; onPreExecute
         * sets it only for the tags handler.
         */
        private boolean isDoNothingEnable = false;

        public InitialiseErrorHandler(String pMethod) {
            super(pMethod);
        }

        public void setDoNothingEnable(boolean isDoNothingEnable) {
            this.isDoNothingEnable = isDoNothingEnable;
        }

        @Override
        public String convertErrorCode(String pCode) {
            // Only the code "4406" changes, gaining a "_log" suffix; every other code passes
            // through unchanged.
            return pCode.equals("4406") ? pCode + "_log" : pCode;
        }

        @Override
        public int convertErrorCode(int pCode) {
            return isDoNothingEnable ? 15 : super
                    .convertErrorCode(pCode);
        }

        public void attachHandler(Activity pActivity) {
            if (myActivity == null) {
                myActivity = new WeakReference<Activity>(pActivity);
            } else {
                synchronized (myActivity) {
                    myActivity = new WeakReference<Activity>(pActivity);
                }
            }
        }

        public void detachHandler() {
            myActivity = null;
        }

        /**
         * Returns to HomeActivity, clearing the activities above it, and then detaches. This needs
         * an Activity to be attached, because the getActivity result is used without a check.
         */
        @Override
        public void onTimeOutClick() {
            Intent theIntent = new Intent(getActivity(), HomeActivity.class);
            theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(theIntent);
            detachHandler();
        }

        @Override
        public void onTryAgainPositiveClick() {
            // Retrying goes back through init. A new load starts only if the previous one is no
            // longer counted as running and the cache is not initialised.
            init(getActivity());
        }

        @Override
        public void onTryAgainNegativeClick() {
            Intent theIntent = new Intent(getActivity(), HomeActivity.class);
            theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(theIntent);
            detachHandler();
        }

        @Override
        public Activity getActivity() {
            Activity theRet = null;
            if (myActivity == null) {
                theRet = null;
            } else {
                synchronized (myActivity) {
                    theRet = myActivity.get();
                }
            }
            return theRet;
        }
    }

    /**
     * The loader class.
     */
    private class Initializer extends AsyncTask<Activity, Void, Boolean> {

        /**
         * Each request has its own handler, so isError and doInBackground can check each fetch
         * separately.
         */
        private InitialiseErrorHandler getAvailableMethodsErrorHandler = new
                InitialiseErrorHandler("getAvailableMethods");

        private InitialiseErrorHandler getAccountValidationRulesErrorHandler = new
                InitialiseErrorHandler("getValidationRules");

        private InitialiseErrorHandler getConfigurationsErrorHandler = new
                InitialiseErrorHandler("getConfigurations");

        private InitialiseErrorHandler getTagsErrorHandler = new
                InitialiseErrorHandler("getTags");

        /**
         * Called by init while a load is in progress, so that error handling uses the most
         * recently attached Activity.
         */
        protected void updateErrorListener(Activity pActivity) {
            getAvailableMethodsErrorHandler.attachHandler(pActivity);
            getAccountValidationRulesErrorHandler.attachHandler(pActivity);
            getConfigurationsErrorHandler.attachHandler(pActivity);
            getTagsErrorHandler.attachHandler(pActivity);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The tags handler also stays out of isError, so a failed tags fetch does not stop the
            // cache from being marked initialised.
            getTagsErrorHandler.setDoNothingEnable(true);
        }

        /**
         * Runs on a background thread. If the methods fetch errors or returns null, nothing else
         * is fetched and the result is false. Otherwise the result is true whatever the later
         * fetches did; onPostExecute checks those through isError.
         */
        protected Boolean doInBackground(Activity... params) {

            Activity caller = params[0];

            getAvailableMethodsErrorHandler.attachHandler(caller);
            getAccountValidationRulesErrorHandler.attachHandler(caller);
            getConfigurationsErrorHandler.attachHandler(caller);
            getTagsErrorHandler.attachHandler(caller);

            myAvailableMethods = APIMgr.getAvailableMethods(getAvailableMethodsErrorHandler);

            if (!getAvailableMethodsErrorHandler.hasErrorBeenReceived()
                    && myAvailableMethods != null) {
                myValidationRules = APIMgr.getAccountValidationRules
                        (getAccountValidationRulesErrorHandler);

                myConfigurations = APIMgr.getConfigurations(getConfigurationsErrorHandler);
                if (myConfigurations != null && myConfigurations.myAppConfig != null) {
                    // Every app config entry is copied into ConfigMgr before the tags fetch
                    // starts.
                    for (Map.Entry<String, String> theEntry : myConfigurations.myAppConfig.entrySet()) {
                        ConfigMgr.addConfigParam(theEntry.getKey(), theEntry.getValue());
                    }
                }
                myTags = APIMgr.getTags(getTagsErrorHandler);

                return true;
            }

            return false;
        }

        /**
         * Simple helper method to determine if any of the handler errors were true
         *
         * @return true if error
         */
        private boolean isError() {
            return getAvailableMethodsErrorHandler.hasErrorBeenReceived()
                    || getAccountValidationRulesErrorHandler.hasErrorBeenReceived()
                    || getConfigurationsErrorHandler.hasErrorBeenReceived();
        }

        protected void onPostExecute(Boolean result) {

            // Example: methods load but validation rules report an error. The result is true and
            // isError is true, so the flag stays false and listeners are not called.
            myIsInitilised = result && !isError();

            if (myIsInitilised) {
                notifyListeners();
            }
        }

        protected boolean isRunning() {
            // True only while the task status is RUNNING, it has not been cancelled and no handler
            // has reported an error yet. Once one fetch errors, init treats the loader as idle and
            // can start another.
            return !myInitialiserLoader.isCancelled() && !isError()
                    && myInitialiserLoader.getStatus() == Status.RUNNING;
        }
    }
    //endregion

    //region interface: DataCacheInitialiser

    public interface DataCacheInitialiser {

        /**
         * Called on the main thread after each load that ends with the cache initialised.
         */
        public void onDataCacheLoaded();
    }
    //endregion
}
