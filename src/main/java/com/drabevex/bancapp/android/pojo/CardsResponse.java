/*
 * Holds a bank card and an integer status, and inherits the challenge field and its accessors from
 * Challenger, so one object carries a card result together with any accompanying challenge.
 */
package com.drabevex.bancapp.android.pojo;

import com.drabevex.bancapp.android.mappings.BankCard;

/**
 * Getter and Setter for card details and its status
 */
public class CardsResponse extends Challenger {

    private BankCard myBankCard;
    private int myStatus;

    public BankCard getBankCard() {
        return myBankCard;
    }

    public void setBankCard(BankCard myNewBankCard) {
        this.myBankCard = myNewBankCard;
    }

    public int getStatus() {
        return myStatus;
    }

    public void setStatus(int myResponseStatus) {
        this.myStatus = myResponseStatus;
    }


}
