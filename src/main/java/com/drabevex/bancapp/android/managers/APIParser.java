package com.drabevex.bancapp.android.managers;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.mappings.AccountDetail;
import com.drabevex.bancapp.android.mappings.AccountInfo;
import com.drabevex.bancapp.android.mappings.AddPayee;
import com.drabevex.bancapp.android.mappings.Address;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.AvailableMethods;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.mappings.BankTransaction;
import com.drabevex.bancapp.android.mappings.CalculatorManifestItem;
import com.drabevex.bancapp.android.mappings.CalendarDeserializer;
import com.drabevex.bancapp.android.mappings.CampaignListDeserializer;
import com.drabevex.bancapp.android.mappings.CampaignManifestItem;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.mappings.ContentManifestItem;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.ISOCalendarDeserializer;
import com.drabevex.bancapp.android.mappings.LastPayDateInfo;
import com.drabevex.bancapp.android.mappings.MapManifestDeserializers;
import com.drabevex.bancapp.android.mappings.MapManifestItem;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.NewSession;
import com.drabevex.bancapp.android.mappings.NewsManifestItem;
import com.drabevex.bancapp.android.mappings.NonNativeWebView;
import com.drabevex.bancapp.android.mappings.PayID;
import com.drabevex.bancapp.android.mappings.PayIDAddUpdateResponse;
import com.drabevex.bancapp.android.mappings.PayIDContactsResponse;
import com.drabevex.bancapp.android.mappings.ProductManifestItem;
import com.drabevex.bancapp.android.mappings.QuickBalance;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.mappings.RegisteredDevice;
import com.drabevex.bancapp.android.mappings.RemovedRegisteredDevice;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.ScheduledPaymentResponse;
import com.drabevex.bancapp.android.mappings.SmsOtp;
import com.drabevex.bancapp.android.mappings.Tags;
import com.drabevex.bancapp.android.mappings.TermsAndConditions;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransactionType;
import com.drabevex.bancapp.android.mappings.TransactionsContainer;
import com.drabevex.bancapp.android.mappings.TransferResponse;
import com.drabevex.bancapp.android.mappings.UserSettings;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.news.ui.FormsManifestItem;
import com.drabevex.bancapp.android.pojo.Manifest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that map service and content-manifest JSON onto the mapping classes. Failure
 * handling differs by method: some return null, some return an empty list or object, and some
 * throw JSONException to the caller, so check the method before changing a call site. Only
 * parseAddPayID catches Gson's own exceptions.
 */
public class APIParser{
	
	/**
	 * Generic keys and other constants for parsing
	 */
	private static final String JSON_KEY_STATUS = "status";
	private static final String JSON_KEY_DATA = "data";
	private static final String JSON_KEY_CONFIGURATION = "configuration";
	
	/**
	 * Manifest static keys for parsing
	 */
	private static final String JSON_KEY_BANC_WEB = "bancweb.json";
	private static final String JSON_KEY_VIDEO = "video.json";
	private static final String JSON_KEY_HEAD_OFFICE = "headoffice.json";
	
	/**
	 * Content manifest keys for parsing
	 */
	private static final String JSON_KEY_SERIAL = "serial";
	
	/**
	 * News manifest keys for parsing
	 */
	private static final String JSON_KEY_NEWS = "news"; 
	
	/**
	 * Account info keys for parsing
	 */
	private static final String JSON_KEY_ACCOUNTS = "accounts";
	private static final String JSON_KEY_ACCOUNT_INFO = "accountInfo";
	private static final String JSON_KEY_ACCOUNT_DETAIL_INFO = "accountDetailInfos";
	
	/**
	 * Transaction keys for parsing
	 */
	private static final String JSON_KEY_TRANSACTIONS = "transactions";
	private static final String JSON_KEY_HAS_MORE_TRANS = "hasMoreTransactions";
	private static final String JSON_KEY_MORE_TRANS_LBL = "moreTransactionsLabel";
	
	/**
	 * Payee keys for parsing
	 */
	private static final String JSON_KEY_PAYEES = "payees";
	
	/**
	 * BPAY billers keys for parsing
	 */
	private static final String JSON_KEY_BPAY_BILLERS = "bpayBillers";
	private static final String JSON_KEY_BPAY_BILLER_INFO = "bpayBillerInfo";
	
	/**
	 * User Settings (device registration etc)
	 */
	private static final String JSON_KEY_DEVICES = "devices";
	
	/**
	 * Transfer & Transaction Response
	 */
	private static final String JSON_KEY_PAYMENTS = "payments";
	private static final String JSON_KEY_RECEIPT_ID = "receiptId";
	private static final String JSON_KEY_TRANSACTION_RESPONSE = "transactionResponse";
	
	/**
	 * Challenge response
	 */
	public static final String JSON_KEY_CHALLENGE = "challenge";
	
	/**
	 * Schedule payment & frequencies
	 */
	private static final String JSON_KEY_PAYMENT_ID = "paymentId";
	private static final String JSON_KEY_SCHEDULED_PAYMENT_FREQ = "frequencies";
	
	//Members
	private static final String JSON_KEY_MEMBERS = "members";
	
	//Cards
	private static final String JSON_KEY_CARDS = "cards";
	private static final String JSON_KEY_CARD = "card";
	
	//New Payments
	private static final String JSON_KEY_AVAILABLE_PAYIDS = "availablePayIds";
	private static final String JSON_KEY_NON_NATIVE_WEBVIEW = "webViews";
	private final static String JSON_KEY_ADDRESS = "address";
	private static final String JSON_KEY_ALIAS_INFO_NPP = "aliasInfo";
	private static final String JSON_KEY_BSB_INFO_NPP = "bsbInfo";
	private static final String JSON_KEY_LAST_PAYMENT_DATE_INFO = "lastPaymentDateInfo";

	// User settings
	private static final String JSON_KEY_USER_SETTINGS = "userSettings";

	//PayIDs
	private static final String JSON_KEY_PAYIDS = "payids";
	/**
	 * The server sends the more-transactions flag as a number, and this is the one value treated
	 * as true.
	 */
	private static final int HAS_MORE_TRANSACTIONS = 1;

