package com.drabevex.bancapp.android.pojo;

import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.LastPayDateInfo;

import java.io.Serializable;
import java.util.Calendar;

public class SchedulePayment implements Serializable {

    /**
     * Matches NO_PAYMENT_ID, so a new payment has no id.
     */
    private int myPaymentId = -1;

    public static final int NO_PAYMENT_ID = -1;
    public static final int PAYMENT_COUNT_NOT_SET = 0;
    public static final int PAYMENT_COUNT_ONCE = 1;

    private Calendar myStartDate;
    private Calendar myEndDate;
    private Calendar myNextDate;
    private int myNoOfPayments;
    private Frequency myFrequency;

    private LastPayDateInfo myLastPayDateInfo;
    private String boService, boServiceLabel;
    private PayeeType payeeType;
    public SchedulePayment() {
        // With a start date of now, no end date and no count, getPaymentType returns PAY_NOW.
        myStartDate = Calendar.getInstance();
        myNoOfPayments = PAYMENT_COUNT_NOT_SET;
    }

    public Calendar getStartDate() {
        return myStartDate;
    }

    /**
     * The Calendar is stored as given, not copied, so later changes by the caller show here.
     */
    public void setStartDate(Calendar mStartDate) {
        this.myStartDate = mStartDate;
    }

    public Calendar getEndDate() {
        return myEndDate;
    }

    public Calendar getNextDate() {
        return myNextDate;
    }

    public void setEndDate(Calendar endDate) {
        this.myEndDate = endDate;
    }

    public void setnextDate(Calendar mDate) {
        this.myNextDate = mDate;
    }

    /**
     * PAY_NOW is not ONCE_OFF, so a payment dated today that has a frequency returns the stored
     * count, which may be 0. With no frequency or a once-off type, the result is always 1.
     */
    public int getNoOfPayments() {
        //Default Value
        int noOfPayments = 1;

        //Check for recurring details
        if (myFrequency != null && getPaymentType() != PaymentType.ONCE_OFF) {
            noOfPayments = myNoOfPayments;
        }
        return noOfPayments;
    }

    public void setNoOfPayments(int noOfPayments) {
        this.myNoOfPayments = noOfPayments;
    }

    /**
     * Returns the payment schedule Frequency
     *
     * @return
     */
    public Frequency getFrequency() {
        return myFrequency;
    }

    /**
     * Sets the payment schedule Frequency
     *
     * @param frequency
     */
    public void setFrequency(Frequency frequency) {
        this.myFrequency = frequency;
    }

    public int getPaymentId() {
        return myPaymentId;
    }

    public void setPaymentId(int paymentId) {
        this.myPaymentId = paymentId;
    }

    /**
     * Gets the payment type, based on payment settings
     *
     * @return
     */
    public PaymentType getPaymentType() {

        Calendar currentDate = Calendar.getInstance();

        // Only day, month and year are compared, so any time on today's date counts. This check
        // runs before the frequency check, so a single payment dated today is PAY_NOW even with a
        // recurring frequency; one with a payment id is an existing scheduled payment, never PAY_NOW.
        if (myPaymentId == NO_PAYMENT_ID && (currentDate.get(Calendar.DAY_OF_MONTH) == myStartDate.get(Calendar.DAY_OF_MONTH)) &&
                (currentDate.get(Calendar.MONTH) == myStartDate.get(Calendar.MONTH)) &&
                (currentDate.get(Calendar.YEAR) == myStartDate.get(Calendar.YEAR)) &&
                myEndDate == null && myNoOfPayments <= 1) {
            return PaymentType.PAY_NOW;
        }

        // "O" is the once-off frequency unit
        if (myFrequency == null || "O".equals(myFrequency.getFreqUnit())) {
            return PaymentType.ONCE_OFF;
        }

        return PaymentType.RECURRING;
    }

    public PayeeType getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(PayeeType payeeType) {
        this.payeeType = payeeType;
    }

    public void setPayeeType(int payeeType) {
        // An unknown code stores null.
        this.payeeType = PayeeType.getPayeeType(payeeType);
    }

    public LastPayDateInfo getLastPayDateInfo() {
        return myLastPayDateInfo;
    }

    public void setLastPayDateInfo(LastPayDateInfo myLastPayDateInfo) {
        this.myLastPayDateInfo = myLastPayDateInfo;
    }

    public String getBoService() {
        return this.boService;
    }

    public void setBoService(String boService) {
        this.boService = boService;
    }

    public String getBoServiceLabel() {
        return this.boServiceLabel;
    }

    public void setBoServiceLabel(String label) {
        this.boServiceLabel = label;
    }

    public static enum PaymentType {
        PAY_NOW,
        ONCE_OFF,
        RECURRING
    }
}
