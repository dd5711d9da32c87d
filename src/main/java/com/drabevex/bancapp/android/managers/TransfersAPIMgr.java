/*
 * Builds and sends the app's payment requests: own-account transfers, pay-anyone transfers by BSB
 * and account or by NPP alias, BPay payments, a scheduled-payment last-date calculation, and add,
 * update and delete of payees, BPay billers and PayIDs. Each public method picks an endpoint under
 * the base_url string resource, fills a map of form parameters, and hands it to a RequestTask
 * whose parseResponse turns the JSON reply into a result through APIParser; the task then runs on
 * APIMgr.mainRequestQueue and reports to the caller's listener or ErrorHandler. Every transfer
 * method ends in attemptTransfer, which merges challenge extras, the caller's fields and the
 * schedule fields, chooses POST or PUT and adds the replay header. Whenever extraParams is
 * non-null, hasChallengeResponse is sent as "1" next to it. Adding a payee, and adding or updating
 * a biller, also updates the BankAccountsMgr cache inside parseResponse, before the listener sees
 * the result.
 */
package com.drabevex.bancapp.android.managers;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.drabevex.bancapp.android.MissingApiParamsException;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.mappings.AddPayee;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.LastPayDateInfo;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.PayID;
import com.drabevex.bancapp.android.mappings.PayIDAddUpdateResponse;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and static methods, so it keeps no state between calls; shared state
 * lives in DataCacheMgr, BankAccountsMgr and APIMgr's request queue.
 */
@SuppressWarnings("SpellCheckingInspection")
public class TransfersAPIMgr
{
    // pay-anyone
    private static final String PARAM_TRANSACTION_INTERNAL_DESCRIPTION        = "&transactionPayAnyoneInternalDescription=";
    private static final String PARAM_TRANSACTION_EXTERNAL_DESCRIPTION        = "&transactionPayAnyoneExternalDescription=";
    private static final String PARAM_TO_ACCOUNT_NAME                         = "&toAccountName=";
    private static final String PARAM_TO_BSB                                  = "&toBsb=";

    // transaction-own
    private static final String PARAM_TRANSACTION_OWN_DESCRIPTION             = "&transactionOwnDescription=";

    // pay-anyone
    private static final String PARAM_TRANSACTION_PAYEE_REFERENCE             = "&payeeReferenceExternal=";

    // bpay
    private static final String PARAM_BPAY_BILLER_ID                          = "bpayBillerId";
    private static final String PARAM_BPAY_NICKNAME                           = "bpayBillerNickname";
    private static final String PARAM_BPAY_DESC                               = "transactionBpayDescription";
    private static final String PARAM_TRANSACTION_BPAY_DESCRIPTION            = "&transactionBpayDescription=";
    private static final String PARAM_BPAY_CRN                                = "bpayCustomerReference";

    /**
     * Shared by the last-payment-date calculation and by the recurring part of
     * appendSchedulePaymentParams.
     */
    private static final String PARAM_NUMBER_OF_PAYMENTS                      = "numberOfPayments";

    // payee
    private static final String PARAM_PAYEE_ID                                = "payeeId";
    private static final String PARAM_PAYEE_BSB                               = "payeeBsb";
    private static final String PARAM_PAYEE_ACCOUNT_NUMBER                    = "payeeAccountNumber";
    private static final String PARAM_PAYEE_NICKNAME                          = "payeeNickname";
    private static final String PARAM_PAYEE_MESSAGE_TO_PAYEE                  = "messageToPayee";
    private static final String PARAM_PAYEE_DESCRIPTION                       = "&nppDescription=";
    private static final String PARAM_PAYEE_ALIAS_VALUE                       = "payeeAliasValue";
    private static final String PARAM_PAYEE_ALIAS_NAME                        = "payeeAliasName";
    private static final String PARAM_TRANSACTION_NPP_PAYEE_REFERENCE         = "&nppPayeeReference=";
    private static final String PARAM_TRANSACTION_NPP_DESCRIPTION             = "&nppDescription=";
    /**
     * The internal key carries the user's own reference for own and DES-style transfers and DES
     * payees; the Npp key carries it for NPP transfers and NPP payees.
     */
    private static final String PARAM_PAYEE_YOUR_REFERENCE                    = "yourReferenceInternal";
    private static final String PARAM_PAYEE_YOUR_REFERENCE_NPP                = "yourReferenceNpp";

    // payid
    private static final String PARAM_PAYID_ID                                = "payIdIdentifier";
    private static final String PARAM_PAYID_TYPE                              = "aliasType";
    private static final String PARAM_PAYID_VALUE                             = "aliasValue";
    private static final String PARAM_PAYID_LEGAL_NAME                        = "legalName";
    private static final String PARAM_PAYID_STATUS                            = "status";
    private static final String PARAM_PAYID_XREF                              = "xref";


    private static final String PARAM_BO_SERVICE                              = "&boService=";
    private static final String PARAM_MESSAGE_TO_PAYEE                        = "&messageToPayee=";

    /**
     * Format template with two %s slots, filled in order with the frequency id and then the start
     * date.
     */
    private static final String PARAM_SCHEDULE_PAYMENT                        = "&frequencyId=%s&startDate=%s";