	/**
	 * This method parses the manifest json file containing the paths to the json files on the server.
	 * The manifest.json format is as follows:
	 * "status":true,
	 * "data"{
	 * 		"bancweb.json":{
	 * 			"hash":"xxxxxxxxxxxxx",
	 * 			"lastUpdate":1234567
	 * 	  	}
	 * }
	 * For each required json element found in the data field the name and url are stored
	 * in the manifest.
	 * @param sourceRootHost the root the item urls are built on
	 * @param jsonObj contains a json encoded manifest object returned from the server
	 * @return Manifest object containing the json data definitions, or null on failure
	 */
	public static Manifest parseManifest(String sourceRootHost, JSONObject jsonObj){
		Manifest manifest = null;
		
		try {
			manifest = new Manifest();
			Manifest.ManifestItem jsonMF = null;
			
			// Manifest files carry a boolean status, unlike service responses, which carry a
			// numeric one such as 2000.
			manifest.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			
			JSONObject jsonData = jsonObj.getJSONObject(JSON_KEY_DATA);
			Iterator<String> jsonDataItor = jsonData.keys();
			
			while (jsonDataItor.hasNext()){
			    String item = jsonDataItor.next();
			    // Every item not excluded by isManifestItemRequired is kept, including names this
			    // class does not know.
			    if (isManifestItemRequired(item)){
			    	Gson gson = new Gson();
			    	jsonMF = gson.fromJson(jsonData.getJSONObject(item).toString(), Manifest.ManifestItem.class);
			    	jsonMF.setName(item);
			    	// The URL is the root plus the item name: root "content" and item "news.json"
			    	// give "content/news.json". No slash is trimmed, so a root ending in "/"
			    	// yields a double slash.
			    	jsonMF.setUrl(sourceRootHost + "/" + item);
			    	manifest.addManifestItem(jsonMF);
			    }
			}
			
		} catch (JSONException e){
       		// Only JSONException reaches this handler; a Gson parse error in an item propagates to
       		// the caller.
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse manifest file [" + e + "]");
       		manifest = null;
		}
		
		return manifest;
	}
	
	/**
	 * This method parses the Campaigns manifest json file.
	 * @param jsonObj contains a json encoded manifest object returned from the server
	 * @return CampaignManifestItem parsed from the data field
	 */
	public static CampaignManifestItem parseCampaignManifest(JSONObject jsonObj){
		CampaignManifestItem forms = null;
		
		try {
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(CampaignManifestItem.CampaignList.class, new CampaignListDeserializer());
   		 	Gson gson = gsonBuilder.create();
   		 	
   		 	forms = gson.fromJson(jsonObj.getJSONObject(JSON_KEY_DATA).toString(), CampaignManifestItem.class);
   		 	// If status is missing, the parsed object is still returned, but runClean has not run
   		 	// and its status is unset. A missing data key returns null.
   		 	forms.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
   		 	forms.runClean();
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse Campaign manifest item [" + e + "]");
		}
		
		return forms;
	}
	/**
	 * This method parses the frequencies json object returned from the service
	 * The frequencies.json format is as follows:
	 * "status": 2000,
	 *	"receiptId": 20259,
	 *	"frequencies": [{
	 *		"name": "MONTHLY",
	 *		"displayStatement": "Monthly"
	 *	}]
	 * @param jsonObj contains the object returned from the service
	 * @return list of frequencies
	 * @throws JSONException
	 */
	public static List<Frequency> parseFrequencies(JSONObject jsonObj) throws JSONException{
		List<Frequency> frequencies = new ArrayList<Frequency>();
		
		// A missing array throws to the caller; an empty one gives an empty list.
		JSONArray jsonFrequencies = jsonObj.getJSONArray(JSON_KEY_SCHEDULED_PAYMENT_FREQ);
		
		for(int i=0; i < jsonFrequencies.length(); i++){
   		 	Gson gson = new Gson();
   		 	frequencies.add(gson.fromJson(jsonFrequencies.getJSONObject(i).toString(), Frequency.class));
		}
		return frequencies;
	}
	
