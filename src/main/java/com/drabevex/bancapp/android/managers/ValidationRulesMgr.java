/*
 * Loads input validation rules from the server through APIMgr and serves them by input name, from
 * a lazily created singleton. initRules starts a background Initialiser only while no rule list is
 * held. onPostExecute stores the result and tells registered listeners, but only when the list is
 * non-null. The error handler's timeout and try-again actions start a fresh Initialiser with the
 * same activity, while declining navigates to HomeActivity.
 */
package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class ValidationRulesMgr {

    /**
     * Input names passed to getValidationRule; each must equal a rule's input name exactly for the
     * lookup to find it.
     */
    public static final String INPUT_USERNAME = "ibUsername";
    public static final String INPUT_REG_PASSWORD = "ibPassword";
    public static final String INPUT_AUTH_PASSWORD = "auth2TextSecretQuestionAnswer";
    public static final String INPUT_DEVICE_PIN="devicePin";
    public static final String INPUT_BILLER_CODE="bpayBillerCode";

    public static final String RULE_PAYEE_NAME = "accountLabel";
    public static final String RULE_PAYEE_BSB = "payeeBsb";
    public static final String RULE_PAYEE_ACCOUNT_NUMBER = "accountNumber";
    public static final String RULE_BPAY_CRN = "bpayCustomerReference";
    public static final String RULE_TRANSACTION_INTERNAL_DESCRIPTION = "description";
    public static final String RULE_TRANSACTION_EXTERNAL_DESCRIPTION = "transactionPayAnyoneExternalDescription";
    public static final String RULE_TRANSACTION_OWN_DESCRIPTION = "transactionOwnDescription";

    public static final String RULE_TRANSACTION_BPAY_DESCRIPTION ="transactionBpayDescription";
    public static final String INPUT_TRANSFER_PASSWORD= "transferPassword";
    private static ValidationRulesMgr theInstance;
    /**
     * Null until a load returns a list; being non-null is exactly what marks the manager as
     * initialised.
     */
    private List<ValidationRule> myValidationRules;
    private List<RulesInitialiser> myValidationListeners;

    private ValidationRulesMgr() {
        myValidationListeners = new ArrayList<>();
    }

    public static ValidationRulesMgr getInstance() {
        if(theInstance == null) {
            theInstance = new ValidationRulesMgr();
        }

        return theInstance;
    }

    public void initRules(final Activity activity) {
        // Loading is skipped once rules are held; a null result from the API leaves the list null,
        // so a later call loads again.
        if(!isInitialised()) {
            new Initialiser().execute(activity);
        }
    }

    public boolean isInitialised() {
        return (myValidationRules != null);
    }

    public ValidationRule getValidationRule(String inputName) {
        ValidationRule result = null;

        if(isInitialised()) {
            // Linear search that returns the first rule whose input name equals the argument, or
            // null when not initialised or not found.
            for (ValidationRule rule : myValidationRules) {
                if (rule.getInputName().equals(inputName)) {
                    result = rule;
                    break;
                }
            }
        }

        return result;
    }

    public void addInitialisationListener(RulesInitialiser initialiser) {
        myValidationListeners.add(initialiser);
    }

    public void removeInitialisationListener(RulesInitialiser initialiser) {
        myValidationListeners.remove(initialiser);
    }

    private void notifyListeners() {
        // A null result also reaches here, but listeners are called only when a list was stored.
        if(this.isInitialised()) {
            for (RulesInitialiser rule : myValidationListeners) {
                rule.initComplete();
            }
        }
    }

    public interface RulesInitialiser {
        void initComplete();
    }

    private class Initialiser extends AsyncTask<Activity, Void, List<ValidationRule>> {
        @Override
        protected List<ValidationRule> doInBackground(Activity... params) {
            // The anonymous handler takes the activity from params, so retry and navigation both
            // use the activity passed to initRules.
            return APIMgr.getAccountValidationRules(new ErrorHandler("getValidationRules") {

                @Override
                public Activity getActivity() {
                    return params[0];
                }

                @Override
                public String convertErrorCode(String code) {
                    String result = code;
                    // 4406 becomes 4406_log; other codes pass through unchanged.
                    if(result.equals("4406")) {
                        result += "_log";
                    }
                    return result;
                }

                @Override
                public void onTimeOutClick() {
                    // A timeout retries the load rather than navigating home, unlike the handler
                    // in UserSettingsMgr.
                    Initialiser.this.restart(params[0]);
                }

                @Override
                public void onTryAgainPositiveClick() {
                    Initialiser.this.restart(params[0]);
                }

                @Override
                public void onTryAgainNegativeClick() {
                    Activity activity = params[0];
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        protected void onPostExecute(List<ValidationRule> result) {
            // Assigning here, on the main thread, is what makes isInitialised turn true.
            myValidationRules = result;

            notifyListeners();
        }

        /**
         * A fresh AsyncTask is needed for each restart because a single task instance can execute
         * only once.
         */
        private void restart(Activity activity) {
            // Restart Again
            new Initialiser().execute(activity);
        }
    }

}
