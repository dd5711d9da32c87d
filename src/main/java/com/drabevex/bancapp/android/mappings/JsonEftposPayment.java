package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <h1> Json object representing an EFTpos Payment </h1>
 * <p>
 * This is a Json wrapper holding the application, device and transaction
 * data of an EFTpos payment.
 * </p>
 */

@SuppressWarnings("unused")
public class JsonEftposPayment {
    @SerializedName("applicationAttributes")
    private ApplicationAttributes myApplicationAttributes;
    @SerializedName("deviceAttributes")
    private DeviceAttributes myDeviceAttributes;
    @SerializedName("transactionRequest")
    private TransactionRequest myTransactionRequest;

    public ApplicationAttributes getApplicationAttributes() {
        return myApplicationAttributes;
    }

    public void setApplicationAttributes(ApplicationAttributes applicationAttributes) {
        this.myApplicationAttributes = applicationAttributes;
    }

    public DeviceAttributes getDeviceAttributes() {
        return myDeviceAttributes;
    }

    public void setDeviceAttributes(DeviceAttributes deviceAttributes) {
        this.myDeviceAttributes = deviceAttributes;
    }

    public TransactionRequest getTransactionRequest() {
        return myTransactionRequest;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.myTransactionRequest = transactionRequest;
    }

    /**
     * The JSON keys follow ISO 8583 field numbering. Scalar fields are kept as strings so that
     * leading zeros survive, and the typed accessors convert on each call.
     */
    public static class TransactionRequest {

        /**
         * Each composite field is built only through its setter, which replaces the whole object.
         * Its getter returns that object, or null if it was never set.
         */
        @SerializedName("f90_ODE")
        private OriginalDataElements myOriginalDataElement;
        @SerializedName("f54_AddtlAmts")
        private AdditionalAmounts myAdditionalAmounts;
        @SerializedName("f48_AddtlDataPriv")
        private AdditionalDataPrivate myAdditionalDataPrivate;
        @SerializedName("f47_AddtlDataNat")
        private AdditionalDataNational myAdditionalDataNational;

        @SerializedName("f33_FwdInstIdCode")
        private String myFowardingInstitutionCode;
        @SerializedName("f32_AcqInstIdCode")
        private String myAcquiringInstitutionCode;
        @SerializedName("f25_PosCondCode")
        private String myPOSConditionCode;
        @SerializedName("f22_PosEntryMode")
        private String myPointOfEntryMode;
        @SerializedName("f18_MerchType")
        private String myMerchantType;
        @SerializedName("f15_DateSetl")
        private String myDateSettlement;
        @SerializedName("f13_DateLocal")
        private String myTransactionDate;
        @SerializedName("f12_TimeLocal")
        private String myTransactionTime;
        @SerializedName("f11_STAN")
        private String mySystemAuditNumber;
        @SerializedName("f7_TransDttm")
        private String myTransmissionDateTime;
        @SerializedName("f4_AmtTxn")
        private String myTransactionAmount;
        @SerializedName("f3_ProcCode")
        private String myProcessingCode;
        @SerializedName("primaryBitmap")
        private String myPrimaryBitmap;
        @SerializedName("mti")
        private String myMessageType;
        @SerializedName("f63_ResPriv")
        private String myReservedPrivateNumber;
        @SerializedName("f43_CardAcptNameLoc")
        private String myCardAcceptorNameLocation;
        @SerializedName("f42_CardAcptIdCode")
        private String myCardAcceptorId;
        @SerializedName("f41_CardAcptTermId")
        private String myCardAcceptorTerminalId;
        @SerializedName("f39_RespCode")
        private String myResponseCode;
        @SerializedName("f37_RRN")
        private String myRetrievalRefNumber;

