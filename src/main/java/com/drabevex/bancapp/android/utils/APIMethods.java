/*
 * Holds the relative paths of the REST endpoints as string constants. Paths with placeholders are
 * patterns for String.format: %s accepts any argument through its string form, while %d needs an
 * integer type. Several constants hold identical strings, so a path alone does not show which
 * named operation made a request.
 */
package com.drabevex.bancapp.android.utils;

@SuppressWarnings("UnusedDeclaration")
public class APIMethods {
	
	/**
	 * ADD_BILLER and BPAY_BILLERS are the same string.
	 */
	public static final String ADD_BILLER = "/bpay-biller/";
	public static final String BPAY_BILLERS = "/bpay-biller/";
	public static final String TERMS_AND_CONDITIONS = "/content/TERMS_AND_CONDITIONS";
	public static final String USER_SETTINGS = "/user-settings";
	/**
	 * Both values are inserted verbatim: String.format(ACCOUNT_LABEL, "12345", "Holiday") gives
	 * "/account-label/?accountNumber=12345&accountLabel=Holiday", so a label containing spaces or
	 * "&" has to be encoded before formatting.
	 */
	public static final String ACCOUNT_LABEL = "/account-label/?accountNumber=%s&accountLabel=%s";
	public static final String TAGS = "/tags/";
	public static final String VERIFICATION_CODE = "/verification-code/?aliasType=%d&aliasValue=%s";
	public static final String ACCOUNT_SUMMARY = "/account-summary/";  // Balances
	public static final String ACCOUNT_DETAILS_POST = "/account/";  // Account details
	/**
	 * The account number fills the path segment; the detailed flag is fixed at 1.
	 */
	public static final String ACCOUNT_DETAILS = "/account/%s/?accountInfoDetailed=1";  // Account details
	public static final String REGISTERED_DEVICES = "/device/";  // Devices
	public static final String TRANSACTION_OPTIONS = "/transaction-option/";

	// Transfer Type and Transfers
	public static final String TRANSFER_PAY_OTHERS = "/transaction-pay-anyone/";
	/**
	 * Own, BPAY and pay-anyone transfers each have an immediate path and a scheduled path;
	 * TRANSFER_PAY_OTHERS and TRANSFER_PAY_MEMBER are the same string.
	 */
	public static final String TRANSFER_PAY_OWN = "/transaction-own/";
	public static final String TRANSFER_PAY_BPAY = "/transaction-bpay/";
	public static final String TRANSFER_PAY_MEMBER = "/transaction-pay-anyone/";
	public static final String TRANSFER_PAY_SCHEDULED_OTHERS = "/scheduled-payment-pay-anyone/";
	public static final String TRANSFER_PAY_SCHEDULED_OWN = "/scheduled-payment-own/";
	public static final String TRANSFER_PAY_SCHEDULED_BPAY = "/scheduled-payment-bpay/";
	public static final String CONFIGURATIONS = "/configuration/";

	// CARDS
	public static final String CARDS_GET_CARDS = "/card/";
	public static final String CARDS_CREATE_CARD = "/card/";
	public static final String CARDS_UPDATE_ACTIVATE = "/card-activate/";
	public static final String CARDS_UPDATE_CARD_PIN = "/card-pin/";
	public static final String CARDS_UPDATE_CARD_STOP = "/card-stop/";
	public static final String CARDS_UPDATE_LOCK = "/card-lock/";
	public static final String CARDS_UPDATE_UNLOCK = "/card-unlock/";

	// Settings and Upcoming Payments
	public static final String WEBVIEW = "/web-view/%s";
	public static final String WEBVIEWS = "/web-view/";
	public static final String UPDATE_PIN = "/device-pin/";
	public static final String DELETE_REGISTERED_DEVICES = "/device/?deviceId=%s";
	public static final String PUSH_NOTIFICATIONS_UPDATE_TOKEN = "/push-notifications-register/?pushNotificationToken=%s";
	public static final String SCHEDULE_PAYMENTS = "/scheduled-payment/";
	public static final String DELETE_SCHEDULED_PAYMENTS = "/scheduled-payment/?paymentId=%S";

	// Pay Anyone
	public static final String EXTERNAL_PAYEES = "/payee/?includeNPP=%d";
	public static final String ADD_PAYEE = "/payee/";
	public static final String DELETE_PAYEE = "/payee/?payeeId=%s";
	public static final String DELETE_BILLER = "/bpay-biller/?bpayBillerId=%s";
	public static final String SECURE_MESSAGE_LIST = "/secure-messages/?secureMessageListType=%s";
	/**
	 * SECURE_MESSAGE_VIEW and SECURE_MESSAGE_DELETE are the same pattern; the message id fills the
	 * path segment.
	 */
	public static final String SECURE_MESSAGE_VIEW = "/secure-message/%s";
	public static final String SECURE_MESSAGE_VIEW_POST = "/secure-message/";
	public static final String SECURE_MESSAGE_DELETE = "/secure-message/%s";
	public static final String SECURE_MESSAGE_NEW = "/secure-message/";
	/**
	 * These three fix the list type: String.format(SECURE_MESSAGE_LIST, "Received") equals
	 * SECURE_MESSAGE_RECEIVED, and the same holds for Sent and Unread.
	 */
	public static final String SECURE_MESSAGE_RECEIVED = "/secure-messages/?secureMessageListType=Received";
	public static final String SECURE_MESSAGE_SENT = "/secure-messages/?secureMessageListType=Sent";
	public static final String SECURE_MESSAGE_UNREAD = "/secure-messages/?secureMessageListType=Unread";
	public static final String SECURE_MESSAGE_CATEGORIES = "/secure-message-categories/";
	public static final String SECURE_MESSAGE_REPLY = "/secure-message-reply/";
	public static final String SECURE_MESSAGE_UNREAD_COUNT = "/secure-message-unread-count/";
	public static final String SECURE_MESSAGE_MARK_READ = "/secure-message-read-mark/?secureMessageId=%s";
	public static final String SECURE_MESSAGE_RELATES_TO = "/secure-message-relates-to/";

