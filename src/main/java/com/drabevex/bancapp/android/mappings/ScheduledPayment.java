/*
 * Holds one scheduled payment as Gson reads it from JSON, each field bound to its key by
 * @SerializedName, and passes it between Android components as a Parcelable. writeToParcel and
 * readFromParcel must move the same fields in the same order, with the three dates flattened to
 * epoch millis. getSchedulePayment hands the schedule part of the data to a SchedulePayment.
 * toString builds a display label from biller, alias, reference or account fields, chosen by payee
 * type and the user's NPP setting, and SchedulePaymentComparator uses that label to break ties
 * between payments due at the same instant.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.utils.NppUtils;

import java.util.Calendar;
import java.util.Comparator;

public class ScheduledPayment implements Parcelable {

    @SerializedName("paymentId")
    private int myPaymentId;

    @SerializedName("startDate")
    private Calendar myStartDate;

    @SerializedName("endDate")
    private Calendar myEndDate;

    @SerializedName("nextDate")
    private Calendar myNextDate;

    @SerializedName("frequency")
    private Frequency myFrequency;

    @SerializedName("fromAccountNumber")
    private String myFromAccountNumber;

    @SerializedName("fromAccountName")
    private String myFromAccountName;

    @SerializedName("amount")
    private long myAmount;

    @SerializedName("description")
    private String myDesc;

    @SerializedName("yourReference")
    private String myYourReference;

    @SerializedName("toBsb")
    private String myToBsb;

    @SerializedName("toAccountNumber")
    private String myToAccountNum;

    @SerializedName("toAccountName")
    private String myToAccountName;

    @SerializedName("toAccountNickname")
    private String myToAccountNickname;

    @SerializedName("bpayBillerCode")
    private String myBillerCode;

    @SerializedName("bpayBillerName")
    private String myBillerName;

    @SerializedName("bpayBillerNickname")
    private String myBillerNickname;

    @SerializedName("bpayCustomerReference")
    private String myCRN;

    /**
     * Kept as the raw int from JSON; canSaveCrn reports true only for exactly 1, so 0, 2 or any
     * other value all read as false.
     */
    @SerializedName("canSaveCrn")
    private int myCanSaveCrn;

    private LastPayDateInfo myLastPayDateInfo;

    @SerializedName("amountType")
    private String amountType;

    @SerializedName("canEdit")
    private boolean myCanEdit;

    @SerializedName("canDelete")
    private boolean myCanDelete;

    /**
     * Raw payee type code; getPayeeTypeEnum turns it into a PayeeType, and the display label
     * branches on that value.
     */
    @SerializedName("payeeType")
    private int payeeType;

    @SerializedName("toAliasName")
    private String toAliasName;

    @SerializedName("toAliasValue")
    private String toAliasValue;

    @SerializedName("messageToPayee")
    private String messageToPayee;

    @SerializedName("boService")
    private String boService;

    @SerializedName("boServiceLabel")
    private String boServiceLabel;

    public ScheduledPayment() {

    }

    public ScheduledPayment(Parcel in) {
        readFromParcel(in);
    }

    public int getPaymentId() {
        return myPaymentId;
    }

    public Calendar getStartDate() {
        return myStartDate;
    }

    public Calendar getEndDate() {
        return myEndDate;
    }

    public Calendar getNextDate() {
        return myNextDate;
    }

    public Frequency getFrequency() {
        return myFrequency;
    }

    public String getFromAccountNumber() {
        return myFromAccountNumber;
    }

    public String getMyFromAccountName() {
        return myFromAccountName;
    }

    public long getAmount() {
        return myAmount;
    }

    public String getDesc() {
        return myDesc;
    }

    public String getYourReference() {
        return myYourReference;
    }

    public String getToBsb() {
        return myToBsb;
    }

    public String getToAccountNum() {
        return myToAccountNum;
    }

    public String getToAccountName() {
        return myToAccountName;
    }

    public String getMyToAccountNickname() {
        return myToAccountNickname;
    }

    public String getBillerCode() {
        return myBillerCode;
    }

    public String getBillerName() {
        return myBillerName;
    }

    public String getCRN() {
        return myCRN;
    }

    public boolean canSaveCrn() {
        return myCanSaveCrn == 1;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so any non-empty biller code marks the
     * payment as BPAY, whatever the payee type code says.
     */
    public boolean isBpayPayment() {
        return !TextUtils.isEmpty(myBillerCode);
    }

    public String getBillerNickname() {
        return myBillerNickname;
    }

    /**
     * Reads the same field as getMyToAccountNickname; the display label uses this name for the
     * nickname.
     */
    public String getPayeeNickname() {
        return myToAccountNickname;
    }

    public LastPayDateInfo getLastPayDateInfo() {
        return myLastPayDateInfo;
    }

    public void setLastPayDateInfo(LastPayDateInfo lastPayDateInfo) {
        this.myLastPayDateInfo = lastPayDateInfo;
    }

    public int getPayeeType() {
        return payeeType;
    }

    public PayeeType getPayeeTypeEnum() {
        return PayeeType.getPayeeType(payeeType);
    }

    public String getToAliasName() {
        return toAliasName;
    }

    public String getToAliasValue() {
        return toAliasValue;
    }

    public String getMessageToPayee() {
        return messageToPayee;
    }

    public String getBoService() {
        return boService;
    }

    public String getBoServiceLabel() {
        return boServiceLabel;
    }

    /**
     * Copies only the schedule fields (id, dates, frequency, last-pay info, payee type and service
     * fields). Amount, accounts and biller details stay on this object.
     */
    public SchedulePayment getSchedulePayment() {
        SchedulePayment payment = new SchedulePayment();

        payment.setPaymentId(myPaymentId);
        payment.setStartDate(myStartDate);
        payment.setEndDate(myEndDate);
        payment.setnextDate(myNextDate);
        payment.setFrequency(myFrequency);
        payment.setLastPayDateInfo(myLastPayDateInfo);
        payment.setPayeeType(this.payeeType);
        payment.setBoService(this.boService);
        payment.setBoServiceLabel(this.boServiceLabel);

        // With no last-pay info the payment count is never set, so it keeps whatever default
        // SchedulePayment gives it.
        LastPayDateInfo lastPayDateInfo = payment.getLastPayDateInfo();
        if (lastPayDateInfo != null) {
            payment.setNoOfPayments(lastPayDateInfo.getNumberOfPayments());
        }

        return payment;
    }

    public boolean canDelete() {
        return myCanDelete;
    }

    public boolean canEdit() {
        return myCanEdit;
    }

    public String getAmountType() {
        return amountType;
    }

    ///////////////////////////////////////
    // Parcel
    ///////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: readFromParcel reads the same slots in the same
        // sequence, so a new field must go at the same position in both methods.
        dest.writeInt(this.myPaymentId);
        // A null date is written as 0 so each slot is always one long. readFromParcel turns 0 back
        // into null.
        dest.writeLong(this.myStartDate != null ? this.myStartDate.getTimeInMillis() : 0);
        dest.writeLong(this.myEndDate != null ? this.myEndDate.getTimeInMillis() : 0);
        dest.writeLong(this.myNextDate != null ? this.myNextDate.getTimeInMillis() : 0);
        // Frequency and LastPayDateInfo go through Java serialization, so both types must stay
        // Serializable or this call throws.
        dest.writeSerializable(this.myFrequency);
        dest.writeString(this.myFromAccountNumber);
        dest.writeString(this.myFromAccountName);
        dest.writeLong(this.myAmount);
        dest.writeString(this.myDesc);
        dest.writeString(this.myYourReference);
        dest.writeString(this.myToBsb);
        dest.writeString(this.myToAccountNum);
        dest.writeString(this.myToAccountName);
        dest.writeString(this.myToAccountNickname);
        dest.writeString(this.myBillerCode);
        dest.writeString(this.myBillerName);
        dest.writeString(this.myBillerNickname);
        dest.writeString(this.myCRN);
        dest.writeInt(this.myCanSaveCrn);
        dest.writeSerializable(myLastPayDateInfo);
        dest.writeString(amountType);
        // writeValue tags each boolean with its type; readFromParcel reads it back with readValue
        // and casts it to Boolean.
        dest.writeValue(myCanEdit);
        dest.writeValue(myCanDelete);
        dest.writeInt(payeeType);
        dest.writeString(toAliasName);
        dest.writeString(toAliasValue);
        dest.writeString(messageToPayee);
        dest.writeString(boService);
        dest.writeString(boServiceLabel);
    }

    public void readFromParcel(Parcel in) {
        this.myPaymentId = in.readInt();

        // A written 0 is read back as a null start date.
        long myStartDateInMillis = in.readLong();
        // Follows the same 0-to-null rule as the end and next dates below, written as a
        // conditional expression; the Calendar uses the default time zone and locale.
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(myStartDateInMillis);
        this.myStartDate = myStartDateInMillis == 0 ? null : temp;

        long myEndDateInMillis = in.readLong();
        if (myEndDateInMillis == 0) {
            this.myEndDate = null;
        }
        else {
            Calendar myEndDateCal = Calendar.getInstance();
            myEndDateCal.setTimeInMillis(myEndDateInMillis);
            this.myEndDate = myEndDateCal;
        }

        long myNextDateInMillis = in.readLong();
        if (myNextDateInMillis == 0) {
            this.myNextDate = null;
        }
        else {
            Calendar nextDateCal = Calendar.getInstance();
            nextDateCal.setTimeInMillis(myNextDateInMillis);
            this.myNextDate = nextDateCal;
        }

        // readSerializable returns null when null was written, so a payment with no frequency or
        // last-pay info comes back with null fields.
        this.myFrequency = (Frequency) in.readSerializable();
        this.myFromAccountNumber = in.readString();
        this.myFromAccountName = in.readString();
        this.myAmount = in.readLong();
        this.myDesc = in.readString();
        this.myYourReference = in.readString();
        this.myToBsb = in.readString();
        this.myToAccountNum = in.readString();
        this.myToAccountName = in.readString();
        this.myToAccountNickname = in.readString();
        this.myBillerCode = in.readString();
        this.myBillerName = in.readString();
        this.myBillerNickname = in.readString();
        this.myCRN = in.readString();
        this.myCanSaveCrn = in.readInt();
        this.myLastPayDateInfo = (LastPayDateInfo) in.readSerializable();
        this.amountType = in.readString();
        // The boxed Boolean is unboxed straight into the primitive field.
        this.myCanEdit = (Boolean) in.readValue(getClass().getClassLoader());
        this.myCanDelete = (Boolean) in.readValue(getClass().getClassLoader());
        this.payeeType = in.readInt();
        this.toAliasName = in.readString();
        this.toAliasValue = in.readString();
        this.messageToPayee = in.readString();
        this.boService = in.readString();
        this.boServiceLabel = in.readString();
    }

    /**
     * Parcelable needs a static field named CREATOR; newArray returns an array whose slots are all
     * null.
     */
    public static final Creator<ScheduledPayment> CREATOR = new Creator<ScheduledPayment>() {

        public ScheduledPayment createFromParcel(Parcel in) {
            return new ScheduledPayment(in);
        }

        public ScheduledPayment[] newArray(int size) {
            return new ScheduledPayment[size];
        }
    };

    @Override
    public String toString() {
        // The label depends on the UserSettingsMgr singleton, so the same payment can print
        // differently when NPP availability changes.
        return getDescriptionString();
    }

    /**
     * Picks a label by payee kind. Example: a non-alias payee with toAccountNum "12345678", no BSB
     * and yourReference "Rent" takes the no-BSB branch and returns "Rent".
     */
    private String getDescriptionString() {
        PayeeType payeeType = this.getPayeeTypeEnum();
        boolean isNppEnabled = UserSettingsMgr.getInstance().isNppAvailable();

        // Either a BPAY payee type or a non-empty biller code sends the payment here. The label
        // falls back from name to nickname to code, and can end up null when all three are empty.
        if (NppUtils.isPayeeTypeBPAYBiller(payeeType) || isBpayPayment()) {
            if (!TextUtils.isEmpty(this.getBillerName())) {
                return this.getBillerName();
            } else if (!TextUtils.isEmpty(this.getBillerNickname())) {
                return this.getBillerNickname();
            } else {
                return this.getBillerCode();
            }
        } else {
            // Alias payees get their alias label only while NPP is available; otherwise they fall
            // through to the account-based branches below.
            if (isNppEnabled && NppUtils.isPayeeTypeNppAlias(payeeType)) {
                if (!TextUtils.isEmpty(this.getPayeeNickname())) {
                    return this.getPayeeNickname().trim();
                }

                return this.getToAliasName();
            } else if (!TextUtils.isEmpty(this.getToAccountNum()) && TextUtils.isEmpty(this.getToBsb())) {
                if (!TextUtils.isEmpty(this.getYourReference())) {
                    return this.getYourReference();
                } else {
                    return this.getToAccountName();
                }
            } else {
                // Payees with a BSB, or with no account number, use the trimmed nickname, then the
                // trimmed account name, and "" when both are empty.
                if (!TextUtils.isEmpty(this.getPayeeNickname())) {
                    return this.getPayeeNickname().trim();
                } else {
                    if (!TextUtils.isEmpty(this.getToAccountName())) {
                        //account name exists
                        return this.getToAccountName().trim();
                    } else {
                        //nothing exist, return ""
                        return "";
                    }
                }
            }
        }
    }

    /**
     * Orders by next date, then by description lower-cased in the default locale, the order the
     * future-payments list sections by. Both payments need a non-null next date.
     */
    public static Comparator<ScheduledPayment> SchedulePaymentComparator = new Comparator<ScheduledPayment>() {

        // Each tie is logged at error level with both labels before they are compared. Example:
        // two payments due at the same instant labelled "Water" and "gas" compare as "water"
        // against "gas", which is positive, so "gas" sorts first.
        public int compare(ScheduledPayment lhs, ScheduledPayment rhs) {
            if (lhs.getNextDate().getTimeInMillis() == rhs.getNextDate().getTimeInMillis()) {

                Log.e(getClass().getName(), lhs + " -> " + rhs);

                String lhsDesc = lhs.toString();
                String rhsDesc = rhs.toString();
                return (lhsDesc == null ? "" : lhsDesc).toLowerCase()
                        .compareTo((rhsDesc == null ? "" : rhsDesc).toLowerCase());

            } else {
                // The millis differ on this branch, and Calendar.compareTo compares those millis,
                // so the result is never 0 here.
                return lhs.getNextDate().compareTo(rhs.getNextDate());
            }
        }

    };
}
