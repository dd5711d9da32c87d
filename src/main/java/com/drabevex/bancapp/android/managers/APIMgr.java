package com.drabevex.bancapp.android.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.mappings.AccountInfo;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.AvailableMethods;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.CalculatorManifestItem;
import com.drabevex.bancapp.android.mappings.CampaignManifestItem;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.mappings.ContentManifestItem;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.MapManifestItem;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.NewSession;
import com.drabevex.bancapp.android.mappings.NewsManifestItem;
import com.drabevex.bancapp.android.mappings.NonNativeWebView;
import com.drabevex.bancapp.android.mappings.PayID;
import com.drabevex.bancapp.android.mappings.PayIDContact;
import com.drabevex.bancapp.android.mappings.PayIDContactsResponse;
import com.drabevex.bancapp.android.mappings.ProductManifestItem;
import com.drabevex.bancapp.android.mappings.QuickBalance;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.mappings.RegisteredDevice;
import com.drabevex.bancapp.android.mappings.RemovedRegisteredDevice;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.SmsOtp;
import com.drabevex.bancapp.android.mappings.Tags;
import com.drabevex.bancapp.android.mappings.TermsAndConditions;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransactionType;
import com.drabevex.bancapp.android.mappings.TransactionsContainer;
import com.drabevex.bancapp.android.mappings.UserSettings;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.news.ui.FormsManifestItem;
import com.drabevex.bancapp.android.pojo.Manifest;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.utils.APIMethods;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.SilentErrorHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bank's HTTP API. Every call is static and builds one RequestTask on mainRequestQueue: the
 * URL is R.string.base_url plus a path from APIMethods, the reply is parsed through APIParser and
 * errors go to the ErrorHandler passed in. Calls that return a value block the calling thread
 * (run them off the main thread); calls taking a Response.Listener return at once.
 * "session" marks calls sent with X-API-SessionToken, "API key" those sent with X-API-key.
 * Form params go in a form-encoded body (POST/PUT only); query values are URL-encoded here.
 */
public class APIMgr {

    /** The queue every API request goes on; set by the application when it starts. */
    public static RequestQueue mainRequestQueue;

    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_QUICK_BALANCE_TOKEN = "quickBalanceToken";
    private static final int STATUS_OK = 2000;

    /** Positions on /account-quick-balance/: 1 holds the quick balance, 2 the savings goal. */
    private static final int QUICK_BALANCE_POSITION = 1;
    private static final int SAVINGS_GOAL_POSITION = 2;

    /** Name of the content manifest under the first root of R.array.feed_url_array. */
    private static final String MANIFEST_FILE = "manifest.json";

    /*
     * Connectivity
     * -----------------------------------------------------------------------
     */

    // No request: true when the device has an active network that is connected.
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /*
     * Registration, login and session
     * -----------------------------------------------------------------------
     */

    // GET /content/REGISTRATION_DETAILS, API key, no params; reply {"status":2000,"content":"<html>"} -> APIParser.parseRegistrationDetails -> the content string.
    public static void getRegistrationDetails(Context context, Response.Listener<String> listener,
            ErrorHandler errorHandler) {
        RequestTask<String> reqTask = new RequestTask<String>(Method.GET,
                url(APIMethods.REGISTRATION_DETAILS), errorHandler, false) {
            @Override
            public String parseResponse(JSONObject response) {
                try {
                    return APIParser.parseRegistrationDetails(response);
                } catch (JSONException e) {
                    logParseError("registration details", e);
                }
                return null;
            }
        };
        reqTask.execute(listener, mainRequestQueue);
    }

    // GET /content/TERMS_AND_CONDITIONS, API key, no params; reply {"status":2000,"content":"<html>","contentId":"12"} -> APIParser.parseTermsAndConditions (contentId "0" = none to accept).
    public static void getTermsAndConditions(Context context,
            Response.Listener<TermsAndConditions> listener, ErrorHandler errorHandler) {
        RequestTask<TermsAndConditions> reqTask = new RequestTask<TermsAndConditions>(Method.GET,
                url(APIMethods.TERMS_AND_CONDITIONS), errorHandler, false) {
            @Override
            public TermsAndConditions parseResponse(JSONObject response) {
                return APIParser.parseTermsAndConditions(response.toString());
            }
        };
        reqTask.execute(listener, mainRequestQueue);
    }

    // POST /registration-challenge/, API key plus X-API-SessionToken when sessionToken is non-empty; form deviceHardwareId, deviceLabel and every entry of params (e.g. registrationInitialStep, contentId, registrationForgotPin, challenge answers; Encrypter already URL-encoded the answers, so they arrive encoded once more); reply {"status":3006|2001|3002|3005,"sessionToken","deviceId","challenge":{"challengeType","challengeMatrix":[…]},"pendingStatuses":[int]} -> APIParser.parseRegRequirements.
    public static void registerUser(Context context, String deviceLabel, String deviceHardwareId,
            String sessionToken, Map<String, String> params,
            Response.Listener<RegRequirements> listener, ErrorHandler errorHandler) {
        RequestTask<RegRequirements> reqTask = new RequestTask<RegRequirements>(Method.POST,
                url(APIMethods.REGISTRATION_CHALLENGE_POST), errorHandler, false) {
            @Override
            public RegRequirements parseResponse(JSONObject response) {
                return APIParser.parseRegRequirements(response);
            }
        };

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("deviceHardwareId", deviceHardwareId);
        postParams.put("deviceLabel", deviceLabel);
        if (params != null) {
            postParams.putAll(params);
        }
        reqTask.setParams(postParams);

        // Registration runs before the app holds a session, so the token from the previous step
        // is sent by hand on an API-key request.
        if (!TextUtils.isEmpty(sessionToken)) {
            reqTask.addHeader(RequestTask.HEADER_X_API_SESSION_TOKEN, sessionToken);
        }
        reqTask.execute(listener, mainRequestQueue);
    }