	/**
	 * This method parses the new session json string returned from the service
	 * @param jsonString contains the session json
	 * @return NewSession object
	 */
	public static NewSession parseNewSession(String jsonString) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Takes a raw string rather than a JSONObject; Calendar fields are read as ISO dates.
		gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
		Gson gson = gsonBuilder.create();
		return gson.fromJson(jsonString,NewSession.class);
	}

	 
	/**
	 * This method parses the available Methods json object returned from the service
	 * The availableMethods.json format is as follows:
	 * "status": 2000,
 	 * "receiptId": 20371,
     * "authMethods": [
     *		{
     *		"authMethodId": 1,
     *	"	description": "ValidationId"
	 *		}
	 *	],
	 *	"regMethods": [
	 *		{"regMethodId": 1,
	 *	"	description": "Via Savings Account"
	 * 		}
	 *	]                   
	 * @param jsonObj contains the object returned from the service
	 * @return AvailableMethods object
	 */
	public static AvailableMethods parseAvailableMethods(JSONObject jsonObj){
		Gson gson = new Gson();
		
		AvailableMethods availableMethods = gson.fromJson(jsonObj.toString(), AvailableMethods.class);
		
		return availableMethods;
	}
	
	/**
	 * This method parses the registered device json object returned from the service
	 * The registered-devices.json format is as follows:
	 * "status": 2000,
	 *	"receiptId": 20259,
	 *	"devices": [{
	 *		"alias": "STRING",
	 *		"deviceId": 1257
	 *	}]
	 * @param jsonObj contains the object returned from the service
	 * @return list of registered devices
	 * @throws JSONException
	 */
	public static List<RegisteredDevice> parseRegisteredDevices(JSONObject jsonObj) throws JSONException{
		List<RegisteredDevice> devices = new ArrayList<RegisteredDevice>();
		
		// A missing devices array throws to the caller; an empty one gives an empty list.
		JSONArray jsonDevices = jsonObj.getJSONArray(JSON_KEY_DEVICES);
		
		for(int i=0; i < jsonDevices.length(); i++){
   		 	Gson gson = new Gson();
   		 	devices.add(gson.fromJson(jsonDevices.getJSONObject(i).toString(), RegisteredDevice.class));
		}
		return devices;
	}
	
	/**
	 * This method parses the edit account name response, which may carry a devices array
	 * in the same format as the registered devices response.
	 * @param jsonObj contains the object returned from the service
	 * @return true once the response has been parsed
	 * @throws JSONException
	 */
	public static boolean parseEditAccountName(JSONObject jsonObj) throws JSONException{
		List<RegisteredDevice> devices = new ArrayList<RegisteredDevice>();
		boolean isEditSuccessful =true;
		
		JSONArray jsonDevices = jsonObj.optJSONArray(JSON_KEY_DEVICES);
		
		for(int i=0; jsonDevices != null && i < jsonDevices.length(); i++){
   		 	Gson gson = new Gson();
   		 	devices.add(gson.fromJson(jsonDevices.getJSONObject(i).toString(), RegisteredDevice.class));
		}
		return isEditSuccessful;
	}
	
	/**
	 * This method parses the removed registered device json object returned from the service
	 * The removeRegisteredDevice.json format is as follows:
	 * "receiptId": 20220,
	 * "status": 2000
	 * @param jsonObj contains the object returned from the service
	 * @return RemovedRegisteredDevice object
	 * @throws JSONException
	 */
	public static RemovedRegisteredDevice parseRemovedRegisteredDevice(JSONObject jsonObj) throws JSONException{
		
		Gson gson = new Gson();
		RemovedRegisteredDevice removedDevice = gson.fromJson(jsonObj.toString(), RemovedRegisteredDevice.class);
		
		return removedDevice;
	}
	
	
	/**
	 * This method parses the Transaction Types json object returned from the service
	 * The transactionTypes.json format is as follows:
	     * "status": 2000,
    	 * "receiptId": 20371,
    	 * "transferTypes": [
     	 *    "DOMESTIC_PAYEE_PAY",
     	 *    "BANC_MEMBER_PAY",
     	 *   "BPAY_PAYMENT"
         * ]                                                                             
	 * @param jsonObj contains the object returned from the service
	 * @return TransactionType object
	 */
	public static TransactionType parseTransactionTypes(JSONObject jsonObj){
		Gson gson = new Gson();
		
		TransactionType transactionTypes = gson.fromJson(jsonObj.toString(), TransactionType.class);
		
		return transactionTypes;
	}
	/**
	 * Parses the address array found under the "address" key of the response.
	 * 
	 * @param jsonObj contains the json response
	 * @return list of addresses
	 * @throws JSONException
	 */
	public static List<Address> parseAddresses(JSONObject jsonObj) throws JSONException{
		Type listType = new TypeToken<List<Address>>(){}.getType();
		Gson gson = new Gson(); 
    	return (List<Address>) gson.fromJson(jsonObj.get(JSON_KEY_ADDRESS).toString(), listType);
	}
	

	/**
	 * This method parses the account summary json encoded response.
	 * The response contains an array of accounts.
	 * @param response the json encoded response returned from the server
	 * @return List of BankAccount objects 
	 */
	public static List<BankAccount> parseAccountSummary(JSONObject response) {
		List <BankAccount> bankAccounts = new ArrayList<BankAccount>();
		
		try {
        	 JSONArray jsonAccounts = response.getJSONArray(JSON_KEY_ACCOUNTS);
        	 
    		 // An account that fails to parse stops the loop, and accounts already parsed are
    		 // returned. A missing accounts array gives an empty list, never null.
    		 for(int acctNo=0; acctNo < jsonAccounts.length(); acctNo++){
    			 JSONObject jsonAccount = jsonAccounts.getJSONObject(acctNo);
    			 
     			 GsonBuilder gsonBuilder = new GsonBuilder();
     			 gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
    		     Gson gson = gsonBuilder.create();
    		     BankAccount bankAccount = gson.fromJson(jsonAccount.toString(), BankAccount.class);
    		     bankAccounts.add(bankAccount);
        	 }
        	 
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse the account summary [" + e.getMessage() + "]", e);
		}
		
		return bankAccounts;
	}
	
	/**
	 * This method parses the transaction options response and groups the options
	 * by account number.
	 * @param response the json encoded response returned from the server
	 * @return map of account number to its transaction options
	 * @throws JSONException
	 */
	public static Map<String, List<TransactionOptions>> parseTransactionOptions(JSONObject response) throws JSONException{
		Map<String, List<TransactionOptions>> filters = new HashMap<String, List<TransactionOptions>>();
		
		 // A missing "transactionOptions" array throws to the caller; an empty one gives an empty
		 // map.
		 JSONArray jsonFilterOptions = response.getJSONArray("transactionOptions");
		 for(int filterNo=0; filterNo < jsonFilterOptions.length(); filterNo++){
			 JSONObject jsonfilter = jsonFilterOptions.getJSONObject(filterNo);
 			 Gson gson = new Gson();
		     TransactionOptions filter = gson.fromJson(jsonfilter.toString(), TransactionOptions.class);
		     
		     // Groups options by account number and keeps response order within each account. The
		     // HashMap keeps no order between accounts, and a null account number forms its own
		     // group under a null key.
		     if(!filters.containsKey(filter.getAccountNumber())){
		    	 filters.put(filter.getAccountNumber(), new ArrayList<TransactionOptions>());
		     }
		     filters.get(filter.getAccountNumber()).add(filter);
		 }
    	 
		return filters;
	}
	
	/**
	 * Parses the account details response into a single account info object 
	 * for the account that was requested.
	 * @param response contains the account detailed info
	 * @return AccountInfo object with the detail list attached, or null on failure
	 */
	public static AccountInfo parseAccountDetails(JSONObject response){
		
		AccountInfo ainfo;
		try {
			Gson gson = new Gson();
			ainfo = gson.fromJson(response.getJSONObject(JSON_KEY_ACCOUNT_INFO).toString(), AccountInfo.class);

			// If either accountInfo or accountDetailInfos is missing the result is null. An empty
			// details array attaches an empty list.
			JSONArray jsonDetailsArr = response.getJSONArray(JSON_KEY_ACCOUNT_DETAIL_INFO);
			List<AccountDetail> detailList = new ArrayList<AccountDetail>();

			for( int i=0; i < jsonDetailsArr.length(); i++ ){
				JSONObject jsonDetail = jsonDetailsArr.getJSONObject(i);
				detailList.add(gson.fromJson(jsonDetail.toString(), AccountDetail.class));
			}
			
			ainfo.setDetails(detailList);
		} catch (JSONException e) {
			Log.d(APIParser.class.getSimpleName(), "Failed to parse the account details [" + e + "]");
			ainfo = null;
		}
		
		return ainfo;
	}
	
	
	/**
	 * This method parses account transactions that is encoded in json. The returned json 
	 * response contains an array of transaction objects, a flag indicating whether more
	 * transactions can be retrieved and the related label. When enabled, transactions with
	 * the same id and date are only added once.
	 * @param response contains json encoded account transaction history
	 * @return TransactionsContainer object with all transaction data attached
	 */
	public static TransactionsContainer parseAccountTransactions(JSONObject response){
		TransactionsContainer trans = new TransactionsContainer();
		List<BankTransaction> jsonTrans = new ArrayList<BankTransaction>();
		// The list is attached before it is filled. On a JSONException the container still carries
		// every transaction parsed so far, and this method never returns null.
		trans.setTransactionsList(jsonTrans);
		//Cater for Duplication
		Map<String,String> transIds = new HashMap<String,String>();   
		
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
			 
			JSONArray jsonTransactions = response.getJSONArray(JSON_KEY_TRANSACTIONS);
			 for( int i=0; i < jsonTransactions.length(); i++){
				 JSONObject jsonTransaction = jsonTransactions.getJSONObject(i);
				 Gson gson = gsonBuilder.create();
				 BankTransaction bt = gson.fromJson(new String(jsonTransaction.toString()), BankTransaction.class);
				 
				 // Deduplication applies only to transactions that have an id, and only while
				 // feature.removeDuplicateTransactions is on (true is passed as its default).
				 // Transactions without an id are always kept.
				 if(bt.getTransactionId() != null && ConfigMgr.getBooleanProperty("feature.removeDuplicateTransactions", true)){
					 // The key joins the id with the day only. Id "T100" on 16 March 2015 gives
					 // "T1002015-03-16". The same id on another day is kept, and repeats on the
					 // same day are dropped whatever their time or amount.
					 String uniqueTransStr = bt.getTransactionId() + DateUtils.formatDate(bt.getDate(), "yyyy-MM-dd");
					 //Skip transactions already added
					 if(!transIds.containsKey(uniqueTransStr)){
						 transIds.put(uniqueTransStr, uniqueTransStr);
						 jsonTrans.add(bt);
					 }
				 }else{
					 jsonTrans.add(bt);
				 }
			}
			// Only the value 1 means more pages; 0 or any other number reads as false. A missing
			// flag or label throws after the list is complete, which leaves the flag and label
			// unset.
			trans.setHasMoreTransactions(response.getInt(JSON_KEY_HAS_MORE_TRANS) == HAS_MORE_TRANSACTIONS);
			trans.setMoreTransactionsLabel( response.getString(JSON_KEY_MORE_TRANS_LBL) );
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse Transactions [" + e + "]");
		}
		
		return trans;
	}
	
	
	/**
	 * This method parses the add payee response
	 * 
	 * @param jsonObj contains the object returned from the service
	 * @return AddPayee object with either the challenge or the created member, or null on failure
	 */
	public static AddPayee parseAddPayee(JSONObject jsonObj) {
		
		AddPayee addPayee;
		try {
			addPayee = new AddPayee();
			
			if( jsonObj.has(JSON_KEY_CHALLENGE) ){
				Challenge challenge = new Gson().fromJson(jsonObj.getJSONObject(JSON_KEY_CHALLENGE).toString(), Challenge.class);
				addPayee.setChallenge(challenge);
			}else{
				// parsePayees returns an empty list rather than throwing when "payees" is missing,
				// so the response must carry at least one payee. get(0) on an empty list throws
				// IndexOutOfBoundsException, which is not caught here.
				List<Member> payees = parsePayees(jsonObj);
				//We just need the first member that were created.
				addPayee.setMember(payees.get(0));	
			}
			
			addPayee.setStatus(jsonObj.getInt(JSON_KEY_STATUS));
			
		} catch (JSONException e) {
			Log.e(APIParser.class.getSimpleName(), "Failed to get status and receipt id for a transfer while parsing the response. [" + e + "]");
			addPayee = null;
		}
		
		return addPayee;
	}
	
	/**
	 * This method parses the BPay biller code info response
	 * 
	 * @param jsonObj contains the object returned from the service
	 * @return BPayBiller object with the status set, or null on failure
	 */
	public static BPayBiller parseBillerCodeInfo(JSONObject jsonObj) {
		BPayBiller bPayBiller;
		try {
			int status = jsonObj.getInt(JSON_KEY_STATUS);
			// Only status 2000 reads "bpayBillerInfo". Any other status returns an empty biller
			// carrying just that status, so callers must check the status before reading fields.
			if(status == 2000){
				bPayBiller = new Gson().fromJson(jsonObj.getJSONObject(JSON_KEY_BPAY_BILLER_INFO).toString(), BPayBiller.class);
			}else{
				bPayBiller = new BPayBiller();
			}
			bPayBiller.setStatus(status);
		} catch (JSONException e) {
			Log.e(APIParser.class.getSimpleName(), "Failed to get parse biller info  [" + e + "]");
			bPayBiller = null;
		}
		
		return bPayBiller;
	}
	
	/**
	 * This method parses the add BPay Biller response
	 * 
	 * @param jsonObj contains the object returned from the service
	 * @return BPayBiller object with either the challenge or the created biller, or null on failure
	 */
	public static BPayBiller parseAddBiller(JSONObject jsonObj) {
		BPayBiller bPayBiller;
		try {
			bPayBiller = new BPayBiller();
			
			// A challenge takes precedence. When one is present the biller fields are not read,
			// and the result carries only the challenge and the status.
			if( jsonObj.has(JSON_KEY_CHALLENGE) ){
				Challenge challenge = new Gson().fromJson(jsonObj.getJSONObject(JSON_KEY_CHALLENGE).toString(), Challenge.class);
				bPayBiller.setChallenge(challenge);
			}else{
				
				//Throws if the billers array is missing
				jsonObj.getJSONArray(JSON_KEY_BPAY_BILLERS);
				// On a missing array parseBpayBillers logs and returns an empty list. The bare
				// getJSONArray call above runs first to turn that case into a JSONException and a
				// null result. An empty array still reaches get(0) and throws
				// IndexOutOfBoundsException, which the catch below does not handle.
				bPayBiller = parseBpayBillers(jsonObj).get(0);

			}
			
			// Status is read last, so a response without it yields null even when the challenge or
			// biller parsed.
			bPayBiller.setStatus(jsonObj.getInt(JSON_KEY_STATUS));
			
		} catch (JSONException e) {
			Log.e(APIParser.class.getSimpleName(), "Failed to get status and receipt id for a transfer while parsing the response. [" + e + "]");
			bPayBiller = null;
		}
		
		return bPayBiller;
	}


	private static BPayBiller getSingleBiller(JSONArray jsonBillers)
			throws JSONException {
		List<BPayBiller> bPayBillers = new ArrayList<BPayBiller>();
	
		for(int i=0; i < jsonBillers.length(); i++){
			String bpayBiller = jsonBillers.getString(i);
		 	bPayBillers.add(new Gson().fromJson(bpayBiller, BPayBiller.class));
		}
		return bPayBillers.get(0);
	}
	
	/**
	 * This method parses the pay id response
	 * The JSONObject format is as follows:
	 * {
	 * 
     * "status": 2000,
     * "receiptId": 22001
     * 
     * }
	 * @param jsonObj contains the object returned from the service
	 * @return PayIDAddUpdateResponse the response received 
	 */
	public static PayIDAddUpdateResponse parseAddPayID(JSONObject jsonObj){
		PayIDAddUpdateResponse payIDAddUpdateResponse = null;
		try {
			// Catches every exception, including Gson's, and returns null.
			payIDAddUpdateResponse = new Gson().fromJson(jsonObj.toString(), PayIDAddUpdateResponse.class);
		} catch (Exception e) {
			Log.e(APIParser.class.getSimpleName(), "Failed parsing the add/update PayID response. [" + e + "]",e);
		}
		
		return payIDAddUpdateResponse;
	}
	
	/**
	 * This method parses the scheduled transfer (timed response)
	 * The JSONObject format is as follows:
	 * {
	 * "payments": {
	 *		"paymentId": 0,
	 *		"fromAccountNumber": "STRING",
	 *		"toAccountNumber": "STRING",
	 *		"amount": 0.00,
	 *		"thereafter": {},
	 *		"paymentReferenceNo": "STRING",
	 *		"intraDate": "2015-03-16T01:22:51+1000",
	 *		"frequency": "MONTHLY"
	 *	},
     * "status": 2000,
     * "receiptId": 22001
     * }
	 * @param jsonObj contains the object returned from the service
	 * @return ScheduledPaymentResponse object, or null on failure
	 */
	public static ScheduledPaymentResponse parseScheduledTransfer(JSONObject jsonObj){
		ScheduledPaymentResponse scheduledPaymentResponse;
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
			Gson gson = gsonBuilder.create();
		
			// Here "payments" is a single object, while parseScheduledPayments reads the same key
			// as an array.
			scheduledPaymentResponse =gson.fromJson(jsonObj.getJSONObject(JSON_KEY_PAYMENTS).toString(), ScheduledPaymentResponse.class);
			
			// Both status and receiptId are required; if either is missing the result is null.
			scheduledPaymentResponse.setStatus(jsonObj.getInt(JSON_KEY_STATUS));
			scheduledPaymentResponse.setReceiptId(jsonObj.getString(JSON_KEY_RECEIPT_ID));
		} catch (JSONException e) {
			Log.e(APIParser.class.getSimpleName(), "Failed to get status and receipt id for a schedule transfer while parsing the response. [" + e + "]");
			scheduledPaymentResponse = null;
		}
		
		return scheduledPaymentResponse;
	}
	
	/**
	 * This method parses the transfer response
	 * The JSONObject format is as follows:
	 * {
     * "status": 2000,
     * "receiptId": 22001,
     * "challenge": {
        *	"challengeType": "PAYMENT_CHALLENGE",
        *	"challengeData": {
		*		"challengeId": 86403,
		*		"dataValidationRequired": "false"
        *	}
     *	} 
	 * @param jsonObj contains the object returned from the service
	 * @return TransferResponse object containing possible challenge
	 */
	public static TransferResponse parseTransfer(JSONObject jsonObj){

		TransferResponse transferResp;
		try {
			// Three response shapes are checked in this order: a challenge, then a scheduled
			// payment under "payments", then an immediate transfer under "transactionResponse". A
			// response carrying both a challenge and payments is treated as a challenge.
			if( jsonObj.has(JSON_KEY_CHALLENGE) ){
				Challenge challenge = parseChallenge(jsonObj.getJSONObject(JSON_KEY_CHALLENGE));
				
				transferResp = new TransferResponse();
				
				transferResp.setChallenge(challenge);
				
				transferResp.setReceiptId(jsonObj.getString(JSON_KEY_RECEIPT_ID));
			} else if( jsonObj.has( JSON_KEY_PAYMENTS ) ) {
				ScheduledPaymentResponse scheduledResponse = parseScheduledTransfer( jsonObj );
				transferResp = new TransferResponse();
				transferResp.setScheduledPaymentResponse( scheduledResponse );
				// For scheduled transfers the receipt id field carries the payment id, not the
				// top-level receiptId.
				transferResp.setReceiptId( scheduledResponse.getPaymentId() );	
			} else {
				transferResp = new Gson().fromJson(jsonObj.getJSONObject(JSON_KEY_TRANSACTION_RESPONSE).toString(), TransferResponse.class);
				transferResp.setReceiptId(jsonObj.getString(JSON_KEY_RECEIPT_ID));
			}
			
			// Read after every branch, so a missing status discards the parsed body and returns
			// null.
			transferResp.setStatus(jsonObj.getInt(JSON_KEY_STATUS));
			
		} catch (JSONException e) {
			Log.e(APIParser.class.getSimpleName(), "Failed to get status and receipt id for a transfer while parsing the response. [" + e + "]");
			transferResp = null;
		}
		
		return transferResp;
	}
		 
	
	/**
	 * Parse the JSONObject and retrieve information about the Challenge it represents.
	 * @param jsonObj
	 * Refer to the Challenge POJO.
	 * @return Challenge object
	 */
	public static Challenge parseChallenge(JSONObject jsonObj) {
		 return new Gson().fromJson(jsonObj.toString(), Challenge.class);
	}
	
	/**
	 * This method parses the payees response payees.json
	 * 	{
			 * "payees": [
		     *  {
		     *		"payeeName": "STRING",
				 *	"accountNumber": "STRING",
				 *	"payeeId": 0,
				 *	"validated": 0
		     *  }
			 * ]
		    
	 * @param jsonObj contains the object returned from the service
	 * @return List of Member objects
	 */
	public static List<Member> parsePayees(JSONObject jsonObj){
		List<Member> payees = new ArrayList<Member>();
		
		try {
			// A missing key is logged at debug level and an empty list is returned, never null.
			payees = getPayees(jsonObj.getJSONArray(JSON_KEY_PAYEES));
		} catch (JSONException e) {
			Log.d(APIParser.class.getSimpleName(), "Failed to get members while parsing the response. [" + e + "]");
		}
		
		return payees;
	}
	
	public static List<NonNativeWebView> parseNonNativeWebViews(JSONObject jsonObj){
		List<NonNativeWebView> webViews = new ArrayList<NonNativeWebView>();
		
		try {
			JSONArray jsonWebViews = jsonObj.getJSONArray(JSON_KEY_NON_NATIVE_WEBVIEW);
			
			
			for(int i=0; i < jsonWebViews.length(); i++){
	   		 	// An element that is not an object stops the loop, and earlier web views are kept.
	   		 	webViews.add(parseNonNativeWebView(jsonWebViews.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.d(APIParser.class.getSimpleName(), "Failed to get NonNativeWebView while parsing the response. [" + e + "]");
		}
		
		return webViews;
	}
	
	public static NonNativeWebView parseNonNativeWebView(JSONObject jsonObj){
		Gson gson = new Gson();
    	NonNativeWebView nonNativeWebView = gson.fromJson(jsonObj.toString(), NonNativeWebView.class);
		return nonNativeWebView;
	}
	
	/**
	 * This method parses the get Members response 
	 * 	{
			 * "members": [
		     *  {
		     * 		"memberName": "string",
		     * 		"accountNumber": "string",
		     * 		"memberId": 0
			 * }
			 * ]
		    
	 * @param jsonObj contains the object returned from the service
	 * @return List of Member objects
	 */
	public static List<Member> parseMembers(JSONObject jsonObj){
		List<Member> payees = new ArrayList<Member>();
		
		try {
			// Members use the same Member mapping and element handling as payees.
			payees = getPayees(jsonObj.getJSONArray(JSON_KEY_MEMBERS));
			
		} catch (JSONException e) {
			Log.d(APIParser.class.getSimpleName(), "Failed to get members while parsing the response. [" + e + "]");
		}
		
		
		return payees;
		
		
	}
	/**
	 * Get a list of BPay Billers
     * 		"bpayBillers": [
	 *			  		"{
 	 *                  \"billerName\":\"STRING\",
 	 *                  \"billerCode\":\"STRING\",
 	 *                  \"billerRef\":\"STRING\",
 	 *                  \"billerAlias\":\"STRING\",
 	 *                  \"verify13CheckDigitResult\":true,
 	 *                  \"verify16CheckDigitResult\":true
			 *			 }
 	 *
	 *			]
		    
	 * @param jsonObj contains the object returned from the service
	 * @return List of BPayBiller objects
	 */
	public static List<BPayBiller> parseBpayBillers(JSONObject jsonObj){
		List<BPayBiller> payees = new ArrayList<BPayBiller>();
		
		try {
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
			// Each biller element is read with getString, matching the documented format in which
			// every biller is a JSON-encoded string. A missing array gives an empty list.
			JSONArray jsonBillers = jsonObj.getJSONArray(JSON_KEY_BPAY_BILLERS);
			Gson gson = gsonBuilder.create();
			
			for(int i=0; i < jsonBillers.length(); i++){
			 	payees.add(gson.fromJson(jsonBillers.getString(i), BPayBiller.class));
			}
			
		} catch (JSONException e) {
			Log.d(APIParser.class.getSimpleName(), "Failed to get members while parsing the response. [" + e + "]");
		}
		
		return payees;
	}
	/**
	 * This method parses the content manifest json file containing 
	 * the paths to the json files on the server.
	 * @param jsonObj
	 * @return the parsed ContentManifestItem, or null on failure
	 */
	public static ContentManifestItem parseContentManifest(JSONObject jsonObj){
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Manifest files are read with CalendarDeserializer, while the service responses in this
		// class use ISOCalendarDeserializer.
		gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarDeserializer());
		Gson gson = gsonBuilder.create();
		ContentManifestItem contentMF;
		try {
			contentMF = new ContentManifestItem();
			contentMF.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			
			JSONObject jsonData = jsonObj.getJSONObject(JSON_KEY_DATA);
			Iterator<String> jsonDataItor = jsonData.keys();
			
			while (jsonDataItor.hasNext()){
			    String item = jsonDataItor.next();
			    // Every key in data other than "serial" must map to an array of page objects and
			    // becomes a page list named after that key. A single key holding another type
			    // fails the whole parse and returns null.
			    if (item.equals(JSON_KEY_SERIAL)){
			    	contentMF.setSerial(jsonData.getInt(item));
			    }else{
			    	//Get the list on name
			    	ContentManifestItem.PageList pageList =  new ContentManifestItem.PageList();
			    	JSONArray jsonMFs = jsonData.getJSONArray(item);
			    	for(int i=0; i < jsonMFs.length(); i++){
			   		 	pageList.addPageListItem(gson.fromJson(jsonMFs.getJSONObject(i).toString(), ContentManifestItem.PageListItem.class));
			    	}
			    	pageList.setName(item);
			    	contentMF.addPageList(pageList);
			    }
			}
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse content manifest item [" + e + "]");
       		contentMF = null;
		}
		
		return contentMF;
	}
	
	/**
	 * This method parses the product manifest json file containing 
	 * the paths to the json files on the server.
	 * @param jsonObj
	 * @return the parsed ProductManifestItem, or null on failure
	 */
	public static ProductManifestItem parseProductManifest(JSONObject jsonObj){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarDeserializer());
		gsonBuilder.create();
		
		ProductManifestItem productMF;

		try {
			productMF = gsonBuilder.create().fromJson(jsonObj.getJSONObject(JSON_KEY_DATA).toString(), ProductManifestItem.class);
			// Unlike the forms parsers, a missing status here discards the parsed data and returns
			// null.
			productMF.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse product manifest item [" + e + "]");
       		productMF = null;
		}
		
		return productMF;
	}
	
	/**
	 * This method parses the news manifest json file containing 
	 * the paths to the json files on the server.
	 * @param jsonObj
	 * @return the parsed NewsManifestItem, or null on failure
	 */
	public static NewsManifestItem parseNewsManifest(JSONObject jsonObj){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarDeserializer());
		gsonBuilder.create();
		NewsManifestItem newsMF;
		try {
			newsMF = new NewsManifestItem();
			newsMF.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			// "news" holds an array of arrays. Only the first inner array is read, and later ones
			// are ignored. An empty outer array or empty first inner array gives a manifest with
			// no items rather than null. A first slot that is not an array throws, and the result
			// is null.
			JSONArray jsonNewsArr = jsonObj.getJSONObject(JSON_KEY_DATA).getJSONArray(JSON_KEY_NEWS);
			//Validate that the first array slot has data
			if(jsonNewsArr.length() > 0){
				if(jsonNewsArr.getJSONArray(0).length() > 0){
					jsonNewsArr = jsonNewsArr.getJSONArray(0);
					for(int i=0; i < jsonNewsArr.length(); i++){
			    		newsMF.addNewsItems(gsonBuilder.create().fromJson(jsonNewsArr.getJSONObject(i).toString(), NewsManifestItem.NewsItem.class));
			    	}
				}
			}
	    	
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse news manifest item [" + e + "]");
       		newsMF = null;
		}
		
		return newsMF;
	}
	
	/**
	 * This method parses the Forms manifest json file.
	 * @param jsonObj contains a json encoded manifest object returned from the server
	 * @return FormsManifestItem parsed from the data field
	 */
	public static FormsManifestItem parseFormsManifest(JSONObject jsonObj){
		FormsManifestItem forms = null;
		try {
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			// The campaign list deserializer is registered here too, so any CampaignList field in
			// this data is read the same way as in campaigns.
			gsonBuilder.registerTypeAdapter(CampaignManifestItem.CampaignList.class, new CampaignListDeserializer());
   		 	Gson gson = gsonBuilder.create();
   		 	
   		 	forms = gson.fromJson(jsonObj.getJSONObject(JSON_KEY_DATA).toString(), FormsManifestItem.class);
   		 	// If status is missing, the parsed data is still returned with its status unset. A
   		 	// missing data key returns null.
   		 	forms.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse Forms manifest item [" + e + "]");
		}
		
		return forms;
	}
	
	public static CalculatorManifestItem parseCalculatorManifest(JSONObject jsonObj){
		CalculatorManifestItem forms = null;
		try {
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(CampaignManifestItem.CampaignList.class, new CampaignListDeserializer());
   		 	Gson gson = gsonBuilder.create();
   		 	
   		 	forms = gson.fromJson(jsonObj.getJSONObject(JSON_KEY_DATA).toString(), CalculatorManifestItem.class);
   		 	// Same as the forms parser: a missing status still returns the parsed data with its
   		 	// status unset.
   		 	forms.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse Forms manifest item [" + e + "]");
		}
		
		return forms;
	}

	/**
	 * This method parses the savings goal json object returned from the server
	 * The savingsGoal.json format is as follows:
	 *     "status": 2000,
     *     "receiptId": 22542,
     *     "heading": "WELLBEING 2025 WILL COST YOU LOTS",
     *     "goalAmount": "500.00",
     *@param jsonObj contains the object returned from the service
	 * @return QuickBalance object holding the parsed values
	*/
	public static QuickBalance parseSavingsGoal(JSONObject jsonObj) {
		QuickBalance quickBalance;
		Gson gson = new Gson();
		// The whole response is mapped, so the top-level status and receiptId sit alongside the
		// goal fields.
		quickBalance = gson.fromJson(jsonObj.toString(), QuickBalance.class);

		return quickBalance;
	}
	
	public static LastPayDateInfo parseLastPaymentDate(JSONObject jsonObj) throws JSONException{
		LastPayDateInfo lastPayDate;
		
		int status = jsonObj.getInt(JSON_KEY_STATUS);
		// Only status 2000 reads "lastPaymentDateInfo"; otherwise an empty object carries the
		// status.
		if(status == 2000){
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
			
			Gson gson = gsonBuilder.create();
			lastPayDate = gson.fromJson(jsonObj.getJSONObject(JSON_KEY_LAST_PAYMENT_DATE_INFO).toString(), LastPayDateInfo.class);
		}else{
			lastPayDate = new LastPayDateInfo(); 
		}
		lastPayDate.setStatus(status);

		return lastPayDate;
	}
	
	
	/**
	 * This method parses the map json file containing 
	 * the paths to the json on the server.
	 * @param jsonObj
	 * @return the parsed MapManifestItem
	 */
	public static MapManifestItem parseMapManifest(JSONObject jsonObj){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(MapManifestItem.Location.class, new MapManifestDeserializers.LocationDeserializer());
		gsonBuilder.registerTypeAdapter(MapManifestItem.Categories.class, new MapManifestDeserializers.CategoriesDeserializer());
		gsonBuilder.registerTypeAdapter(MapManifestItem.AdditionalInfo.class, new MapManifestDeserializers.AdditionalInfoDeserializer());
		
		MapManifestItem mapMF = null;

		try {
			mapMF = gsonBuilder.create().fromJson(jsonObj.getJSONObject(JSON_KEY_DATA).toString(), MapManifestItem.class);
			// If status is missing, the parsed object is still returned, but clean() has not run
			// and its status is unset. A missing data key returns null.
			mapMF.setStatus(jsonObj.getBoolean(JSON_KEY_STATUS));
			
			mapMF.clean();
			
		} catch (JSONException e){
       		Log.e(APIParser.class.getSimpleName(), "Failed to parse Forms manifest item [" + e + "]");
		}
		return mapMF;
	}
	
	/**
	 * This method parses the terms and condition json returned from the service
	 * @param jsonString contains the object returned from the service
	 * @return TermsAndConditions object containing the attached data
	 */
	public static TermsAndConditions parseTermsAndConditions(String jsonString){
		Gson gson = new Gson();
		
		TermsAndConditions termsAndConditions = gson.fromJson(jsonString, TermsAndConditions.class);
		return termsAndConditions;
	}
	
	/**
	 * This method parses the registration requirements JSON object
	 * Equates to the POJO RegRequirements
	 * @param jsonObj
	 * @return RegRequirements
	 */
	public static RegRequirements parseRegRequirements(JSONObject jsonObj){
		Gson gson = new Gson();		
		RegRequirements regRequirements = gson.fromJson(jsonObj.toString(), RegRequirements.class);
		
		return regRequirements;
	}
	
	/**
	 * A method to parse JSONObject to retrieve Registration Details
	 * {
	 * 	"status": 2000,
	 * 	"receiptId": 11111,
	 * 	"isContentFound": true,
	 * 	"content": "Lorem ipsum dolor sit amet"
	 * } 
	 * 
     * @param jsonObj the JSON object containing the registration details
     * @return the content field
     */
    public static String parseRegistrationDetails( JSONObject jsonObj ) throws JSONException {
    	// Only content is read; a missing content key throws to the caller.
    	return jsonObj.getString("content");
    }
    
    /**
	 * This method parses validation rules for new Account (Open Account)
	 * Equates to the POJO ValidationRule
	 * [ 
	 *		{
	 *			"validationRuleId": 6001,
	 *			"description": "numeric"
	 *		}, 
	 *		{
	 *			"validationRuleId": 6002,
	 *			"description": "alphanumeric"
	 *		}, 
	 *		{
	 *			"validationRuleId": 6003,
	 *			"description": "alpha"
	 *		}
	 *	]
	 * @param jsonObj
	 * @return list of ValidationRule
	 */
    public static List<ValidationRule> parseAccountValidationRules( JSONObject jsonObj ) throws JSONException {
    	
    	List<ValidationRule> accountsValidationRules = new ArrayList<ValidationRule>();
    	
    	// A missing validationRules array throws to the caller; an empty one gives an empty list.
    	JSONArray jsonAccountsValidationRules = jsonObj.getJSONArray("validationRules");
		
		for(int i=0; i < jsonAccountsValidationRules.length(); i++){
   		 	Gson gson = new Gson();
   		 	accountsValidationRules.add(gson.fromJson(jsonAccountsValidationRules.getJSONObject(i).toString(), ValidationRule.class));
		}
		return accountsValidationRules;
    }
    
    /**
     * This method parses the Configurations JSONObject
     * {
	 * 		"status": 2000,
	 * 		"receiptId": 123456,
	 * 		"configuration": {
	 * 			"maxPayees": 20,
	 * 			"maxTransactions": 20,		
	 * 		}
	 * }
     * @param jsonObj the JSON object containing the configuration
     */

    public static Configurations parseConfigurations(JSONObject jsonObj) throws JSONException{
		Configurations configuration ;


		int status = jsonObj.getInt(JSON_KEY_STATUS);
		// Only status 2000 reads "configuration"; otherwise an empty Configurations carries the
		// status.
		if(status == 2000){
			Gson gson = new Gson();
			configuration = gson.fromJson(jsonObj.getJSONObject(JSON_KEY_CONFIGURATION).toString(), Configurations.class);
		} else{
			configuration = new Configurations();
		}

		configuration.setStatus(status);

		return configuration;
	}


	public static Tags parseTags(JSONObject jsonObj) throws JSONException{
		Tags tags ;
		Gson gson = new Gson();
		tags = gson.fromJson(jsonObj.toString(), Tags.class);
		// A status other than 2000, or a null result, gives a fresh Tags without prepareData, so
		// this method never returns null.
		if (tags != null && tags.getStatus()== 2000) {
			tags.prepareData();
		} else {
			tags = new Tags();
		}

		return tags;
	}

	  /**
 	 * This method parses the get cards response, reading the array found
 	 * under the "cards" key.
 	 * @param jsonObj
 	 * @return list of BankCard
 	 */

 	public static List<BankCard> parseGetCards(JSONObject jsonObj) throws JSONException{
 		Type listType = new TypeToken<List<BankCard>>(){}.getType();
       	Gson gson = new Gson(); 
       	return (List<BankCard>) gson.fromJson(jsonObj.get(JSON_KEY_CARDS).toString(), listType);
 	}

 	/**
 	 * This method parses a single card object.
 	 * @param jsonObj
 	 * @return BankCard
 	 */

 	public static BankCard parseCard(JSONObject jsonObj) throws JSONException{
 		Gson gson = new Gson();
       	return gson.fromJson(jsonObj.toString(), BankCard.class);
 	}
 
 	  /**
     * This method is to parse SMS OTP Service Response
     * @param jsonObj
     * @return SmsOtp 
     */
    public static SmsOtp parseSmsOtp( JSONObject jsonObj ) {
    	
      	
		Gson gson = new Gson();
		return gson.fromJson(jsonObj.toString(), SmsOtp.class);
		
    }

	public static List<ScheduledPayment> parseScheduledPayments(JSONObject rs) throws JSONException {
		List<ScheduledPayment> scheduledPayments = new ArrayList<ScheduledPayment>();

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
		Gson gson = gsonBuilder.create();

		JSONArray payments = rs.getJSONArray("payments");

		for (int i = 0; i < payments.length(); i++) {
			JSONObject payment = payments.getJSONObject(i);
			ScheduledPayment scheduledPayment = gson.fromJson(payment.toString(), ScheduledPayment.class);
			// Each payment object is mapped twice, so the last-payment-date fields are expected
			// flat in the same object rather than nested.
			scheduledPayment.setLastPayDateInfo(gson.fromJson(payment.toString(), LastPayDateInfo.class));
			scheduledPayments.add(scheduledPayment);
		}

		return scheduledPayments;
	}

	public static List<PayID> parsePayIDS(JSONObject rs) throws JSONException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// A missing payids array throws to the caller. Elements are read with getString and
		// decoded one by one.
		JSONArray jsonPayIDs = rs.getJSONArray(JSON_KEY_PAYIDS);
		List<PayID> payIDList = new ArrayList<PayID>();

		Gson gson;
		for (int i = 0; i < jsonPayIDs.length(); i++) {

			String payID = jsonPayIDs.getString(i);
			gson = gsonBuilder.create();
			payIDList.add(gson.fromJson(payID, PayID.class));
		}
		return payIDList;
	}

	public static PayIDContactsResponse parsePayIDContactsResponse(JSONObject rs) throws JSONException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		// The body comes from availablePayIds and the status from the top level; if either is
		// missing the call throws to the caller.
		PayIDContactsResponse payIDContactsResponse = gson.fromJson(rs.getJSONObject(JSON_KEY_AVAILABLE_PAYIDS).toString(), PayIDContactsResponse.class);
		payIDContactsResponse.setStatus(rs.getInt(JSON_KEY_STATUS));
		return payIDContactsResponse;
	}

	public static AliasInfo parseAliasInfoNPP(JSONObject response) throws JSONException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		AliasInfo aliasInfo = gson.fromJson(response.getJSONObject(JSON_KEY_ALIAS_INFO_NPP).toString(), AliasInfo.class);
		aliasInfo.setStatus(response.getInt(JSON_KEY_STATUS));
		return aliasInfo;
	}

	public static BSBInfo parseBSBDetails(JSONObject response) throws JSONException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		BSBInfo bsbInfo = gson.fromJson(response.getJSONObject(JSON_KEY_BSB_INFO_NPP).toString(), BSBInfo.class);
		bsbInfo.setStatus(response.getInt(JSON_KEY_STATUS));
		return bsbInfo;
	}

	public static UserSettings parseUserSettings(JSONObject response) throws JSONException{
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		UserSettings userSettings = gson.fromJson(response.getJSONObject(JSON_KEY_USER_SETTINGS).toString(), UserSettings.class);
		return userSettings;
	}
	
	
	/**
	 * Get the array of payees.
	 * @param jsonPayees
	 * @return list of members.
	 * @throws JSONException
	 */
	private static List<Member> getPayees(JSONArray jsonPayees) throws JSONException {
		List<Member> payees = new ArrayList<Member>();
		
		for(int i=0; i < jsonPayees.length(); i++){
			// Elements are read with getString and decoded one by one, as for billers.
			String payee = jsonPayees.getString(i);
		 	payees.add(new Gson().fromJson(payee, Member.class));
		}
		return payees;
	}
	
	/**
	 * Checks whether a manifest item should be kept.
	 * @param item the manifest item name
	 * @return false for the bancweb, video and head office items, true otherwise
	 */
	private static boolean isManifestItemRequired(String item) {
		boolean ret = true;
		// The match is exact and case-sensitive, and every other name counts as required.
		if ( JSON_KEY_BANC_WEB.equals(item) || JSON_KEY_VIDEO.equals(item) || JSON_KEY_HEAD_OFFICE.equals(item) ) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * This method parses a HTTPRequest response object and returns cache header information
	 * within a cache object
	 * @param NetworkResponse response to be parsed for cache info
	 * @return Cache returns a parsed cache 
	 */
	static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        // Builds a Volley cache entry from fixed lifetimes and does not use the response's cache
        // headers; only Date and ETag are read. With now = 1,000,000 ms, softTtl is 1,180,000 and
        // ttl is 87,400,000. The entry counts as fresh for three minutes. For the rest of the 24
        // hours Volley may serve it while refreshing it, and after that it has expired.
        long now = System.currentTimeMillis();
        long serverDate = 0;
        String serverEtag = null;
        
        Map<String, String> responseHeaders = response.headers;

        String headerValue;
        headerValue = responseHeaders.get("Date");
        // A missing Date header leaves serverDate at 0.
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        // May be null. A stored ETag lets a later request for the same entry be sent
        // conditionally.
        serverEtag = responseHeaders.get("ETag");

        final long cacheExpired = 180000L;//3 min
        // 24 * 60 * 60 * 1000 is 86,400,000 and is computed in int arithmetic. It fits, but the
        // same product overflows from 25 days (2,160,000,000) upward, so a longer lifetime needs
        // long arithmetic.
        final long cacheHit = 24 * 60 * 60 * 1000;//24hrs

        long softExpire = now + cacheExpired;
        long ttl = now + cacheHit;

        Cache.Entry entry = new Cache.Entry();
        // Holds the raw body bytes. The headers are kept whole, including any Cache-Control that
        // the lifetimes above disregard.
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = responseHeaders;

        return entry;
	}
}