        /**
         * Identifies the class of message being transmitted:
         * 0200 – Financial transaction request
         * 0201 – Financial transaction request – repeat
         * 0210 – Financial transaction request response
         * 0420 – Acquirer reversal advice
         * 0421 – Acquirer reversal advice – repeat
         * 0430 – Acquirer reversal advice response
         *
         * @return message type
         */
        public MessageType getMessageType() {
            // Returns null when the stored code is absent or is not one of the six listed codes.
            return MessageType.getMessageType(myMessageType);
        }

        public void setMessageType(MessageType messageType) {
            // Only the four-digit code string is stored. A null argument throws a
            // NullPointerException.
            this.myMessageType = messageType.getMessageTypeValue();
        }

        /**
         * Returns the bitmap string exactly as stored, with no decoding.
         */
        public String getPrimaryBitmapl() {
            return myPrimaryBitmap;
        }

        public void setPrimaryBitmap(String primaryBitmap) {
            this.myPrimaryBitmap = primaryBitmap;
        }

        /**
         * A 2 nn digit code indicating the type of transaction, as follows:
         * Byte 1:
         * 0 – Purchase of Goods or Services
         * 1 – Withdrawal (Cash)
         * 3 – Enquiry
         * Byte 2:
         * 0 – Purchase of Goods or Services (Card Holder Account)
         * 1 – Purchase of Goods or Services (Savings Account)
         * 2 – Purchase of Goods or Services (Cheque Account)
         * 3 – Purchase of Goods or Services
         * 4 – Purchase of Goods or Services (Universal Account)
         * 0 – Unspecified
         * 0 – Unspecified
         * 0 – Unspecified
         *
         * @return Processing code
         */
        public String getProcessingCode() {
            return myProcessingCode;
        }

        public void setProcessingCode(String processingCode) {
            this.myProcessingCode = processingCode;
        }

        /**
         * The value of the transaction amount in the terminal's local currency formatted to
         * 12 digits (in cents)
         *
         * @return Transaction amount
         */
        public String getTransactionAmount() {
            return myTransactionAmount;
        }

        /**
         * Get the transaction amount in dollars and cents
         *
         * @return Transaction amount in dollars and cents
         */
        public double getTransactionAmountAsDouble() {
            // Divides the cents string by 100. For example, "000000001250" gives 12.5. This throws
            // a NullPointerException when the amount is unset and a NumberFormatException when it
            // is not numeric. As a double, some cent values are not exact.
            return Double.parseDouble(myTransactionAmount) / 100;
        }

        public void setTransactionAmount(String transactionAmount) {
            // The value is stored as given, with no padding or checks. Callers must pass the
            // 12-digit cents form themselves.
            this.myTransactionAmount = transactionAmount;
        }

        /**
         * This is the time the request was created centred on Greenwich Mean Time (GMT), formatted as MMDDhhmmss
         *
         * @return Transmission Date Time
         */
        public String getTransmissionDateTime() {
            return myTransmissionDateTime;
        }

        public void setTransmissionDateTime(String transmissionDateTime) {
            this.myTransmissionDateTime = transmissionDateTime;
        }

        /**
         * A number used to help ensure uniqueness within a given day.  Right justified,
         * padded with leading zeros. Reset to zero at the beginning of each business day
         *
         * @return System audit number
         */
        public String getSystemAuditNumber() {
            return mySystemAuditNumber;
        }

        public void setSystemAuditNumber(String systemAuditNumber) {
            this.mySystemAuditNumber = systemAuditNumber;
        }

        /**
         * This is the time the request was created relative to the terminal's local time, formatted as hhmmss.
         *
         * @return Transaction time
         */
        public String getTransactionTime() {
            return myTransactionTime;
        }

        public void setTransactionTime(String transactionTime) {
            this.myTransactionTime = transactionTime;
        }

        /**
         * This is the date the request was created relative to the terminal's local date, formatted as MMDD.
         *
         * @return Transaction date
         */
        public String getTransactionDate() {
            return myTransactionDate;
        }

        public void setTransactionDate(String transactionDate) {
            this.myTransactionDate = transactionDate;
        }

        /**
         * The date on which settlement can occur, formatted as MMDD.
         *
         * @return Date settlement
         */
        public String getDateSettlement() {
            return myDateSettlement;
        }

