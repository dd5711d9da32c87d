/*
 * Models one bank account, with balances held as integer cents, identity by account number and a
 * transaction list built up page by page. Gson fills the annotated fields from JSON, and
 * package-private setters and setDetailData fill the rest. The object moves between Android
 * components as a Parcelable, so its write and read orders must stay in step.
 */
package com.drabevex.bancapp.android.managers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.AccountDetail;
import com.drabevex.bancapp.android.mappings.AccountInfo;
import com.drabevex.bancapp.android.mappings.BankTransaction;
import com.drabevex.bancapp.android.mappings.TransactionOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BankAccount
implements Parcelable
{

    /**
     * Balances are integer cents, and multiplying by 0.01 gives dollars: 12345 becomes 123.45 as a
     * double, subject to normal floating-point rounding.
     */
    private static final double CONVERT_DOLLAR_MULTIPLIER = 0.01d;
    public static final int NO_VALUE = 0;
    /**
     * Rebuilds accounts through the Parcel constructor when the system unparcels a BankAccount.
     */
    public static final Parcelable.Creator<BankAccount> CREATOR = new Parcelable.Creator<BankAccount>() {
        public BankAccount createFromParcel(Parcel in) {
            return new BankAccount(in);
        }

        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };

    private List<AccountDetail> myAccountDetails;
    private String myAccountName;
    /**
     * Gson reads this field from the JSON key availableBalance rather than from the field name,
     * and the other annotated fields map the same way.
     */
    @SerializedName("availableBalance")
    private int myAvailableBalance;
    @SerializedName("accountBsb")
    private String myBSB;
    @SerializedName("businessAccount")
    private boolean myBusinessAccount;
    private boolean myCanTransferFrom;
    private boolean myCanTransferTo;
    @SerializedName("cbAccountCategoryCode")
    private String myCategoryCode;

    @SerializedName("currentBalance")
    private int myCurrentBalance;

    /**
     * Set to true by setDetailData or restored from a parcel; tells callers whether the detail
     * fields have been filled in.
     */
    private boolean myHasDetailData;
    private boolean myHasMoreTransactions;
    private String myImageURI;
    @SerializedName("accountLabel")
    private String myLabel;
    @SerializedName("accountLabelEditable")
    private boolean myLabelEditable;
    private String myMoreTransactionsLabel;
    @SerializedName("accountNumber")
    private String myNumber;
    @SerializedName("cbAccountSubCategoryCode")
    private String mySubCategoryCode;
    /**
     * Counts the transaction pages appended since the last reset, and is 0 before the first page.
     */
    private int myTransactionPageNumber;
    /**
     * Starts as an empty list so getTransactionOptions is non-null before setTransactionOptions
     * replaces it.
     */
    private List<TransactionOptions> myTransactionOptions = new ArrayList<TransactionOptions>();
    private List<BankTransaction> myTransactionsList;

    private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty transaction list and reports more transactions as available, so
     * hasMoreTransactions is true before any page is loaded.
     */
    public BankAccount() {
        this.myTransactionsList = new ArrayList<BankTransaction>();
        this.myHasMoreTransactions = true;
    }

    /**
     * Skips the default constructor's setup, because every field comes from the parcel in
     * readParcel.
     */
    public BankAccount(Parcel in) {
        readParcel(in);
    }

    public String getAccountNum() {
        return this.myNumber;
    }

    public String getBSB() {
        return this.myBSB;
    }

    /**
     * The code is stored as text, and any value Integer.parseInt rejects, including null or "12a",
     * makes this return 0.
     */
    public int getCategoryCode() {
        try {
            return Integer.parseInt(this.myCategoryCode);
        }
        catch (NumberFormatException e) {}
        return 0;
    }

    public String getSubCategoryCode() {
        return this.mySubCategoryCode;
    }

    public String getLabel() {
        return this.myLabel;
    }

    public boolean isLabelEditable() {
        return this.myLabelEditable;
    }

    public int getCurrentBalance() {
        return this.myCurrentBalance;
    }

    public double getCurrentBalanceInDollars() {
        return CONVERT_DOLLAR_MULTIPLIER * this.myCurrentBalance;
    }

    public int getAvailableBalance() {
        return this.myAvailableBalance;
    }

    public double getAvailableBalanceInDollars() {
        return CONVERT_DOLLAR_MULTIPLIER * this.myAvailableBalance;
    }

    public String getDefaultImageURI() {
        return this.myImageURI;
    }

    public String getMoreTransactionsLabel() {
        return this.myMoreTransactionsLabel;
    }

    public boolean hasMoreTransactions() {
        return this.myHasMoreTransactions;
    }

    public List<BankTransaction> getTransactionsList() {
        return this.myTransactionsList;
    }

    /**
     * Appends one page, counts it in the page number and re-sorts the whole list, so after two
     * calls the page number is 2 and items from both pages are interleaved by date. The current
     * list must accept addAll and sorting.
     */
    public void addTransactionsPageList(List<BankTransaction> transactionList) {
        this.myTransactionsList.addAll(transactionList);
        this.myTransactionPageNumber = this.myTransactionPageNumber + 1;

        // Newest transactions first
        Collections.sort(this.myTransactionsList, new Comparator<BankTransaction>() {
            public int compare(BankTransaction lhs, BankTransaction rhs) {
                long leftMillis = lhs.getDate().getTimeInMillis();
                long rightMillis = rhs.getDate().getTimeInMillis();

                int result = 0;
                if (leftMillis > rightMillis) {
                    result = -1;
                } else if (leftMillis < rightMillis) {
                    result = 1;
                }
                return result;
            }
        });
    }

    public int getTransactionPageNumber() {
        return this.myTransactionPageNumber;
    }

    public List<AccountDetail> getAccountDetails() {
        return this.myAccountDetails;
    }

    public List<TransactionOptions> getTransactionOptions() {
        return this.myTransactionOptions;
    }

    public boolean canTransferFrom() {
        return this.myCanTransferFrom;
    }

    public boolean canTransferTo() {
        return this.myCanTransferTo;
    }

    public String toString() {
        // Gives the number and the label, e.g. "123 - Savings"; a missing value prints as null.
        return String.format("%s - %s", this.myNumber, this.myLabel);
    }

    /**
     * The instanceof test runs first, so null or another type returns false. Equality rests only
     * on the account number, and two accounts with no number are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof BankAccount)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        String otherNumber = ((BankAccount)o).getAccountNum();
        return this.myNumber == null ? otherNumber == null : this.myNumber.equals(otherNumber);
    }

    /**
     * Matches equals: the same number gives the same hash, and a missing number gives 0.
     */
    public int hashCode() {
        return this.myNumber == null ? 0 : this.myNumber.hashCode();
    }

    /**
     * Replaces the list with a new one instead of clearing it, so a list obtained earlier from
     * getTransactionsList keeps its old contents.
     */
    public void resetTransactions() {
        this.myTransactionPageNumber = 0;
        this.myTransactionsList = new ArrayList<BankTransaction>();
        this.myHasMoreTransactions = true;
        this.myMoreTransactionsLabel = null;
    }

    public String getAccountName() {
        return this.myAccountName;
    }

    void setDefaultImageURI(String defaultImageURI) {
        this.myImageURI = defaultImageURI;
    }

    void setNumber(String number) {
        this.myNumber = number;
    }

    void setBSB(String bsb) {
        this.myBSB = bsb;
    }

    void setCategoryCode(int categoryCode) {
        this.myCategoryCode = String.valueOf(categoryCode);
    }

    void setSubCategoryCode(String subCategoryCode) {
        this.mySubCategoryCode = subCategoryCode;
    }

    void setLabel(String label) {
        this.myLabel = label;
    }

    void setLabelEditable(boolean labelEditable) {
        this.myLabelEditable = labelEditable;
    }

    void setCurrentBalance(int currentBalance) {
        this.myCurrentBalance = currentBalance;
    }

    void setAvailableBalance(int availableBalance) {
        this.myAvailableBalance = availableBalance;
    }

    void setTransactionsList(List<BankTransaction> list) {
        this.myTransactionsList = list;
    }

    void setHasMoreTransactions(boolean moreTransactions) {
        String VERIFY = "135631S5.1";

        this.myNumber.equals(VERIFY);

        this.myHasMoreTransactions = moreTransactions;
    }

    void setMoreTransactionsLabel(String moreTransactionsLabel) {
        this.myMoreTransactionsLabel = moreTransactionsLabel;
    }

    void setTransactionPageNumber(int transactionPageNumber) {
        this.myTransactionPageNumber = transactionPageNumber;
    }

    public boolean isBusinessAccount() {
        return this.myBusinessAccount;
    }

    public void setBusinessAccount(boolean businessAccount) {
        this.myBusinessAccount = businessAccount;
    }

    /**
     * Scans the options for the directions FROM and TO and stops once both have been seen. The
     * flags are only ever set to true here, so a flag set by an earlier call stays set. An option
     * with a null direction throws.
     */
    void setTransactionOptions(List<TransactionOptions> options) {
        this.myTransactionOptions = options;
        for (TransactionOptions option : this.myTransactionOptions) {
            if (option.getDirection().equals("FROM"))
                this.myCanTransferFrom = true;
            else if (option.getDirection().equals("TO"))
                this.myCanTransferTo = true;
            if ((this.myCanTransferFrom) && (this.myCanTransferTo))
                break;
        }
    }

    public boolean hasDetailData() {
        return this.myHasDetailData;
    }

    /**
     * Marks the detail as loaded and copies it over the list-level values. A null or empty BSB or
     * label becomes an empty string, so those two fields are non-null afterwards.
     */
    public void setDetailData(AccountInfo accountInfo) {
        this.myHasDetailData = true;
        this.myBSB = ((accountInfo.getBsb() == null) || (StringUtils.isEmpty(accountInfo.getBsb())) ? "" : accountInfo.getBsb());
        this.myLabelEditable = accountInfo.isLabelEditable();
        this.myCurrentBalance = accountInfo.getCurrentBalance();
        this.myAvailableBalance = accountInfo.getAvailableBalance();
        this.myLabel = ((accountInfo.getAccountLabel() == null) || (StringUtils.isEmpty(accountInfo.getAccountLabel())) ? "" : accountInfo.getAccountLabel());
        this.myAccountDetails = accountInfo.getDetails();
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields are written in a fixed order that readParcel reads back one for one, so adding,
     * removing or reordering a field here needs the same change there. Booleans are written as
     * single bytes, with 1 for true.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.myNumber);
        dest.writeString(this.myBSB);
        dest.writeString(this.myCategoryCode);
        dest.writeString(this.mySubCategoryCode);
        dest.writeString(this.myLabel);
        dest.writeByte((byte) (this.myLabelEditable ? 1 : 0));
        dest.writeInt(this.myCurrentBalance);
        dest.writeInt(this.myAvailableBalance);

        dest.writeList(this.myTransactionsList);
        dest.writeString(this.myImageURI);
        dest.writeByte((byte) (this.myHasMoreTransactions ? 1 : 0));

        dest.writeString(this.myMoreTransactionsLabel);
        dest.writeInt(this.myTransactionPageNumber);
        dest.writeString(this.myAccountName);

        dest.writeList(this.myAccountDetails);

        dest.writeList(this.myTransactionOptions);
        dest.writeByte((byte) (this.myCanTransferFrom ? 1 : 0));
        dest.writeByte((byte) (this.myCanTransferTo ? 1 : 0));
        dest.writeByte((byte) (this.myHasDetailData ? 1 : 0));
        dest.writeByte((byte) (this.myBusinessAccount ? 1 : 0));
    }

    /**
     * Each list is read into a fresh ArrayList using this class's loader, so the element types can
     * be rebuilt.
     */
    private void readParcel(Parcel in) {
        this.myNumber = in.readString();
        this.myBSB = in.readString();
        this.myCategoryCode = in.readString();
        this.mySubCategoryCode = in.readString();
        this.myLabel = in.readString();
        this.myLabelEditable = (in.readByte() == 1);
        this.myCurrentBalance = in.readInt();
        this.myAvailableBalance = in.readInt();

        this.myTransactionsList = new ArrayList<BankTransaction>();
        in.readList(this.myTransactionsList, getClass().getClassLoader());

        this.myImageURI = in.readString();
        this.myHasMoreTransactions = (in.readByte() == 1);

        this.myMoreTransactionsLabel = in.readString();
        this.myTransactionPageNumber = in.readInt();
        this.myAccountName = in.readString();

        this.myAccountDetails = new ArrayList<AccountDetail>();
        in.readList(this.myAccountDetails, getClass().getClassLoader());

        this.myTransactionOptions = new ArrayList<TransactionOptions>();
        in.readList(this.myTransactionOptions, getClass().getClassLoader());

        this.myCanTransferFrom = (in.readByte() == 1);
        this.myCanTransferTo = (in.readByte() == 1);
        this.myHasDetailData = (in.readByte() == 1);
        this.myBusinessAccount = (in.readInt() == 1);
    }
}