	//Pay ID
	public static final String PAYIDS = "/payid/";
	public static final String ADD_PAYID = "/payid/";
	public static final String QUERY_PAYID_AVAILABILITY = "/payid-availability/?aliasType=%s&aliasValue=%s";
	/**
	 * Each _POST variant is the bare path of the pattern above it, without its query string.
	 */
	public static final String QUERY_PAYID_AVAILABILITY_POST = "/payid-availability/";

	//pay anyone NPP external
	public static final String QUERY_ALIAS = "/alias/?aliasType=%s&aliasValue=%s";
	public static final String QUERY_ALIAS_POST = "/alias/";
	/**
	 * The first argument goes into the path and the second into resolveBsb, so ("062000", "true")
	 * gives "/bsb-info/062000/?resolveBsb=true".
	 */
	public static final String QUERY_BSB = "/bsb-info/%s/?resolveBsb=%s";
	public static final String QUERY_BSB_POST = "/bsb-info/";
	public static final String QUERY_BILLER_CODE = "/bpay-biller-info/%s";
	public static final String QUERY_BILLER_CODE_POST = "/bpay-biller-info/";

	/**
	 * Alias and account-number payments, immediate or scheduled, share the ordinary pay-anyone
	 * paths.
	 */
	public static final String TRANSFER_PAY_NPP_ALIAS_OTHERS = "/transaction-pay-anyone/";
	public static final String TRANSFER_PAY_NPP_ACCOUNT_OTHERS = "/transaction-pay-anyone/";

	//Scheduled Payments
	public static final String SCHEDULED_PAYMENT_FREQ = "/scheduled-payment-frequency/";
	public static final String SCHEDULE_PAYMENTS_WITH_NPP = "/scheduled-payment/?includeNPP=%s";
	public static final String LAST_PAYMENT_DATE = "/scheduled-payment-last-payment-date/";
	public static final String TRANSFER_PAY_SCHEDULED_NPP_ALIAS_OTHERS = "/scheduled-payment-pay-anyone/";
	public static final String TRANSFER_PAY_SCHEDULED_NPP_ACCOUNT_OTHERS = "/scheduled-payment-pay-anyone/";

	public static final String ACCEPT_TERMS_AND_CONDITIONS = "/content-acceptance/?contentId=%s";
	public static final String GET_ADDRESS = "/address/";
	public static final String REGISTRATION_DETAILS = "/content/REGISTRATION_DETAILS";
	/**
	 * The platform segment is part of the constant, so no formatting is needed.
	 */
	public static final String MIN_VERSION = "/min-app-version/ANDROID";
	public static final String AVAILABLE_METHODS = "/available-method/";

	//Transaction API
	public static final String GET_TRANSACTIONS = "/transaction/?accountNumber=%s&pageNumber=%s";
	public static final String GET_TRANSACTIONS_POST = "/transaction/";

	//Quick balance
	public static final String API_METHOD_QUICK_BALANCE = "/account-quick-balance/";
	/**
	 * Takes three arguments in order: account number in the path, then deviceId and
	 * quickBalancePosition; the path above takes none.
	 */
	public static final String API_METHOD_QUICK_BALANCE_POST = "/account-quick-balance/%s/?deviceId=%s&quickBalancePosition=%s";
	public static final String API_METHOD_DELETE_DEVICE_PIN = "/device-pin/?deviceId=%s";
	public static final String PIN_CONFIRMATION = "/device-pin-confirmation/?id=%s";
	public static final String PIN_CONFIRMATION_POST = "/device-pin-confirmation/";
	public static final String REGISTRATION_CHALLENGE_POST = "/registration-challenge/";
	public static final String REGISTRATION_CHALLENGE = "/registration-challenge/?deviceHardwareId=%s&deviceLabel=%s";
	public static final String ACCOUNT_VALIDATION_RULES = "/validation-rule/";
	public static final String SESSION = "/session/";
	public static final String SMSOTP = "/sms-otp/";
	public static final String TRANSACTION_TYPES = "/transaction-type/";
	public static final String MEMBERS = "/member/";

	/**
	 * DELETE_QUICK_BALANCE has no deviceId, and UPDATE_SAVINGS_GOAL_POST puts position before
	 * account number, the reverse of the patterns above, so arguments must follow each pattern's
	 * own order.
	 */
	public static final String DELETE_QUICK_BALANCE = "/account-quick-balance/%s/?quickBalancePosition=%s";
	public static final String UPDATE_SAVINGS_GOAL = "/account-quick-balance/";
	public static final String UPDATE_SAVINGS_GOAL_POST = "/account-quick-balance/?quickBalancePosition=%s&accountNumber=%s";

	// Available Contacts
	public static final String AVAILABLE_CONTACTS = "/get-available-contacts/";


}
