package com.drabevex.bancapp.android.pojo;

import com.drabevex.bancapp.android.managers.BankAccount;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Setters return this so calls can be chained, as in new
 * TransferPayment().setToBsb(bsb).setAmountInCents(1250). Serializing needs a BankAccount that is
 * Serializable, or NotSerializableException is thrown when an account is set.
 */
public class TransferPayment implements Serializable {

    private BankAccount myAccount;
    private String myToBsb;
    private String myToAccountNum, myToAccountName;
    /**
     * The amount is held in whole cents, such as 1250 for 12.50, which avoids floating-point
     * rounding.
     */
    private long myAmountInCents;
    private Calendar myTransferDate;
    private String myBillerName, myBillerCode, myCRN, myDesc;

    /**
     * @return the account
     */
    public BankAccount getAccount() {
        return myAccount;
    }

    /**
     * @param account the account to set
     */
    public TransferPayment setAccount(BankAccount account) {
        this.myAccount = account;
        return this;
    }

    /**
     * @return the BSB
     */
    public String getToBsb() {
        return myToBsb;
    }

    /**
     * @param toBsb the BSB to set
     */
    public TransferPayment setToBsb(String toBsb) {
        this.myToBsb = toBsb;
        return this;
    }


    /**
     * @return the toAccountNum
     */
    public String getToAccountNum() {
        return myToAccountNum;
    }

    /**
     * @param toAccountNum the toAccountNum to set
     */
    public TransferPayment setToAccountNum(String toAccountNum) {
        this.myToAccountNum = toAccountNum;
        return this;
    }

    /**
     * @return the toAccountName
     */
    public String getToAccountName() {
        return myToAccountName;
    }

    /**
     * @param toAccountName the toAccountName to set
     */
    public TransferPayment setToAccountName(String toAccountName) {
        this.myToAccountName = toAccountName;
        return this;
    }

    /**
     * @return the transferDate
     */
    public Calendar getTransferDate() {
        return myTransferDate;
    }

    /**
     * @param transferDate the transferDate to set
     */
    public TransferPayment setTransferDate(Calendar transferDate) {
        // The Calendar is stored by reference, not copied, so later changes by the caller alter
        // this transfer date.
        this.myTransferDate = transferDate;
        return this;
    }

    /**
     * @return the amountInCents
     */
    public long getAmountInCents() {
        return myAmountInCents;
    }

    /**
     * @param amountInCents the amountInCents to set
     */
    public TransferPayment setAmountInCents(long amountInCents) {
        this.myAmountInCents = amountInCents;
        return this;
    }

    /**
     * @return the billerName
     */
    public String getBillerName() {
        return myBillerName;
    }

    /**
     * @param billerName the billerName to set
     */
    public TransferPayment setBillerName(String billerName) {
        this.myBillerName = billerName;
        return this;
    }

    /**
     * @return the billerCode
     */
    public String getBillerCode() {
        return myBillerCode;
    }

    /**
     * @param billerCode the billerCode to set
     */
    public TransferPayment setBillerCode(String billerCode) {
        this.myBillerCode = billerCode;
        return this;
    }

    /**
     * @return the CRN
     */
    public String getCRN() {
        return myCRN;
    }

    /**
     * @param CRN the CRN to set
     */
    public TransferPayment setCRN(String CRN) {
        this.myCRN = CRN;
        return this;
    }

    public String getDesc() {
        return myDesc;
    }

    public TransferPayment setDesc(String desc) {
        this.myDesc = desc;
        return this;
    }

}