        public void setDateSettlement(String dateSettlement) {
            this.myDateSettlement = dateSettlement;
        }

        /**
         * A code characterising the type of business being transacted:
         * 6011 – Automated cash disbursements
         * 6012 – Merchandise and services
         * 6051 – Non-Financial institutions: foreign currency, money orders (not wire transfer), stored value purchase, quasi cash
         * 6211 – Securities, brokers/dealers
         * 6300 – Insurance underwriting, premiums
         * 6399 – Insurance, default
         * 6513 – Real estate, agents and managers – rentals
         * 6534 – Betting (including lottery tickets, casino gaming chips, off-track betting, wagers at race tracks).
         *
         * @return Merchant type
         */
        public String getMerchantType() {
            return myMerchantType;
        }

        public void setMerchantType(String merchantType) {
            this.myMerchantType = merchantType;
        }

        /**
         * Defines the method by which card data was entered into the terminal:
         * 632 – Use NFC when initiating the payment with a payWave card/device.
         * 642 – Use QR when initiating the payment with a payWave QR code contactless payment.
         *
         * @return Point of entry mode
         */
        public POSEntryMode getPointOfEntryMode() {
            // Returns null when the stored mode is absent or is not "632" or "642".
            return POSEntryMode.getMessageType(myPointOfEntryMode);
        }

        public void setPointOfEntryMode(POSEntryMode pointOfEntryMode) {
            // Stores the three-digit code string. A null argument throws a NullPointerException.
            this.myPointOfEntryMode = pointOfEntryMode.getMessageTypeValue();
        }

        /**
         * Value 59 = Low Value Contactless
         *
         * @return POS condition code
         */
        public String getPOSConditionCode() {
            return myPOSConditionCode;
        }

        public void setPOSConditionCode(String posConditionCode) {
            this.myPOSConditionCode = posConditionCode;
        }

        /**
         * A identification code of the acquiring institution. This value is the
         * Payment Network's assigned processing identification code.
         *
         * @return Aquiruing instiutation code
         */
        public String getAcquiringInstitutionCode() {
            return myAcquiringInstitutionCode;
        }

        public void setAcquiringInstitutionCode(String acquiringInstitutionCode) {
            this.myAcquiringInstitutionCode = acquiringInstitutionCode;
        }

        /**
         * A identification code of the forwarding institution. This value is the
         * Payment Network's assigned institution identification code.
         *
         * @return Forewording instiutation code
         */
        public String getFowardingInstitutionCode() {
            return myFowardingInstitutionCode;
        }

        public void setFowardingInstitutionCode(String fowardingInstitutionCode) {
            this.myFowardingInstitutionCode = fowardingInstitutionCode;
        }

        /**
         * This is a reference number assigned to the transaction by issuer. It consists of three constituent parts:
         * Julian date (ordinal day of year, with Dec 31 = 365 or 366 when appropriate) using one position
         * Transaction count using six positions
         * Terminal identifier using four positions.
         *
         * @return Retrieval reference number
         */
        public String getRetrievalRefNumber() {
            return myRetrievalRefNumber;
        }

        public void setRetrievalRefNumber(String retrievalRefNumber) {
            this.myRetrievalRefNumber = retrievalRefNumber;
        }

        /**
         * used only in response messages from the issuer to indicate status
         * of the transaction.
         *
         * @return Response code
         */
        public String getResponseCode() {
            return myResponseCode;
        }

        public void setResponseCode(String responseCode) {
            this.myResponseCode = responseCode;
        }

        /**
         * The identifier assigned to the specific POS or related terminal at the location from which the
         * transaction originated.
         *
         * @return Card acceptor terminal ID
         */
        public String getCardAcceptorTerminalId() {
            return myCardAcceptorTerminalId;
        }

        public void setCardAcceptorTerminalId(String cardAcceptorTerminalId) {
            this.myCardAcceptorTerminalId = cardAcceptorTerminalId;
        }