    // POST /content-acceptance/?contentId=<contentId>, API key plus X-API-SessionToken: <sessionToken>, no form params; reply {"status":2000} -> true (any other status false).
    public static void acceptTermsAndConditions(Context context, String contentId,
            String sessionToken, Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        RequestTask<Boolean> reqTask = statusTask(Method.POST,
                url(String.format(APIMethods.ACCEPT_TERMS_AND_CONDITIONS, encode(contentId))),
                errorHandler, false);
        if (!TextUtils.isEmpty(sessionToken)) {
            reqTask.addHeader(RequestTask.HEADER_X_API_SESSION_TOKEN, sessionToken);
        }
        reqTask.execute(listener, mainRequestQueue);
    }

    // DELETE /device-pin/?deviceId=<stored DEVICE_ID>, API key, no params; reply {"status":2000} -> true.
    public static void deleteDevicePin(Context context, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        String deviceId = UserAccountMgr.getInstance()
                .getUserData(context, UserAccountMgr.USER_DATA_DEVICE_ID);
        statusTask(Method.DELETE,
                url(String.format(APIMethods.API_METHOD_DELETE_DEVICE_PIN, encode(deviceId))),
                errorHandler, false).execute(listener, mainRequestQueue);
    }

    // POST /session/, API key; form deviceId, devicePin (Base64); reply {"status":2000|3002,"sessionToken","registeredDevicesHash","deviceLabel","notificationToken","pendingStatuses":[int],"lastLoginTime":iso} -> APIParser.parseNewSession.
    public static void sendLogin(String deviceId, String devicePin,
            Response.Listener<NewSession> listener, ErrorHandler errorHandler, Context context) {
        RequestTask<NewSession> reqTask = new RequestTask<NewSession>(Method.POST,
                url(APIMethods.SESSION), errorHandler, false) {
            @Override
            public NewSession parseResponse(JSONObject response) {
                return APIParser.parseNewSession(response.toString());
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("devicePin", devicePin);
        reqTask.setParams(params);
        reqTask.execute(listener, mainRequestQueue);
    }

    // POST /device-pin-confirmation/, session; form deviceId (stored DEVICE_ID), devicePin (Base64); reply {"status":2000} -> true.
    public static void sendLoginConfirmation(String devicePin, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        RequestTask<Boolean> reqTask = statusTask(Method.POST,
                url(APIMethods.PIN_CONFIRMATION_POST), errorHandler, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", getDeviceId(BancappApplication.getInstance()));
        params.put("devicePin", devicePin);
        reqTask.setParams(params);
        reqTask.execute(listener, mainRequestQueue);
    }

    // PUT /device-pin/, session; form deviceId (stored DEVICE_ID), oldDevicePin, newDevicePin (both Base64); reply {"status":2000} -> true.
    public static void sendPinChange(String oldDevicePin, String newDevicePin,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        RequestTask<Boolean> reqTask = statusTask(Method.PUT, url(APIMethods.UPDATE_PIN),
                errorHandler, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", getDeviceId(BancappApplication.getInstance()));
        params.put("oldDevicePin", oldDevicePin);
        params.put("newDevicePin", newDevicePin);
        reqTask.setParams(params);
        reqTask.execute(listener, mainRequestQueue);
    }

    // PUT /session/, session, no params; reply {"status":2000} -> true (keeps the session alive).
    public static void updateSession(Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        statusTask(Method.PUT, url(APIMethods.SESSION), errorHandler, true)
                .execute(listener, mainRequestQueue);
    }

    // DELETE /session/, session, no params; reply {"status":2000} -> true (logout).
    public static void endSession(Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        statusTask(Method.DELETE, url(APIMethods.SESSION), errorHandler, true)
                .execute(listener, mainRequestQueue);
    }

    // GET /device/, session, no params; reply {"status":2000,"devices":[{"deviceId","deviceLabel","isLoggedIn":0|1}]} -> APIParser.parseRegisteredDevices.
    public static void getRegisteredDevices(Response.Listener<List<RegisteredDevice>> listener,
            ErrorHandler errorHandler) {
        new RequestTask<List<RegisteredDevice>>(Method.GET, url(APIMethods.REGISTERED_DEVICES),
                errorHandler, true) {
            @Override
            public List<RegisteredDevice> parseResponse(JSONObject response) {
                try {
                    return APIParser.parseRegisteredDevices(response);
                } catch (JSONException e) {
                    logParseError("registered devices", e);
                }
                return null;
            }
        }.execute(listener, mainRequestQueue);
    }

    // DELETE /device/?deviceId=<deviceId>, session, no params; reply {"status":2000,"registeredDevicesHash","currentUserLoggedOut":0|1} -> APIParser.parseRemovedRegisteredDevice.
    public static void removeRegisteredDevices(String deviceId,
            Response.Listener<RemovedRegisteredDevice> listener, ErrorHandler errorHandler) {
        new RequestTask<RemovedRegisteredDevice>(Method.DELETE,
                url(String.format(APIMethods.DELETE_REGISTERED_DEVICES, encode(deviceId))),
                errorHandler, true) {
            @Override
            public RemovedRegisteredDevice parseResponse(JSONObject response) {
                try {
                    return APIParser.parseRemovedRegisteredDevice(response);
                } catch (JSONException e) {
                    logParseError("removed device", e);
                }
                return null;
            }
        }.execute(listener, mainRequestQueue);
    }

    // POST /push-notifications-register/?pushNotificationToken=<token>, session, no form params; reply {"status":2000} -> true.
    public static void updatePushNotificationToken(String token, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        statusTask(Method.POST,
                url(String.format(APIMethods.PUSH_NOTIFICATIONS_UPDATE_TOKEN, encode(token))),
                errorHandler, true).execute(listener, mainRequestQueue);
    }

    // POST /sms-otp/, session; form smsOtpDeviceId (int), smsOtpKey; reply {"status":2000,"smsOtpDevice","smsOtpExpiry","__DEBUG__smsOtp"} -> APIParser.parseSmsOtp.
    public static void createSmsOtp(int smsOtpDeviceId, String smsOtpKey, ErrorHandler errorHandler,
            Response.Listener<SmsOtp> listener) {
        RequestTask<SmsOtp> reqTask = new RequestTask<SmsOtp>(Method.POST, url(APIMethods.SMSOTP),
                errorHandler, true) {
            @Override
            public SmsOtp parseResponse(JSONObject response) {
                return APIParser.parseSmsOtp(response);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("smsOtpDeviceId", String.valueOf(smsOtpDeviceId));
        params.put("smsOtpKey", smsOtpKey);
        reqTask.setParams(params);
        reqTask.execute(listener, mainRequestQueue);
    }

    // POST /verification-code/?aliasType=<contact type int>&aliasValue=<contact value>, session, no form params; reply {"status":2000} -> true (a code was sent to the contact).
    public static void sendVerificationCode(PayIDContact contact, ErrorHandler errorHandler,
            Response.Listener<Boolean> listener) {
        statusTask(Method.POST, url(String.format(Locale.ROOT, APIMethods.VERIFICATION_CODE,
                contact.getContactType(), encode(contact.getValue()))), errorHandler, true)
                .execute(listener, mainRequestQueue);
    }

    /*
     * User settings and cached reference data (blocking)
     * -----------------------------------------------------------------------
     */

    // GET /user-settings, session, no params; reply {"status":2000,"userSettings":{"npp":{"enabled":1,"canManageAlias":1},"secureMessages":{"allowNew":1},"clientType":0}} -> APIParser.parseUserSettings.
    public static UserSettings getUserSettings(ErrorHandler errorHandler) {
        return new RequestTask<UserSettings>(Method.GET, url(APIMethods.USER_SETTINGS),
                errorHandler, true) {
            @Override
            public UserSettings parseResponse(JSONObject response) {
                try {
                    return APIParser.parseUserSettings(response);
                } catch (JSONException e) {
                    logParseError("user settings", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /available-method/, API key, no params; reply {"status":2000,"methods":[str],"transactionInputRules":[{"transactionOptionLabel","manualInput":0|1}]} -> APIParser.parseAvailableMethods.
    public static AvailableMethods getAvailableMethods(ErrorHandler errorHandler) {
        return new RequestTask<AvailableMethods>(Method.GET, url(APIMethods.AVAILABLE_METHODS),
                errorHandler, false) {
            @Override
            public AvailableMethods parseResponse(JSONObject response) {
                return APIParser.parseAvailableMethods(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /validation-rule/, API key, no params; reply {"status":2000,"validationRules":[{"inputName","validationInfo":{"minLength","maxLength","minValue","maxValue","allowSpace","dataType","punctuationSet","allowReplaceInvalid","replaceString"}}]} -> APIParser.parseAccountValidationRules.
    public static List<ValidationRule> getAccountValidationRules(ErrorHandler errorHandler) {
        return new RequestTask<List<ValidationRule>>(Method.GET,
                url(APIMethods.ACCOUNT_VALIDATION_RULES), errorHandler, false) {
            @Override
            public List<ValidationRule> parseResponse(JSONObject response) {
                try {
                    return APIParser.parseAccountValidationRules(response);
                } catch (JSONException e) {
                    logParseError("validation rules", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /configuration/, API key, no params; reply {"status":2000,"configuration":{"datetime":{"shouldOverride","zone"},"phoneNumbers":{"local","international"},"internalBsb":[str],"isBsbMandatory","features":{"cards","secureMessages":{"messages","documents"},"npp":{"enabled","canManageAlias","canSelectTransferType","manageAliasTncLink"}}}} -> APIParser.parseConfigurations.
    public static Configurations getConfigurations(ErrorHandler errorHandler) {
        return new RequestTask<Configurations>(Method.GET, url(APIMethods.CONFIGURATIONS),
                errorHandler, false) {
            @Override
            public Configurations parseResponse(JSONObject response) {
                try {
                    return APIParser.parseConfigurations(response);
                } catch (JSONException e) {
                    logParseError("configurations", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /tags/, API key, no params; reply {"status":2000,"tags":[{"key","value"}]} -> APIParser.parseTags.
    public static Tags getTags(ErrorHandler errorHandler) {
        return new RequestTask<Tags>(Method.GET, url(APIMethods.TAGS), errorHandler, false) {
            @Override
            public Tags parseResponse(JSONObject response) {
                try {
                    return APIParser.parseTags(response);
                } catch (JSONException e) {
                    logParseError("tags", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /scheduled-payment-frequency/, API key, no params; reply {"status":2000,"frequencies":[{"frequencyId":int,"description","longDescription","frequencyMultiplier":int,"frequencyUnit":"O|D|W|M…"}]} -> APIParser.parseFrequencies.
    public static List<Frequency> getFrequencies(ErrorHandler errorHandler) {
        return new RequestTask<List<Frequency>>(Method.GET, url(APIMethods.SCHEDULED_PAYMENT_FREQ),
                errorHandler, false) {
            @Override
            public List<Frequency> parseResponse(JSONObject response) {
                try {
                    return APIParser.parseFrequencies(response);
                } catch (JSONException e) {
                    logParseError("frequencies", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    /*
     * Accounts and transactions
     * -----------------------------------------------------------------------
     */

    // GET /account-summary/, session, no params (blocking); reply {"status":2000,"accounts":[{"accountNumber","accountBsb","accountLabel","accountLabelEditable","availableBalance":cents,"currentBalance":cents,"businessAccount","cbAccountCategoryCode","cbAccountSubCategoryCode"}]} -> APIParser.parseAccountSummary.
    public static List<BankAccount> callAccountSummary(ErrorHandler errorHandler) {
        return accountSummaryTask(errorHandler).execute(mainRequestQueue);
    }

    // GET /account-summary/, session, no params (async); reply as callAccountSummary -> APIParser.parseAccountSummary.
    public static void getAccountsSummaries(Response.Listener<List<BankAccount>> listener,
            ErrorHandler errorHandler) {
        accountSummaryTask(errorHandler).execute(listener, mainRequestQueue);
    }

    // GET /transaction-option/, session, no params; reply {"status":2000,"transactionOptions":[{"accountNumber","transactionOptionLabel":"EFT_OWN|EFT_SAME_FI|EFT_OTHER_FI|BPAY","direction":"FROM|TO"}]} -> APIParser.parseTransactionOptions (grouped by account number).
    public static Map<String, List<TransactionOptions>> getTransactionOptions(
            ErrorHandler errorHandler) {
        return new RequestTask<Map<String, List<TransactionOptions>>>(Method.GET,
                url(APIMethods.TRANSACTION_OPTIONS), errorHandler, true) {
            @Override
            public Map<String, List<TransactionOptions>> parseResponse(JSONObject response) {
                try {
                    return APIParser.parseTransactionOptions(response);
                } catch (JSONException e) {
                    logParseError("transaction options", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /transaction-type/, session, no params; reply {"status":2000,"methods":[str]} -> APIParser.parseTransactionTypes.
    public static TransactionType getTransactionTypes(ErrorHandler errorHandler) {
        return new RequestTask<TransactionType>(Method.GET, url(APIMethods.TRANSACTION_TYPES),
                errorHandler, true) {
            @Override
            public TransactionType parseResponse(JSONObject response) {
                return APIParser.parseTransactionTypes(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /transaction/?accountNumber=<acct>&pageNumber=<page, from 1>, session, no form params; reply {"status":2000,"transactions":[{"transactionId","date":iso,"cbTransactionTypeCode","description","amount":cents}],"hasMoreTransactions":1|0,"moreTransactionsLabel"} -> APIParser.parseAccountTransactions.
    public static void getTransactions(String accountNumber, int pageNumber,
            Response.Listener<TransactionsContainer> listener,
            Response.ErrorListener errorListener) {
        // Every caller passes an ErrorHandler; RequestTask needs one for its dialogs.
        new RequestTask<TransactionsContainer>(Method.GET,
                url(String.format(APIMethods.GET_TRANSACTIONS, encode(accountNumber), pageNumber)),
                (ErrorHandler) errorListener, true) {
            @Override
            public TransactionsContainer parseResponse(JSONObject response) {
                return APIParser.parseAccountTransactions(response);
            }
        }.execute(listener, mainRequestQueue);
    }

    // GET /account/<acct>/?accountInfoDetailed=1, session, no form params; reply {"status":2000,"accountInfo":{AccountInfo keys as in the summary},"accountDetailInfos":[{"fieldLabel","fieldType":"timestamp|percentage|currency|string","fieldValue"}]} -> APIParser.parseAccountDetails.
    public static void getAccountDetails(String accountNumber,
            Response.Listener<AccountInfo> listener, ErrorHandler errorHandler) {
        new RequestTask<AccountInfo>(Method.GET,
                url(String.format(APIMethods.ACCOUNT_DETAILS, encode(accountNumber))),
                errorHandler, true) {
            @Override
            public AccountInfo parseResponse(JSONObject response) {
                return APIParser.parseAccountDetails(response);
            }
        }.execute(listener, mainRequestQueue);
    }

    // PUT /account-label/?accountNumber=<acct>&accountLabel=<label>, session, no form params; reply {"status":2000,"devices":[]} -> APIParser.parseEditAccountName (reads "devices"); true only for status 2000.
    public static void editAccountName(String accountNumber, String accountLabel,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        new RequestTask<Boolean>(Method.PUT, url(String.format(APIMethods.ACCOUNT_LABEL,
                encode(accountNumber), encode(accountLabel))), errorHandler, true) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                try {
                    return STATUS_OK == response.getInt(JSON_KEY_STATUS)
                            && APIParser.parseEditAccountName(response);
                } catch (JSONException e) {
                    logParseError("edit account name", e);
                }
                return false;
            }
        }.execute(listener, mainRequestQueue);
    }

    /*
     * Payees, members, billers and NPP lookups
     * -----------------------------------------------------------------------
     */

    // GET /member/, session, no params; reply {"status":2000,"members":[{Member keys: "payeeId","payeeName","payeeBsb","payeeAccountNumber",…}]} -> APIParser.parseMembers.
    public static List<Member> getMembers(ErrorHandler errorHandler) {
        return new RequestTask<List<Member>>(Method.GET, url(APIMethods.MEMBERS), errorHandler,
                true) {
            @Override
            public List<Member> parseResponse(JSONObject response) {
                return APIParser.parseMembers(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /payee/?includeNPP=1|0, session, no form params; reply {"status":2000,"payees":[{"payeeId":int,"payeeName","payeeBsb","payeeAccountNumber","description","payeeNickname","payeeType":0-7,"payeeAliasName","payeeAliasValue","payeeMessage","yourReference","boServices":[str]}]} -> APIParser.parsePayees.
    public static List<Member> getSavedExtPayees(boolean includeNpp, ErrorHandler errorHandler) {
        return new RequestTask<List<Member>>(Method.GET,
                url(String.format(Locale.ROOT, APIMethods.EXTERNAL_PAYEES, includeNpp ? 1 : 0)), errorHandler,
                true) {
            @Override
            public List<Member> parseResponse(JSONObject response) {
                return APIParser.parsePayees(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /bpay-biller/, session, no params; reply {"status":2000,"bpayBillers":[{"billerId":int,"billerName","billerCode","customerReference","lastPaymentDate":iso,"canOverwriteCrn":0|1,"canSaveCrn":0|1,"billerNickname","description"}]} -> APIParser.parseBpayBillers.
    public static List<BPayBiller> getBpayBillers(ErrorHandler errorHandler) {
        return new RequestTask<List<BPayBiller>>(Method.GET, url(APIMethods.BPAY_BILLERS),
                errorHandler, true) {
            @Override
            public List<BPayBiller> parseResponse(JSONObject response) {
                return APIParser.parseBpayBillers(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /bpay-biller-info/<billerCode>, session, no params; reply {"status":2000,"bpayBillerInfo":{BPayBiller keys}} or {"status":2005} (not found) -> APIParser.parseBillerCodeInfo.
    public static void queryBillerCode(String billerCode, Response.Listener<BPayBiller> listener,
            ErrorHandler errorHandler) {
        new RequestTask<BPayBiller>(Method.GET,
                url(String.format(APIMethods.QUERY_BILLER_CODE, encode(billerCode))),
                errorHandler, true) {
            @Override
            public BPayBiller parseResponse(JSONObject response) {
                return APIParser.parseBillerCodeInfo(response);
            }
        }.execute(listener, mainRequestQueue);
    }

    // GET /bsb-info/<bsb>/?resolveBsb=1|0, session, no form params; reply {"status":2000,"bsbInfo":{"bsb","name","status":2000|2005,"boServices":[str]}} or {"status":2005} (not found) -> APIParser.parseBSBDetails; the top-level status is used when bsbInfo has none.
    public static void getBSBDetails(String bsb, boolean resolveBsb,
            Response.Listener<BSBInfo> listener, ErrorHandler errorHandler) {
        new RequestTask<BSBInfo>(Method.GET, url(String.format(APIMethods.QUERY_BSB, encode(bsb),
                resolveBsb ? 1 : 0)), errorHandler, true) {
            @Override
            public BSBInfo parseResponse(JSONObject response) {
                try {
                    BSBInfo bsbInfo = response.has("bsbInfo")
                            ? APIParser.parseBSBDetails(response) : new BSBInfo();
                    if (bsbInfo.getStatus() == 0) {
                        bsbInfo.setStatus(response.getInt(JSON_KEY_STATUS));
                    }
                    return bsbInfo;
                } catch (JSONException e) {
                    logParseError("BSB details", e);
                }
                return null;
            }
        }.execute(listener, mainRequestQueue);
    }

    // GET /alias/?aliasType=<PayeeType code>&aliasValue=<value>, session, no form params; reply {"status":2000,"aliasInfo":{"aliasType":int,"aliasName","aliasValue","boServices":[str],"status":2000|2005}} or {"status":2005} (not found) -> APIParser.parseAliasInfoNPP; the top-level status is used when aliasInfo has none.
    public static void getAliasResolvedNPP(PayeeType aliasType, String aliasValue,
            Response.Listener<AliasInfo> listener, ErrorHandler errorHandler) {
        new RequestTask<AliasInfo>(Method.GET, url(String.format(APIMethods.QUERY_ALIAS,
                aliasType.getCode(), encode(aliasValue))), errorHandler, true) {
            @Override
            public AliasInfo parseResponse(JSONObject response) {
                try {
                    AliasInfo aliasInfo = response.has("aliasInfo")
                            ? APIParser.parseAliasInfoNPP(response) : new AliasInfo();
                    if (aliasInfo.getStatus() == 0) {
                        aliasInfo.setStatus(response.getInt(JSON_KEY_STATUS));
                    }
                    return aliasInfo;
                } catch (JSONException e) {
                    logParseError("alias info", e);
                }
                return null;
            }
        }.execute(listener, mainRequestQueue);
    }

    /*
     * Scheduled payments
     * -----------------------------------------------------------------------
     */

    // GET /scheduled-payment/?includeNPP=1|0, session, no form params; reply {"status":2000,"payments":[{"paymentId":int,"startDate","endDate","nextDate","frequency":{Frequency},"fromAccountNumber","amount":cents,"amountType","canEdit","canDelete","payeeType",…ScheduledPayment keys}]} -> APIParser.parseScheduledPayments.
    public static List<ScheduledPayment> getScheduledPaymentsWithNPP(boolean includeNpp,
            ErrorHandler errorHandler) {
        return new RequestTask<List<ScheduledPayment>>(Method.GET,
                url(String.format(APIMethods.SCHEDULE_PAYMENTS_WITH_NPP, includeNpp ? 1 : 0)),
                errorHandler, true) {
            @Override
            public List<ScheduledPayment> parseResponse(JSONObject response) {
                try {
                    return APIParser.parseScheduledPayments(response);
                } catch (JSONException e) {
                    logParseError("scheduled payments", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // DELETE /scheduled-payment/?paymentId=<paymentId>, session plus X-API-ReplayId, no params; reply {"status":2000} -> true.
    public static void deleteScheduledPayment(int paymentId, String replayId,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        RequestTask<Boolean> reqTask = statusTask(Method.DELETE,
                url(String.format(APIMethods.DELETE_SCHEDULED_PAYMENTS, paymentId)), errorHandler,
                true);
        reqTask.addHeader(RequestTask.HEADER_X_API_REPLAY_ID, replayId);
        reqTask.execute(listener, mainRequestQueue);
    }

    /*
     * PayIDs
     * -----------------------------------------------------------------------
     */

    // GET /payid/, session, no params; reply {"status":2000,"payids":[{"displayAccountName","displayAccountNumber","legalName","shortName","payIdIdentifier":int,"payIdType":int,"payIdValue","payIdStatus":0-4,"xref","isEditable":0|1}]} -> APIParser.parsePayIDS.
    public static List<PayID> getPayIDS(ErrorHandler errorHandler) {
        return new RequestTask<List<PayID>>(Method.GET, url(APIMethods.PAYIDS), errorHandler,
                true) {
            @Override
            public List<PayID> parseResponse(JSONObject response) {
                try {
                    return APIParser.parsePayIDS(response);
                } catch (JSONException e) {
                    logParseError("PayIDs", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /get-available-contacts/, session, no params; reply {"status":2000,"availablePayIds":{"accountsInfo":[{"accountNumber","displayAccountNumber","accountName","legalName","shortName","xref"}],"contactsInfo":[{"contactType":2|3,"smsOneTimePasswordEnabled":bool,"value"}]}} -> APIParser.parsePayIDContactsResponse.
    public static PayIDContactsResponse getContactInfo(ErrorHandler errorHandler) {
        return new RequestTask<PayIDContactsResponse>(Method.GET,
                url(APIMethods.AVAILABLE_CONTACTS), errorHandler, true) {
            @Override
            public PayIDContactsResponse parseResponse(JSONObject response) {
                try {
                    return APIParser.parsePayIDContactsResponse(response);
                } catch (JSONException e) {
                    logParseError("available contacts", e);
                }
                return null;
            }
        }.execute(mainRequestQueue);
    }

    // GET /payid-availability/?aliasType=<int>&aliasValue=<value>, session, no form params; reply {"status":2000,"available":true|false} -> "available" (true when the key is absent); any other status -> false.
    public static void getPayIDAvailability(int aliasType, String aliasValue,
            Response.Listener<Boolean> listener, ErrorHandler errorHandler) {
        new RequestTask<Boolean>(Method.GET, url(String.format(
                APIMethods.QUERY_PAYID_AVAILABILITY, aliasType, encode(aliasValue))), errorHandler,
                true) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                return STATUS_OK == response.optInt(JSON_KEY_STATUS)
                        && response.optBoolean("available", true);
            }
        }.execute(listener, mainRequestQueue);
    }

    /*
     * Web views
     * -----------------------------------------------------------------------
     */

    // GET /web-view/, session, no params; reply {"status":2000,"webViews":[{"webViewId":int,"webViewKey","label","url"}]} -> APIParser.parseNonNativeWebViews.
    public static List<NonNativeWebView> getNonNativeWebViews(ErrorHandler errorHandler) {
        return new RequestTask<List<NonNativeWebView>>(Method.GET, url(APIMethods.WEBVIEWS),
                errorHandler, true) {
            @Override
            public List<NonNativeWebView> parseResponse(JSONObject response) {
                return APIParser.parseNonNativeWebViews(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET /web-view/<webViewId>, session, no params; reply {"status":2000,"webViewId":int,"webViewKey","label","url"} (flat, one web view) -> APIParser.parseNonNativeWebView.
    public static NonNativeWebView getNonNativeWebView(ErrorHandler errorHandler, int webViewId) {
        return new RequestTask<NonNativeWebView>(Method.GET,
                url(String.format(APIMethods.WEBVIEW, webViewId)), errorHandler, true) {
            @Override
            public NonNativeWebView parseResponse(JSONObject response) {
                return APIParser.parseNonNativeWebView(response);
            }
        }.execute(mainRequestQueue);
    }

    /*
     * Quick balance and savings goal
     * -----------------------------------------------------------------------
     */

    // POST /account-quick-balance/<acct>/?deviceId=<stored DEVICE_ID>&quickBalancePosition=1, session, no form params; reply {"status":2000,"quickBalanceToken":"<token>"} -> the token (null unless status 2000).
    public static void updateQuickBalanceAcct(String accountNumber,
            Response.Listener<String> listener, ErrorHandler errorHandler) {
        quickBalanceTokenTask(url(String.format(APIMethods.API_METHOD_QUICK_BALANCE_POST,
                encode(accountNumber), encode(getDeviceId(BancappApplication.getInstance())),
                QUICK_BALANCE_POSITION)), errorHandler).execute(listener, mainRequestQueue);
    }

    // GET /account-quick-balance/<token>/, API key (no session), no params; reply {"status":2000,"accountCurrentBalance":cents,"accountAvailableBalance":cents} -> APIParser.parseSavingsGoal.
    public static void getQuickBalance(Context context, String token,
            Response.Listener<QuickBalance> listener, ErrorHandler errorHandler) {
        new RequestTask<QuickBalance>(Method.GET,
                url(APIMethods.API_METHOD_QUICK_BALANCE + encode(token) + "/"), errorHandler, false) {
            @Override
            public QuickBalance parseResponse(JSONObject response) {
                return APIParser.parseSavingsGoal(response);
            }
        }.execute(listener, mainRequestQueue);
    }

    // DELETE /account-quick-balance/<token>/?quickBalancePosition=1, session, no params; reply {"status":2000} -> true.
    public static void removeQuickBalance(String token, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        statusTask(Method.DELETE, url(String.format(APIMethods.DELETE_QUICK_BALANCE,
                encode(token), QUICK_BALANCE_POSITION)), errorHandler, true)
                .execute(listener, mainRequestQueue);
    }

    // POST /account-quick-balance/?quickBalancePosition=2&accountNumber=<acct>, session, no form params; reply {"status":2000,"quickBalanceToken":"<token>"} -> the token (null unless status 2000).
    public static void updateAccountSavingsGoal(String accountNumber,
            Response.Listener<String> listener, ErrorHandler errorHandler) {
        quickBalanceTokenTask(url(String.format(APIMethods.UPDATE_SAVINGS_GOAL_POST,
                SAVINGS_GOAL_POSITION, encode(accountNumber))), errorHandler)
                .execute(listener, mainRequestQueue);
    }

    // DELETE /account-quick-balance/<token>/?quickBalancePosition=2, session, no params; reply {"status":2000} -> true.
    public static void deleteSavingsGoal(String token, Response.Listener<Boolean> listener,
            ErrorHandler errorHandler) {
        statusTask(Method.DELETE, url(String.format(APIMethods.DELETE_QUICK_BALANCE,
                encode(token), SAVINGS_GOAL_POSITION)), errorHandler, true)
                .execute(listener, mainRequestQueue);
    }

    /*
     * Content feeds (blocking; the host is R.array.feed_url_array, not base_url)
     * -----------------------------------------------------------------------
     */

    // GET <feed_url_array[0]>/manifest.json, no session, no params; reply {"status":true,"data":{"<name>.json":{"created":long,"size":long,"hash","ANDROID"},"minAppVersion":{"ANDROID":"x.y"}}} -> APIParser.parseManifest (item url = root + "/" + name).
    public static Manifest getManifestFile() {
        final String root = BancappApplication.getInstance().getResources()
                .getStringArray(R.array.feed_url_array)[0];
        return new RequestTask<Manifest>(Method.GET, root + "/" + MANIFEST_FILE,
                feedErrorHandler("getManifestFile"), false) {
            @Override
            public Manifest parseResponse(JSONObject response) {
                return APIParser.parseManifest(root, response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/map.json), no session, no params; reply {"status":true,"data":{"serial","locations":[…],"categories":[…],"additionalInformation":[…]}} (every entry with "delete":bool) -> APIParser.parseMapManifest.
    public static MapManifestItem getMapsFeed(String url) {
        return new RequestTask<MapManifestItem>(Method.GET, url, feedErrorHandler("getMapsFeed"),
                false) {
            @Override
            public MapManifestItem parseResponse(JSONObject response) {
                return APIParser.parseMapManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/calculator.json), no session, no params; reply {"status":true,"data":{"serial","calculatorList":[{"apiCalculatorId","imageUrl","safeName","label","provider","config":{"scriptConfig","css","script1".."script4"}}]}} -> APIParser.parseCalculatorManifest.
    public static CalculatorManifestItem getCalculatorFeed(String url) {
        return new RequestTask<CalculatorManifestItem>(Method.GET, url,
                feedErrorHandler("getCalculatorFeed"), false) {
            @Override
            public CalculatorManifestItem parseResponse(JSONObject response) {
                return APIParser.parseCalculatorManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/forms.json), no session, no params; reply {"status":true,"data":{"serial","formsList":[{"apiFormId","label","formUrl","imageUrl","productTypeSafeName"}]}} -> APIParser.parseFormsManifest.
    public static FormsManifestItem getFormsFeed(String url) {
        return new RequestTask<FormsManifestItem>(Method.GET, url,
                feedErrorHandler("getFormsFeed"), false) {
            @Override
            public FormsManifestItem parseResponse(JSONObject response) {
                return APIParser.parseFormsManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/news.json), no session, no params; reply {"status":true,"data":{"news":[[{"contentId","title","intro","text","modified":epoch ms,"alertDate":epoch ms}]]}} (first inner array only) -> APIParser.parseNewsManifest.
    public static NewsManifestItem getNewsFeed(String url) {
        return new RequestTask<NewsManifestItem>(Method.GET, url, feedErrorHandler("getNewsFeed"),
                false) {
            @Override
            public NewsManifestItem parseResponse(JSONObject response) {
                return APIParser.parseNewsManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/campaign.json), no session, no params; reply {"status":true,"data":{"serial","campaignList":[{"label","url","imageUrl","ordering","targets":["bancapp"],"brands":[],"modified":epoch ms,"content":{…},"ctaList":[{"label","url"}]}]}} -> APIParser.parseCampaignManifest.
    public static CampaignManifestItem getCampaignFeed(String url) {
        return new RequestTask<CampaignManifestItem>(Method.GET, url,
                feedErrorHandler("getCampaignFeed"), false) {
            @Override
            public CampaignManifestItem parseResponse(JSONObject response) {
                return APIParser.parseCampaignManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/product.json), no session, no params; reply {"status":true,"data":{"serial","productTypeList":[{…,"productList":[{…,"featureList":[…]}]}],"footnoteList":[…],"feeTileInfo":{"label","url"}}} -> APIParser.parseProductManifest.
    public static ProductManifestItem getProductFeed(String url) {
        return new RequestTask<ProductManifestItem>(Method.GET, url,
                feedErrorHandler("getProductFeed"), false) {
            @Override
            public ProductManifestItem parseResponse(JSONObject response) {
                return APIParser.parseProductManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    // GET <url> (e.g. <root>/content.json), no session, no params; reply {"status":true,"data":{"serial":int,"<pageListName>":[{"apiContentId","label","ordering","imageUrl","url","modified":epoch ms,"content":{…},"ctaList":[…]}]}} -> APIParser.parseContentManifest.
    public static ContentManifestItem getContentFeed(String url) {
        return new RequestTask<ContentManifestItem>(Method.GET, url,
                feedErrorHandler("getContentFeed"), false) {
            @Override
            public ContentManifestItem parseResponse(JSONObject response) {
                return APIParser.parseContentManifest(response);
            }
        }.execute(mainRequestQueue);
    }

    /*
     * Helpers
     * -----------------------------------------------------------------------
     */

    private static String url(String path) {
        return BancappApplication.getInstance().getString(R.string.base_url) + path;
    }

    /**
     * Query values are inserted with String.format, which does not escape; a label with a space
     * or '&', or a phone alias starting with '+', is encoded here first.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String getDeviceId(Context context) {
        return UserAccountMgr.getInstance().getUserData(context, UserAccountMgr.USER_DATA_DEVICE_ID);
    }

    /** A task whose result is true only when the reply's status is 2000. */
    private static RequestTask<Boolean> statusTask(int method, String url,
            ErrorHandler errorHandler, boolean isAuthorised) {
        return new RequestTask<Boolean>(method, url, errorHandler, isAuthorised) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                try {
                    return STATUS_OK == response.getInt(JSON_KEY_STATUS);
                } catch (JSONException e) {
                    logParseError("status", e);
                }
                return false;
            }
        };
    }

    private static RequestTask<List<BankAccount>> accountSummaryTask(ErrorHandler errorHandler) {
        return new RequestTask<List<BankAccount>>(Method.GET, url(APIMethods.ACCOUNT_SUMMARY),
                errorHandler, true) {
            @Override
            public List<BankAccount> parseResponse(JSONObject response) {
                return APIParser.parseAccountSummary(response);
            }
        };
    }

    private static RequestTask<String> quickBalanceTokenTask(String url,
            ErrorHandler errorHandler) {
        return new RequestTask<String>(Method.POST, url, errorHandler, true) {
            @Override
            public String parseResponse(JSONObject response) {
                if (STATUS_OK == response.optInt(JSON_KEY_STATUS)
                        && !response.isNull(JSON_KEY_QUICK_BALANCE_TOKEN)) {
                    return response.optString(JSON_KEY_QUICK_BALANCE_TOKEN);
                }
                return null;
            }
        };
    }

    /** Feeds are fetched in the background without a screen, so their errors are only logged. */
    private static ErrorHandler feedErrorHandler(String label) {
        return new SilentErrorHandler(BancappApplication.getInstance(), label);
    }

    private static void logParseError(String what, Exception e) {
        Log.e(APIMgr.class.getSimpleName(), "Failed to parse the " + what + " response [" + e + "]");
    }
}
