/*
 * Plain holder for a list of BankTransaction entries plus a flag and a label about further
 * transactions. It carries no JSON mapping annotations and is filled only through its setters.
 */
package com.drabevex.bancapp.android.mappings;

import java.util.List;

public class TransactionsContainer {
    /**
     * Null until setTransactionsList is called; the getter returns the stored list itself, not a
     * copy.
     */
    private List<BankTransaction> myTransactionsList;

    public List<BankTransaction> getTransactionsList() {
        return myTransactionsList;
    }

    public void setTransactionsList(List<BankTransaction> myTransactionsList) {
        this.myTransactionsList = myTransactionsList;
    }

    private boolean myHasMoreTransactions;

    public boolean hasMoreTransactions() {
        return myHasMoreTransactions;
    }

    public void setHasMoreTransactions(boolean tMoreTransactions) {
        this.myHasMoreTransactions = tMoreTransactions;
    }

    private String myMoreTransactionsLabel;

    public String getMoreTransactionsLabel() {

        return myMoreTransactionsLabel;
    }

    public void setMoreTransactionsLabel(String tMoreTransactionsLabel) {
        this.myMoreTransactionsLabel = tMoreTransactionsLabel;
    }

}