        /**
         * A code identifying the card accepting business for a given POS location.
         *
         * @return Card acceptor ID
         */
        public String getCardAcceptorId() {
            return myCardAcceptorId;
        }

        public void setCardAcceptorId(String cardAcceptorId) {
            this.myCardAcceptorId = cardAcceptorId;
        }

        /**
         * Identifies the card accepting business for a given POS location. This field contains
         * the name of the merchant.
         *
         * @return Card Acceptor-Location
         */
        public String getCardAcceptorNameLocation() {
            return myCardAcceptorNameLocation;
        }

        public void setCardAcceptorNameLocation(String cardAcceptorNameLocation) {
            this.myCardAcceptorNameLocation = cardAcceptorNameLocation;
        }

        /**
         * Where required, this field contains the message number for ATM, Host Capture (to provide a
         * means of supporting messaging for all processing components) for Point of Sale and
         * (for example) cheque processing transactions.
         *
         * @return AdditionalData - National
         */
        public AdditionalDataNational getAdditionalDataNational() {
            return myAdditionalDataNational;
        }

        /**
         * Replaces the national additional data with a new instance holding a single VAS record.
         *
         * @param recordType Indicates the type of VAS record
         * @param network    Network of the VAS record
         * @param userID     User ID of the VAS record
         */
        public void setAdditionalDataNational(int recordType, String network, String userID) {
            // This discards any existing national data, including earlier VAS records. The new
            // instance always has eom type "H" and exactly one VAS record.
            this.myAdditionalDataNational = new AdditionalDataNational();
            this.myAdditionalDataNational.addVASRecord(recordType, network, userID);
        }

        public AdditionalDataPrivate getAdditionalDataPrivate() {
            return myAdditionalDataPrivate;
        }

        /**
         * Where required, this field contains the PayWave Additional Data and used to convey
         * additional processing, set-up information and industry-specific data. Proprietary
         * data encoded with BER-TLV format (8 digit Tag and 2 digit length). Tag is represented with
         * ASCII.
         *
         * @param payloadFormat    Identifies the formatting of the payload using NN code in 1 byte
         *                         50 = Payload without passcode. Defines that this response does not contain a valid passcode,
         *                         either because no passcode is required or because the open cardholder verification method
         *                         failed (for example because of a lost passcode). In this case, the payload contains the Visa
         *                         Contactless Received Configuration record for the previous cardholder verification.
         *                         51 = Payload with passcode. Defines that this response contains a payload together with a valid
         *                         passcode.
         * @param thumbPrint       Generated on the device by the key storage management solution
         * @param encryptedPayload AES-256 encrypted payload containing any applicable Special Field and VAS data arranged
         *                         in the order illustrated
         */
        public void setAdditionalDataPrivate(PayloadFormat payloadFormat, String thumbPrint,
                                             String encryptedPayload) {
            this.myAdditionalDataPrivate = new AdditionalDataPrivate();
            // A null payloadFormat throws here, after the field has already been replaced by the
            // new, still empty instance.
            this.myAdditionalDataPrivate.payloadFormat = payloadFormat.getPayloadFormatValue();
            this.myAdditionalDataPrivate.thumbPrint = thumbPrint;
            this.myAdditionalDataPrivate.encryptedPayload = encryptedPayload;
        }

        /**
         * Where required, this field can be used to provide balance information
         *
         * @return AdditionalAmounts
         */
        public AdditionalAmounts getAdditionalAmounts() {
            return myAdditionalAmounts;
        }