    /**
     * Keys shared by appendSchedulePaymentParams and calculateScheduledPaymentLastPaymentDate, so
     * both send the same field names.
     */
    private static final String PARAM_START_DATE                              = "startDate";
    private static final String PARAM_END_DATE                                = "endDate";
    private static final String PARAM_FREQUENCY_ID                            = "frequencyId";
    private static final String PARAM_PAYMENT_ID                              = "paymentId";


    /**
     * Make a request to transfer money
     *
     * @param replayId to recognise a stale request
     * @param extraParams extraParams for the request (e.g. security challenge response values)
     */
    public static void sendTransferOwn(final String fromAccountNumber,
                                       final String toAccountNumber,
                                       final long amount,
                                       final String yourReference,
                                       final String replayId,
                                       final SchedulePayment schedulePayment,
                                       Response.Listener<TransferResponse> listener,
                                       ErrorHandler pErrorResponse,
                                       final Map<String, String> extraParams) throws UnsupportedEncodingException
    {
        // A non-null schedule whose type is not PAY_NOW goes to the scheduled endpoint; null or
        // PAY_NOW goes to the immediate one. pErrorResponse must be non-null, because its label is
        // set here before any request exists.
        final String url;
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createScheduledPaymentOwn");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/scheduled-payment-own/";
        }
        else
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createTransactionOwn");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-own/";
        }

        // Own-account transfers send no BSB or payee id, only the two account numbers, the amount
        // and references.
        final Map<String, String> params = new HashMap<>();
        params.put("fromAccountNumber", fromAccountNumber);
        params.put("toAccountNumber", toAccountNumber);

        // The amount is sent as the decimal text of the long as given, e.g. 1050 becomes "1050";
        // no unit conversion happens here.
        params.put("amount", String.valueOf(amount));
        // yourReferenceInternal is added only for a non-empty reference, while the next put sends
        // the same value as payeeReferenceInternal without that check.
        if (!TextUtils.isEmpty(yourReference)) {
            params.put(PARAM_PAYEE_YOUR_REFERENCE, yourReference);
        }
        params.put("payeeReferenceInternal", yourReference);
        // The schedule is passed on as well, so it decides both the extra fields and whether POST
        // or PUT is used.
        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, schedulePayment);
    }

    /**
     * Make a request to transfer money via pay anyone
     */
    @Deprecated
    public static void sendTransferMember(final String fromAccountNumber,
                                          final String toAccountNumber,
                                          final String toAccountName,
                                          final long amount,
                                          final String interneDescription,
                                          final String replayId,
                                          Response.Listener<TransferResponse> listener,
                                          ErrorHandler pErrorResponse,
                                          final Map<String, String> extraParams) throws UnsupportedEncodingException
    {
        // Always the immediate pay-anyone endpoint; a null schedule is passed below, so this
        // request is always a POST with no schedule fields.
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-pay-anyone/";

        final Map<String, String> params = new HashMap<>();
        // The internal description is put as given, even when empty or null.
        params.put("transactionPayAnyoneInternalDescription", interneDescription);
        params.put("fromAccountNumber", fromAccountNumber);
        params.put("toAccountNumber", toAccountNumber);
        params.put("toAccountName", toAccountName);
        params.put("amount", String.valueOf(amount));
        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, null);
    }

    /**
     * Make a request to transfer money
     *
     * @param yourReference      the reference entered by the user
     * @param replayId           to recognise a stale request
     * @param extraParams        extraParams for the request (e.g. security challenge response values)
     */
    public static void sendTransferOther(final String fromAccountNumber,
                                         final String bsb,
                                         final String toAccountNumber,
                                         final int payeeId,
                                         final String toAccountName,
                                         final long amount,
                                         final String payeeReference,
                                         final String yourReference,
                                         final String replayId,
                                         final SchedulePayment schedulePayment,
                                         Response.Listener<TransferResponse> listener,
                                         ErrorHandler pErrorResponse,
                                         final Map<String, String> extraParams) throws UnsupportedEncodingException
    {
        final Map<String, String> params = new HashMap<>();

        final String url;
        // Same scheduled-or-immediate routing as own transfers, with the pay-anyone labels that
        // the NPP methods also use.
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createScheduledPaymentPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/scheduled-payment-pay-anyone/";
        }
        else
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createTransactionPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-pay-anyone/";
        }

        // Append internal or external reference based on the account
        String payeeRefParamName;
        // A non-empty BSB that the configuration does not report as one of the bank's own selects
        // the external reference key; an empty BSB or an own BSB selects the internal key.
        // Example: bsb "" gives payeeReferenceInternal.
        if (!TextUtils.isEmpty(bsb) && !DataCacheMgr.getInstance().getConfiguration().isOwnBsb(bsb))
        {
            payeeRefParamName = "payeeReferenceExternal";
        }
        else
        {
            payeeRefParamName = "payeeReferenceInternal";
        }

        // Unlike sendTransferOwn, the user's reference is put here without an emptiness check.
        params.put(PARAM_PAYEE_YOUR_REFERENCE, yourReference);

        params.put("fromAccountNumber", fromAccountNumber);
        params.put("toAccountNumber", toAccountNumber);
        params.put("toAccountName", toAccountName);
        params.put("amount", String.valueOf(amount));

        // toBsb is left out when the BSB is empty, which matches the internal-reference choice
        // made above.
        if (!TextUtils.isEmpty(bsb))
        {
            params.put("toBsb", bsb);
        }
        // The payee reference is sent only when non-empty, under whichever key the BSB test
        // picked.
        if (!TextUtils.isEmpty(payeeReference))
        {
            params.put(payeeRefParamName, payeeReference);
        }
        // if the user selects a payee from their address book
        if (payeeId != -1)
        {
            // -1 is the sentinel for no saved payee; any other id, e.g. 57, is sent as "57".
            params.put("payeeId", String.valueOf(payeeId));
        }

        // Pay-anyone transfers share attemptTransfer with every other transfer type, so challenge
        // and schedule handling is identical.
        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, schedulePayment);
    }

    /**
     * Make an NPP transfer request
     *
     * @param replayId           to recognise a stale request
     * @param extraParams        extraParams for the request (e.g. security challenge response values)
     */
    public static void sendNppAccountTransferOther(final String fromAccountNumber,
                                                   final int payeeId,
                                                   final PayeeType payeeType,
                                                   final String bsb,
                                                   final String toAccountNumber,
                                                   final String toAccountName,
                                                   final long amount,
                                                   final String yourReference,
                                                   final String payeeReference,
                                                   final String boService,
                                                   final String messageToPayee,
                                                   final String replayId,
                                                   final SchedulePayment schedulePayment,
                                                   Response.Listener<TransferResponse> listener,
                                                   ErrorHandler pErrorResponse,
                                                   final Map<String, String> extraParams)
    {
        final String url;
        // NPP account transfers use the same pay-anyone endpoints and labels as sendTransferOther;
        // only the parameter set differs.
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createScheduledPaymentPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/scheduled-payment-pay-anyone/";
        }
        else
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createTransactionPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-pay-anyone/";
        }

        final Map<String, String> params = new HashMap<>();

        params.put("fromAccountNumber", fromAccountNumber);
        params.put("toAccountNumber", toAccountNumber);
        params.put("toAccountName", toAccountName);

        params.put("amount", String.valueOf(amount));
        // payeeType is sent as the numeric code from PayeeType.getCode, so payeeType must be
        // non-null.
        params.put("payeeType", String.valueOf(payeeType.getCode()));

        // The user's reference goes under the Npp key without an emptiness check, unlike the payee
        // reference below.
        params.put(PARAM_PAYEE_YOUR_REFERENCE_NPP, yourReference);

        if (!TextUtils.isEmpty(payeeReference))
        {
            // The payee reference uses payeeReferenceNpp here, not the internal or external key
            // chosen by BSB in sendTransferOther.
            params.put("payeeReferenceNpp", payeeReference);
        }
        // if the user selects a payee from their address book
        if (payeeId != -1)
        {
            params.put(PARAM_PAYEE_ID, String.valueOf(payeeId));
        }

        if (!TextUtils.isEmpty(bsb))
        {
            params.put("toBsb", bsb);
        }
        // Message to payee and boService are each sent only when non-empty.
        if (!TextUtils.isEmpty(messageToPayee))
        {
            params.put(PARAM_PAYEE_MESSAGE_TO_PAYEE, messageToPayee);
        }
        if (!TextUtils.isEmpty(boService))
        {
            params.put("boService", boService);
        }

        // The schedule, if any, is merged and the method chosen inside attemptTransfer.
        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, schedulePayment);
    }

    /**
     * Make an NPP transfer request
     *
     * @param replayId           to recognise a stale request
     * @param extraParams        extraParams for the request (e.g. security challenge response values)
     * @param reference          the payee reference; sent for SCT payments, or from the send money flow
     *                           when it is not empty
     */
    public static void sendNppAliasTransferOther(final String fromAccountNumber,
                                                 final int payeeId,
                                                 final PayeeType payeeType,
                                                 final String toAliasName,
                                                 final String toAliasValue,
                                                 final String toAccountName,
                                                 final long amount,
                                                 final String yourReference,
                                                 final String boService,
                                                 final String messageToPayee,
                                                 final String reference,
                                                 boolean isFromSendMoneyFlow,
                                                 final String replayId,
                                                 final SchedulePayment schedulePayment,
                                                 Response.Listener<TransferResponse> listener,
                                                 ErrorHandler pErrorResponse,
                                                 final Map<String, String> extraParams)
    {
        final String url;

        // Alias transfers share the pay-anyone endpoints; they send an alias name and value
        // instead of BSB and account number.
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createScheduledPaymentPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/scheduled-payment-pay-anyone/";
        }
        else
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createTransactionPayAnyone");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-pay-anyone/";
        }

        final Map<String, String> params = new HashMap<>();

        // yourReferenceNpp, alias name and alias value are put unconditionally, while
        // toAccountName below is added only when non-empty.
        params.put(PARAM_PAYEE_YOUR_REFERENCE_NPP, yourReference);
        params.put("fromAccountNumber", fromAccountNumber);
        // Requires a non-null payeeType, since its code is read directly.
        params.put("payeeType", String.valueOf(payeeType.getCode()));
        params.put("toAliasName", toAliasName);
        params.put("toAliasValue", toAliasValue);
        params.put("amount", String.valueOf(amount));

        if (payeeId != -1)
        {
            params.put(PARAM_PAYEE_ID, String.valueOf(payeeId));
        }

        // The payee reference is sent whenever boService resolves to SCT, even if empty; otherwise
        // only from the send-money flow with a non-empty reference. Example: a non-SCT service,
        // isFromSendMoneyFlow false and reference "Rent" send no payeeReferenceNpp.
        if (BoService.getBoService(boService) == BoService.SCT
                || (isFromSendMoneyFlow && !TextUtils.isEmpty(reference)))
        {
            params.put("payeeReferenceNpp", reference);
        }

        if (!TextUtils.isEmpty(messageToPayee))
        {
            params.put(PARAM_PAYEE_MESSAGE_TO_PAYEE, messageToPayee);
        }
        // boService is sent only when non-empty, though the SCT test above runs on it in every
        // case.
        if (!TextUtils.isEmpty(boService))
        {
            params.put("boService", boService);
        }
        if (!TextUtils.isEmpty(toAccountName))
        {
            // The account name is optional here because the alias identifies the payee.
            params.put("toAccountName", toAccountName);
        }

        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, schedulePayment);
    }

    /**
     * Make a BPay request
     *
     * @param replayId to recognise a stale request
     * @param extraParams extraParams for the request (e.g. security challenge response values)
     */
    public static void sendBPayPayment(final String fromAccountNumber,
                                       final String billerCode,
                                       final String customerReference,
                                       final long amount,
                                       final String description,
                                       final String billerNickname,
                                       final String replayId,
                                       final SchedulePayment schedulePayment,
                                       Response.Listener<TransferResponse> listener,
                                       ErrorHandler pErrorResponse,
                                       final Map<String, String> extraParams) throws UnsupportedEncodingException
    {
        final String url;
        // BPay routing follows the same rule as the other transfers, with its own endpoints and
        // analytics labels.
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createScheduledPaymentBpay");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/scheduled-payment-bpay/";
        }
        else
        {
            pErrorResponse.setGoogleAnalyticsEventLabel("createTransactionBpay");
            url = BancappApplication.getInstance().getString(R.string.base_url) + "/transaction-bpay/";
        }

        final Map<String, String> params = new HashMap<>();
        // The description is left out when empty; biller code and customer reference below are put
        // as given.
        if (!TextUtils.isEmpty(description))
        {
            params.put(PARAM_BPAY_DESC, description);
        }
        params.put("fromAccountNumber", fromAccountNumber);
        params.put("bpayBillerCode", billerCode);
        params.put(PARAM_BPAY_CRN, customerReference);
        params.put("amount", String.valueOf(amount));
        // The biller nickname is sent only with scheduled BPay payments, as typed: the form body
        // encodes it.
        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW && !TextUtils.isEmpty(billerNickname))
        {
            params.put(PARAM_BPAY_NICKNAME, billerNickname);
        }
        // The schedule fields and POST or PUT choice are added in attemptTransfer, as for every
        // other transfer.
        attemptTransfer(url, params, replayId, listener, pErrorResponse, extraParams, schedulePayment);
    }

    /**
     * Request the last payment date of a scheduled payment, based on either an end date or a number of payments
     */
    public static void calculateScheduledPaymentLastPaymentDate (final int frequencyId,
                                                                 final String startDate,
                                                                 final String endDate,
                                                                 final int numberOfPayments,
                                                                 final Response.Listener<LastPayDateInfo> listener,
                                                                 ErrorHandler pErrorResponse)
    {
        final Map<String, String> params = new HashMap<>();
        // The builder only ever holds the base URL and path; all inputs travel as form parameters
        // through setParams.
        final StringBuilder url = new StringBuilder(BancappApplication.getInstance().getString(R.string.base_url)
                + "/scheduled-payment-last-payment-date/");

        // Frequency and start date are always sent; a non-empty end date wins over the count.
        // Example: endDate set and numberOfPayments 12 send only endDate; an empty endDate with 0
        // payments sends neither.
        params.put(PARAM_FREQUENCY_ID, String.valueOf(frequencyId));
        params.put(PARAM_START_DATE, startDate);
        if (!TextUtils.isEmpty(endDate))
        {
            params.put(PARAM_END_DATE, endDate);
        }
        else if (numberOfPayments > 0)
        {
            params.put(PARAM_NUMBER_OF_PAYMENTS, String.valueOf(numberOfPayments));
        }


        // Sent as a POST on the main queue like the transfers, but with no replay header and no
        // challenge extras.
        RequestTask<LastPayDateInfo> requestTask = new RequestTask<LastPayDateInfo>(Request.Method.POST, url.toString(), pErrorResponse, true) {
            @Override
            public LastPayDateInfo parseResponse(JSONObject jsonObject)
            {
                try
                {
                    // On a JSONException the failure is logged under APIMgr's class name and
                    // parseResponse returns null instead of throwing.
                    return APIParser.parseLastPaymentDate(jsonObject);
                }
                catch (JSONException exception)
                {
                    Log.e(APIMgr.class.getSimpleName(), "Failed to calculateScheduledPaymentLastPaymentDate [" + exception + "]");
                }
                return null;
            }
        };

        // Parameters must be set before execute, since execute queues the request.
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }

    /**
     * Add Member to payee
     *
     * @param member        {@link Member} payee
     */
    public static void addPayee(final Member member,
                                Response.Listener<AddPayee> listener,
                                ErrorHandler errorResponse,
                                Map<String, String> extraParams)
    {
        // Adding a payee is a POST to the payee endpoint; updatePayee uses PUT on the same path.
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/payee/";

        RequestTask<AddPayee> requestTask = new RequestTask<AddPayee>(Request.Method.POST, url, errorResponse, true)
        {
            @Override
            public AddPayee parseResponse(JSONObject response)
            {
                // A parsed member, when present, is added to the BankAccountsMgr payee cache
                // before the listener receives the result; parseAddPayee must return a non-null
                // AddPayee.
                AddPayee addPayee = APIParser.parseAddPayee(response);
                if (addPayee.getMember() != null)
                {
                    BankAccountsMgr.getInstance().addExtPayee(addPayee.getMember());
                }
                return addPayee;
            }
        };
        // The same builder serves updatePayee, which then adds the payee id.
        final Map<String, String> params = getAddUpdatePayeeUrl(member, extraParams);
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }

    /**
     * Builds the payee form map from the member's payee type: BSB types send BSB and account,
     * alias types send alias value and name, and the reference keys differ between DES and NPP.
     */
    private static Map<String, String> getAddUpdatePayeeUrl(Member member, final Map<String, String> extraParams)
    {
        Map<String, String> params = new HashMap<>();
        // payeeName is optional, but payeeType is always sent as the text of getPayeeType.
        if (!TextUtils.isEmpty(member.getName()))
        {
            params.put("payeeName", member.getName());
        }
        params.put("payeeType", String.valueOf(member.getPayeeType()));

        // Extras are merged before the payee fields, so any later put with the same key replaces
        // the extra's value.
        if (extraParams != null)
        {
            params.putAll(extraParams);
            params.put("hasChallengeResponse", "1");
        }

        // Payee types with no case here add no account or alias fields, only the shared fields
        // before and after the switch.
        switch (member.getPayeeTypeEnum())
        {
            // Both BSB-account payee types send BSB and account number when non-empty.
            case DES_BSB_ACCOUNT:
            case NPP_BSB_ACCOUNT:
                if (!TextUtils.isEmpty(member.getBsb()))
                {
                    params.put(PARAM_PAYEE_BSB, member.getBsb());
                }
                if (!TextUtils.isEmpty(member.getAccountNumber()))
                {
                    params.put(PARAM_PAYEE_ACCOUNT_NUMBER, member.getAccountNumber());
                }
                // the reference parameter name differs between DES and NPP payees
                if (member.getPayeeTypeEnum() == PayeeType.DES_BSB_ACCOUNT)
                {
                    // A DES payee sends the user's reference under the internal key; an NPP BSB
                    // payee sends it under the Npp key.
                    if (!TextUtils.isEmpty(member.getYourReference()))
                    {
                        params.put(PARAM_PAYEE_YOUR_REFERENCE, member.getYourReference());
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(member.getYourReference()))
                    {
                        params.put(PARAM_PAYEE_YOUR_REFERENCE_NPP, member.getYourReference());
                    }
                }
                break;
            // Alias payees send alias value, alias name and the Npp reference, each only when
            // non-empty.
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                if (!TextUtils.isEmpty(member.getPayeeAliasValue()))
                {
                    params.put(PARAM_PAYEE_ALIAS_VALUE, member.getPayeeAliasValue());
                }
                if (!TextUtils.isEmpty(member.getPayeeAliasName()))
                {
                    params.put(PARAM_PAYEE_ALIAS_NAME, member.getPayeeAliasName());
                }
                if (!TextUtils.isEmpty(member.getYourReference()))
                {
                    params.put(PARAM_PAYEE_YOUR_REFERENCE_NPP, member.getYourReference());
                }
                break;
        }
        // Nickname and message are shared by all payee types and each is added only when
        // non-empty.
        if (!TextUtils.isEmpty(member.getNickname()))
        {
            params.put(PARAM_PAYEE_NICKNAME, member.getNickname());
        }
        if (!TextUtils.isEmpty(member.getPayeeMessage()))
        {
            params.put(PARAM_PAYEE_MESSAGE_TO_PAYEE, member.getPayeeMessage());
        }

        // DES
        if (PayeeType.DES_BSB_ACCOUNT.equals(member.getPayeeTypeEnum()))
        {
            // The DES reference key follows the same mapping as sendTransferOther: an empty or own
            // BSB gives internal, any other BSB gives external. The description is put even when
            // empty; every other type sends it as payeeReferenceNpp.
            String payeePayeeRefParamName;
            if (TextUtils.isEmpty(member.getBsb()) || DataCacheMgr.getInstance().getConfiguration().isOwnBsb(member.getBsb()))
            {
                payeePayeeRefParamName = "payeeReferenceInternal";
            }
            else
            {
                payeePayeeRefParamName = "payeeReferenceExternal";
            }
            params.put(payeePayeeRefParamName, member.getDescription());
        }
        else
        // NPP
        {
            // user entered description for NPP parameter name differ from DES
            params.put("payeeReferenceNpp", member.getDescription());
        }

        // The returned map is mutable, so updatePayee can add to it.
        return params;
    }

    /**
     * Deletes by sending the member's id in the query string of a DELETE; no form map, replay
     * header or challenge extras are sent.
     */
    public static void deletePayee(Member member, ErrorHandler errorResponse, Response.Listener<Boolean> listener)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + String.format("/payee/?payeeId=%s", member.getId());

        new RequestTask<Boolean>(Request.Method.DELETE, url, errorResponse, true)
        {
            @Override
            public Boolean parseResponse(final JSONObject response)
            {
                try
                {
                    // Success only when the reply's status is exactly the integer 2000; any other
                    // value gives false, and a missing or non-integer status is logged and also
                    // gives false.
                    return response.getInt("status") == 2000;
                }
                catch (JSONException exception)
                {
                    Log.e(APIMgr.class.getSimpleName(), "Failed to parse response for deleting a payee [" + exception + "]");
                }
                return false;
            }
        }.execute(listener, APIMgr.mainRequestQueue);
    }

    /**
     * Adds a BPay biller with a POST; updateBiller builds nearly the same map and sends a PUT with
     * the biller id.
     */
    public static void addBiller(String billerCode,
                                 String customerReference,
                                 String billerNickname,
                                 String description,
                                 Response.Listener<BPayBiller> listener,
                                 ErrorHandler pErrorResponse,
                                 Map<String, String> extraParams)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/bpay-biller/";

        // The biller code is always sent; customer reference, nickname and description only when
        // non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("bpayBillerCode", billerCode);
        if (!TextUtils.isEmpty(customerReference))
        {
            params.put(PARAM_BPAY_CRN, customerReference);
        }
        if (!TextUtils.isEmpty(billerNickname))
        {
            params.put(PARAM_BPAY_NICKNAME, billerNickname);
        }
        if (!TextUtils.isEmpty(description))
        {
            params.put(PARAM_BPAY_DESC, description);
        }

        // Extras are merged after the biller fields here, so an extra with the same key replaces
        // the field, the reverse of attemptTransfer's order.
        if (extraParams != null)
        {
            params.putAll(extraParams);
            params.put("hasChallengeResponse", "1");
        }

        RequestTask<BPayBiller> requestTask = new RequestTask<BPayBiller>(Request.Method.POST, url, pErrorResponse, true)
        {
            @Override
            public BPayBiller parseResponse(JSONObject jsonObject)
            {
                // The biller is cached in BankAccountsMgr only when the parsed result has a biller
                // code; it is returned to the listener either way.
                BPayBiller bPayBiller = APIParser.parseAddBiller(jsonObject);
                if (bPayBiller.getBillerCode() != null)
                {
                    BankAccountsMgr.getInstance().addBpayBiller(bPayBiller);
                }
                return bPayBiller;
            }
        };
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);

    }

    /**
     * Deletes by biller id in the query string of a DELETE, and reads success from the status
     * field the same way deletePayee does.
     */
    public static void deleteBiller(BPayBiller bPayBilller, ErrorHandler errorResponse, Response.Listener<Boolean> listener)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + String.format("/bpay-biller/?bpayBillerId=%s", bPayBilller.getBillerId());

        new RequestTask<Boolean>(Request.Method.DELETE, url, errorResponse, true)
        {
            @Override
            public Boolean parseResponse(final JSONObject response)
            {
                try
                {
                    // Exactly 2000 counts as success; a parse failure is logged and reported as
                    // false.
                    return response.getInt("status") == 2000;
                }
                catch (JSONException exception)
                {
                    Log.e(APIMgr.class.getSimpleName(), "Failed to parse response for deleting a bpay biller [" + exception + "]");
                }
                return false;
            }
        }.execute(listener, APIMgr.mainRequestQueue);
    }

    /**
     * Add a payid
     *
     * @param payId         {@link PayID} entity
     */
    public static void addPayID(PayID payId,
                                Response.Listener<PayIDAddUpdateResponse> listener,
                                ErrorHandler errorResponse,
                                Map<String, String> extraParams)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/payid/";

        // Create uses POST and update uses PUT on the same payid path, and both parse the reply
        // with parseAddPayID.
        RequestTask<PayIDAddUpdateResponse> requestTask = new RequestTask<PayIDAddUpdateResponse>(Request.Method.POST, url, errorResponse, true)
        {
            @Override
            public PayIDAddUpdateResponse parseResponse(JSONObject response)
            {
                return APIParser.parseAddPayID(response);
            }
        };
        // true selects the add-only fields: type, value, legal name and xref.
        final Map<String, String> params = getAddUpdatePayIDUrl(true, payId, extraParams);
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }

    /**
     * Update a payid. Only {@link PayID#getShortName()} and {@link PayID#getPayIdStatus()} can be updated
     *
     * @param payId         {@link PayID} entity
     */
    public static void updatePayID(PayID payId,
                                   Response.Listener<PayIDAddUpdateResponse> listener,
                                   ErrorHandler errorResponse,
                                   Map<String, String> extraParams)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/payid/";

        // The PUT body carries the identifier and status instead of the add-only fields.
        RequestTask<PayIDAddUpdateResponse> requestTask = new RequestTask<PayIDAddUpdateResponse>(Request.Method.PUT, url, errorResponse, true)
        {
            @Override
            public PayIDAddUpdateResponse parseResponse(JSONObject response)
            {
                return APIParser.parseAddPayID(response);
            }
        };
        // false selects the update fields, identifier and status.
        final Map<String, String> params = getAddUpdatePayIDUrl(false, payId, extraParams);
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }


    /**
     * Builds the PayID form map; isAddRequest picks which field group is added after the common
     * pair.
     */
    private static Map<String, String> getAddUpdatePayIDUrl(boolean isAddRequest, PayID payId, final Map<String, String> extraParams)
    {
        Map<String, String> params = new HashMap<>();
        // Account number and short name are sent for both add and update.
        params.put("accountNumber", payId.getAccountNumber());
        params.put("shortName", payId.getShortName());

        if (isAddRequest)
        {
            params.put(PARAM_PAYID_LEGAL_NAME, payId.getLegalName());
            // The PayID type is sent as the text of getPayIdType.
            params.put(PARAM_PAYID_TYPE, String.valueOf(payId.getPayIdType()));
            params.put(PARAM_PAYID_VALUE, payId.getPayIdValue());
            params.put(PARAM_PAYID_XREF, payId.getExternalReference());
        }
        else
        {
            params.put(PARAM_PAYID_ID, String.valueOf(payId.getPayIdIdentifier()));
            params.put(PARAM_PAYID_STATUS, String.valueOf(payId.getPayIdStatus()));
        }

        // Extras are merged last, so an extra with the same key replaces a PayID field.
        if (extraParams != null)
        {
            params.putAll(extraParams);
            params.put("hasChallengeResponse", "1");
        }

        return params;
    }

    /**
     * Append the description to the {@link StringBuilder}
     *
     * @param sb          string builder
     * @param prefix      prefix to the description
     * @param description the description
     * @throws UnsupportedEncodingException if the description can't be encoded
     */
    private static void appendDesc(StringBuilder sb, String prefix, String description) throws UnsupportedEncodingException
    {
        try
        {
            // URLEncoder form-encodes with UTF-8, so spaces become "+", e.g. "Rent May" becomes
            // "Rent+May"; the prefix is appended only when the result is non-empty, so an empty
            // description leaves the builder unchanged.
            final String encodedDescription = URLEncoder.encode(description, "UTF-8");
            if (!TextUtils.isEmpty(encodedDescription))
            {
                sb.append(prefix);
                sb.append(encodedDescription);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // The encoding failure is rethrown with the description named in the message.
            throw new UnsupportedEncodingException("The description contains characters that can't be encoded. [" + e + "]");
        }
    }

    /**
     * Append the nick name to the {@link StringBuilder}
     *
     * @param sb         string builder
     * @param prefix     prefix to the nick name
     * @param nickName the nick name
     * @throws UnsupportedEncodingException if the nick name can't be encoded
     */
    private static void appendNickName(StringBuilder sb, String prefix, String nickName) throws UnsupportedEncodingException
    {
        try
        {
            // Same rule as appendDesc: encode as UTF-8 form data and append prefix and value only
            // for a non-empty result.
            final String encodedToAccountNickname = URLEncoder.encode(nickName, "UTF-8");
            if (!TextUtils.isEmpty(encodedToAccountNickname))
            {
                sb.append(prefix);
                sb.append(encodedToAccountNickname);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new UnsupportedEncodingException("The toAccountNickname  contains characters that can't be encoded. [" + e + "]");
        }
    }
    /**
     * Send the money transfer request
     *
     * @param sb          URL of the request
     * @param params      paremeters which will be sent with the request
     * @param replayId    unique id of the request
     * @param listener    {@link Response.Listener} for the success response
     * @param errorResponse   {@link ErrorHandler} for the failure response
     * @param extraParams params which will be sent with the request
     */
    private static void attemptTransfer(final String sb,
                                        final Map<String, String> params,
                                        final String replayId,
                                        final Response.Listener<TransferResponse> listener,
                                        final ErrorHandler errorResponse,
                                        final Map<String, String> extraParams,
                                        SchedulePayment schedulePayment)
    {
        if (schedulePayment != null && schedulePayment.getPaymentId() != -1)
        {
            Calendar.getInstance();
        }

        // Extras go in first, then the caller's fields, then the schedule fields; each later
        // putAll replaces earlier keys, so caller values win over same-named extras and schedule
        // values win over both.
        final Map<String, String> params2 = new HashMap<>();
        if (extraParams != null)
        {
            params2.putAll(extraParams);
            params2.put("hasChallengeResponse", "1");
        }
        params2.putAll(params);
        // An empty map comes back for a null or PAY_NOW schedule, so immediate transfers get no
        // schedule fields.
        params2.putAll(appendSchedulePaymentParams(schedulePayment));

        // an existing scheduled payment is updated, everything else is created
        int requestMethod;
        // A schedule carrying a payment id other than -1 is sent as a PUT to the same URL; a null
        // schedule or id -1 gives POST. Example: paymentId 42 gives PUT.
        if (schedulePayment == null || schedulePayment.getPaymentId() == -1)
        {
            requestMethod = Request.Method.POST;
        }
        else
        {
            requestMethod = Request.Method.PUT;
        }
        // Every transfer reply is parsed with parseTransfer, whatever endpoint was chosen.
        RequestTask<TransferResponse> request = new RequestTask<TransferResponse>(requestMethod, sb, errorResponse, true)
        {
            @Override
            public TransferResponse parseResponse(JSONObject response)
            {
                return APIParser.parseTransfer(response);
            }
        };

        // The caller's replayId is sent as the X-API-ReplayId header on every transfer request.
        request.addHeader("X-API-ReplayId", replayId);
        request.setParams(params2);
        request.execute(listener, APIMgr.mainRequestQueue);
    }


    /**
     * Turns a schedule into frequency, start date, optional payment id and, for recurring
     * payments, a count or an end date.
     */
    private static Map<String, String> appendSchedulePaymentParams(SchedulePayment schedulePayment)
    {
        Map<String, String> params = new HashMap<>();

        if (schedulePayment != null && schedulePayment.getPaymentType() != SchedulePayment.PaymentType.PAY_NOW)
        {
            if (-1 != schedulePayment.getPaymentId())
            {
                // The payment id is sent only for an existing schedule, matching the PUT chosen in
                // attemptTransfer.
                params.put(PARAM_PAYMENT_ID, String.valueOf(schedulePayment.getPaymentId()));
            }
            Frequency frequency = schedulePayment.getFrequency();
            SchedulePayment.PaymentType paymentType = schedulePayment.getPaymentType();
            // A missing frequency is tolerated only for ONCE_OFF, which falls back to
            // DataCacheMgr's one-off frequency; any other type throws MissingApiParamsException.
            // That exception is unchecked, since no throws clause declares it, and it leaves the
            // send method before any request is queued.
            if (frequency == null)
            {
                if (paymentType == SchedulePayment.PaymentType.ONCE_OFF)
                {
                    frequency = DataCacheMgr.getInstance().getOneOffFrequency();
                }
                else
                {
                    throw new MissingApiParamsException("No frequency has been set for a recurring payment. Please ensure a frequency is set before a recurring paymentcan be sent in a request");
                }
            }
            params.put(PARAM_FREQUENCY_ID, String.valueOf(frequency.getFrequencyID()));
            // Dates are formatted as yyyy-MM-dd, the same pattern used for the end date.
            params.put(PARAM_START_DATE, DateUtils.formatDate(schedulePayment.getStartDate(), "yyyy-MM-dd"));
            if (paymentType != SchedulePayment.PaymentType.ONCE_OFF)
            {
                // A non-zero count wins over the end date. The end date is sent only when it is
                // after the current time, so a zero count with a past or null end date sends
                // neither. Example: noOfPayments 6 sends "6" and ignores the end date.
                if (schedulePayment.getNoOfPayments() != 0)
                {
                    params.put(PARAM_NUMBER_OF_PAYMENTS, String.valueOf(schedulePayment.getNoOfPayments()));
                }
                else if (schedulePayment.getEndDate() != null && schedulePayment.getEndDate().after(Calendar.getInstance()))
                {
                    params.put(PARAM_END_DATE, DateUtils.formatDate(schedulePayment.getEndDate(), "yyyy-MM-dd"));
                }
            }
        }

        return params;
    }

    /**
     * Updates a biller with a PUT; unlike addBiller, billerId is also sent and identifies which
     * biller to change.
     */
    public static void updateBiller(int billerId,
                                    String billerCode,
                                    String customerReference,
                                    String billerNickname,
                                    String description,
                                    Response.Listener<BPayBiller> listener,
                                    ErrorHandler pErrorResponse,
                                    Map<String, String> extraParams)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/bpay-biller/";


        Map<String, String> params = new HashMap<>();
        params.put("bpayBillerCode", billerCode);
        // The biller id is sent as its decimal text next to the biller code.
        params.put(PARAM_BPAY_BILLER_ID, String.valueOf(billerId));
        if (!TextUtils.isEmpty(customerReference))
        {
            params.put(PARAM_BPAY_CRN, customerReference);
        }
        if (!TextUtils.isEmpty(billerNickname))
        {
            params.put(PARAM_BPAY_NICKNAME, billerNickname);
        }
        if (!TextUtils.isEmpty(description))
        {
            params.put(PARAM_BPAY_DESC, description);
        }

        // As in addBiller, extras are merged after the biller fields and replace any field with
        // the same key.
        if (extraParams != null)
        {
            params.putAll(extraParams);
            params.put("hasChallengeResponse", "1");
        }

        RequestTask<BPayBiller> requestTask = new RequestTask<BPayBiller>(Request.Method.PUT, url, pErrorResponse, true)
        {
            @Override
            public BPayBiller parseResponse(JSONObject jsonObject)
            {
                BPayBiller bPayBiller = APIParser.parseAddBiller(jsonObject);
                if (bPayBiller.getBillerCode() != null)
                {
                    // The updated biller replaces its cached entry only when the reply has a
                    // biller code.
                    BankAccountsMgr.getInstance().updateBpayBiller(bPayBiller);
                }
                return bPayBiller;
            }
        };
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }

    public static void updatePayee(Member member,
                                   Response.Listener<AddPayee> listener,
                                   ErrorHandler errorResponse,
                                   Map<String, String> extraParams)
    {
        final String url = BancappApplication.getInstance().getString(R.string.base_url) + "/payee/";

        RequestTask<AddPayee> requestTask = new RequestTask<AddPayee>(Request.Method.PUT, url, errorResponse, true)
        {
            @Override
            public AddPayee parseResponse(JSONObject response)
            {
                // Unlike addPayee, the parsed result is not written to BankAccountsMgr here.
                return APIParser.parseAddPayee(response);
            }
        };
        final Map<String, String> params = getAddUpdatePayeeUrl(member, extraParams);
        // payeeId is put after the builder has merged extras, so it replaces any payeeId an extra
        // carried.
        params.put(PARAM_PAYEE_ID, String.valueOf(member.getId()));
        requestTask.setParams(params);
        requestTask.execute(listener, APIMgr.mainRequestQueue);
    }
}