        /**
         * @param accountType  Indicates the account number types
         *                     00 = Unspecified
         *                     10 = Savings accounts
         *                     20 = Cheque/Current accounts
         *                     30 = Credit card accounts *
         *                     40 = Universal account (Smart payWave card)
         * @param amountType   Provides an additional amount type
         *                     01 = Ledger balance
         *                     02 = Available balance
         *                     40 = Account amount
         * @param currencyCode Alphabetic currency code
         * @param amount       Provides status (balance summary) and amount details to the associated account record as proceeded by the following position:
         *                     <p>
         *                     Position Representation
         *                     1        Status: <br>
         *                     0 = amount is positive <br>
         *                     1 = amount is negative <br>
         *                     2 – 13 Amount: <br>
         *                     (right justified, zero filled) <br>
         *                     Balance is expressed in terms of the currency specified by the first 3 digits of
         *                     Field 49, Currency Code, Transaction.
         */
        public void setAdditionalAmounts(String accountType, String amountType, String currencyCode,
                                         String amount) {
            // The four values are stored as given. Their codes, lengths and the sign digit are not
            // checked.
            this.myAdditionalAmounts = new AdditionalAmounts();
            this.myAdditionalAmounts.accountType = accountType;
            this.myAdditionalAmounts.amountType = amountType;
            this.myAdditionalAmounts.currencyCode = currencyCode;
            this.myAdditionalAmounts.amount = amount;
        }

        /**
         * Where required, this field contains information (such as contraction codes in file actions,
         * remote records or ATM messages), in lieu of Field 48, Additional Data, to use the private
         * bit map
         *
         * @return ReservedPrivateNumber
         */
        public int getReservedPrivateNumber() {
            // This is the reverse of the setter, so "05" gives 5. Integer.parseInt throws a
            // NumberFormatException when the field is unset or not a whole number.
            return Integer.parseInt(myReservedPrivateNumber);
        }

        public void setReservedPrivateNumber(int reservedPrivateNumber) {
            // "%02d" pads only up to two digits: 5 becomes "05" and 42 stays "42". Wider values
            // are not truncated, so 123 stays "123", and -3 becomes "-3".
            this.myReservedPrivateNumber = String.format(Locale.ROOT, "%02d", reservedPrivateNumber);
        }

        /**
         * Used on Reversal requests to identify the original message being reversed. Consiste of the following:
         * Original Data Element
         * <p>
         * Position   Description   Size   Comment
         * <p>
         * 1 – 4     Message ID      nnnn    Message type ID of the original message
         * 5 – 10    STAN            nnnnnn  System Trace Audit number of the original message
         * 11 – 20   Date and Time   nnnnnnnnnn    GMT Date and Time of the original message. Format: ‘MMDDhhmmss’
         * 21 – 31   Aquiring Inst   nn nnnnnnnnnnn    Acquiring Institution identification consisting of:
         * Length = 2
         * Acquiring Institution identifier
         * E.g.
         * 10999999999 -  Length = 2 “10” Acquiring Institution identifier “999999999”
         * If Acquiring Institution identifier code is not used fill position 23 to 31 with leading zeros
         * E.g.
         * 1000000000 0000000000
         * Or
         * 00
         * 32 – 42   Forwarding Inst   nn nnnnnnnnnnn    Forwarding Institution identification consisting of
         * Length = 2
         * Forwarding Institution identifier
         * If Forwarding Institution identifier code is not used fill position 34 to 42 with leading
         * zeros
         * E.g.
         * 1000000000 0000000000
         * Or
         * 00
         *
         * @param aquiringInstitutionIdCode Aquiring institution Id Code
         */
        public void setOriginalDataElement(String messageId, String stan, String dateTime, String aquiringInstitutionIdCode,
                                           String forwardingInstitutionCode) {
            // Each part is stored as given in its own JSON key. Nothing here pads or joins them
            // into the positional layout described above.
            this.myOriginalDataElement = new OriginalDataElements();
            this.myOriginalDataElement.messageId = messageId;
            this.myOriginalDataElement.stan = stan;
            this.myOriginalDataElement.dateTime = dateTime;
            this.myOriginalDataElement.aquiringInstitutionIdCode = aquiringInstitutionIdCode;
            this.myOriginalDataElement.forwardingInstitutionCode = forwardingInstitutionCode;
        }

        /**
         * Each constant carries its wire code. The codes must stay unique, because the lookup
         * returns the first match.
         */
        public enum MessageType {
            FINANCIAL_TRANSACTION_REQUEST("0200"),
            FINANCIAL_TRANSACTION_REQUEST_REPEAT("0201"),
            FINANCIAL_TRANSACTION_REQUEST_RESPONSE("0210"),
            ACQUIRER_REVERSAL_ADVICE("0420"),
            ACQUIRER_REVERSAL_ADVICE_REPEAT("0421"),
            ACQUIRER_REVERSAL_ADVICE_RESPONSE("0430");

            private String myValue;

            MessageType(String value) {
                myValue = value;
            }

            String getMessageTypeValue() {
                return myValue;
            }

            /**
             * This is a linear scan comparing whole strings, so "200" does not match "0200". A
             * null value matches nothing and returns null.
             */
            static MessageType getMessageType(String value) {

                for (MessageType message : values()) {
                    if (message.getMessageTypeValue().equals(value)) {
                        return message;
                    }
                }

                return null;
            }
        }

        public enum POSEntryMode {
            NFC("632"),
            QR("642");

            private String myValue;

            POSEntryMode(String value) {
                myValue = value;
            }

            String getMessageTypeValue() {
                return myValue;
            }

            /**
             * This works like the MessageType lookup. Only an exact "632" or "642" matches, and
             * anything else, including null, gives null.
             */
            static POSEntryMode getMessageType(String value) {

                for (POSEntryMode entryPointMode : values()) {
                    if (entryPointMode.getMessageTypeValue().equals(value)) {
                        return entryPointMode;
                    }
                }

                return null;
            }
        }

        /**
         * The value is written as a JSON number under the key "nn", not as a string. There is no
         * reverse lookup from number to constant.
         */
        public enum PayloadFormat {
            WITHOUT_PASSCODE(50),
            WITH_PASSCODE(51);

            private int myValue;

            PayloadFormat(int value) {
                myValue = value;
            }

            int getPayloadFormatValue() {
                return myValue;
            }
        }

        /**
         * These holders are written only by the enclosing setters. Gson reads their fields by
         * reflection, even though the classes are private.
         */
        private static class OriginalDataElements {
            @SerializedName("ef90_mti")
            String messageId;
            @SerializedName("ef90_STAN")
            String stan;
            @SerializedName("ef90dateTime")
            String dateTime;
            @SerializedName("ef90_AcqInstIdCode")
            String aquiringInstitutionIdCode;
            @SerializedName("ef90_FwdInstIdCode")
            String forwardingInstitutionCode;
        }

        private static class AdditionalDataPrivate {
            @SerializedName("nn")
            int payloadFormat;
            @SerializedName("thumbPrint")
            String thumbPrint;
            @SerializedName("encryptedPayload")
            String encryptedPayload;

        }

        private static class AdditionalAmounts {
            @SerializedName("accountType")
            String accountType;
            @SerializedName("amountType")
            String amountType;
            @SerializedName("currencyCode")
            String currencyCode;
            @SerializedName("amount")
            String amount;
        }

        private static class AdditionalDataNational {
            @SerializedName("eom")
            private EOM myEOM;
            @SerializedName("pfv")
            private String myPFV;
            @SerializedName("sfv")
            private String mySFV;
            @SerializedName("vas")
            private VASRecords myVAS;

            /**
             * Every instance starts with eom type "H", null pfv and sfv, and an empty VAS list.
             * That list exists before addVASRecord is first called.
             */
            public AdditionalDataNational() {
                myEOM = new EOM();
                myEOM.type = "H";

                // Null fields are left out of the JSON unless the Gson that serialises this has
                // serializeNulls enabled.
                myPFV = null;
                mySFV = null;
                myVAS = new VASRecords();
            }

            /**
             * Records are appended in call order. Duplicates are not checked for.
             */
            public void addVASRecord(int recordType, String network, String userID) {
                VASRecord vasRecord = new VASRecord();
                vasRecord.myRecordType = recordType;
                vasRecord.myNetwork = network;
                vasRecord.myUserId = userID;
                myVAS.myVASRecords.add(vasRecord);
            }

            /**
             * This wrapper nests the list, so the JSON takes the form "vas": {"vasRecords":
             * [...]}.
             */
            private static class VASRecords {

                @SerializedName("vasRecords")
                List<VASRecord> myVASRecords = new ArrayList<>();
            }

            private static class VASRecord {
                @SerializedName("recordType")
                int myRecordType;
                @SerializedName("network")
                String myNetwork;
                @SerializedName("userID")
                String myUserId;
            }

            private static class EOM {
                @SerializedName("eomType")
                String type;
            }

        }
    }

    /**
     * All attributes are strings, including the screen height and width, so they appear as JSON
     * strings rather than numbers.
     */
    public static class DeviceAttributes {
        @SerializedName("oem")
        private String myOem;
        @SerializedName("modelName")
        private String myModelName;
        @SerializedName("modelNumber")
        private String myModelNumber;
        @SerializedName("osPlatform")
        private String myOsPlatform;
        @SerializedName("osVersion")
        private String myOsVersion;
        @SerializedName("handsetID")
        private String myHandsetID;
        @SerializedName("screenHeight")
        private String myScreenHeight;
        @SerializedName("screenWidth")
        private String myScreenWidth;
        @SerializedName("pushURI")
        private String myPushURI;

        public String getOem() {
            return myOem;
        }

        public void setOem(String oem) {
            this.myOem = oem;
        }

        public String getModelName() {
            return myModelName;
        }

        public void setModelName(String modelName) {
            this.myModelName = modelName;
        }

        public String getModelNumber() {
            return myModelNumber;
        }

        public void setModelNumber(String modelNumber) {
            this.myModelNumber = modelNumber;
        }

        public String getOsPlatform() {
            return myOsPlatform;
        }

        public void setOsPlatform(String osPlatform) {
            this.myOsPlatform = osPlatform;
        }

        public String getOsVersion() {
            return myOsVersion;
        }

        public void setOsVersion(String osVersion) {
            this.myOsVersion = osVersion;
        }

        public String getHandsetID() {
            return myHandsetID;
        }

        public void setHandsetID(String handsetID) {
            this.myHandsetID = handsetID;
        }

        public String getScreenHeight() {
            return myScreenHeight;
        }

        public void setScreenHeight(String screenHeight) {
            this.myScreenHeight = screenHeight;
        }

        public String getScreenWidth() {
            return myScreenWidth;
        }

        public void setScreenWidth(String screenWidth) {
            this.myScreenWidth = screenWidth;
        }

        public String getPushURI() {
            return myPushURI;
        }

        public void setPushURI(String pushURI) {
            this.myPushURI = pushURI;
        }
    }

    /**
     * This is a plain holder. Every value is serialised as a string under its annotated key.
     */
    public static class ApplicationAttributes {
        @SerializedName("walletID")
        private String myWalletID;
        @SerializedName("productVersion")
        private String myProductVersion;
        @SerializedName("applicationVersion")
        private String myApplicationVersion;
        @SerializedName("applicationName")
        private String myApplicationName;
        @SerializedName("locale")
        private String myLocale;

        public String getWalletID() {
            return myWalletID;
        }

        public void setWalletID(String walletID) {
            this.myWalletID = walletID;
        }

        public String getProductVersion() {
            return myProductVersion;
        }

        public void setProductVersion(String productVersion) {
            this.myProductVersion = productVersion;
        }

        public String getApplicationVersion() {
            return myApplicationVersion;
        }

        public void setApplicationVersion(String applicationVersion) {
            this.myApplicationVersion = applicationVersion;
        }

        public String getApplicationName() {
            return myApplicationName;
        }

        public void setApplicationName(String applicationName) {
            this.myApplicationName = applicationName;
        }

        public String getLocale() {
            return myLocale;
        }

        public void setLocale(String locale) {
            this.myLocale = locale;
        }
    }
}
