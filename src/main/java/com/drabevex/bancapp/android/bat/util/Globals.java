/*
 * Holds app-wide loading flags and counters in one lazily created instance. It records whether
 * available methods, validation rules, transaction types and accounts have been fetched, and which
 * transaction pages have loaded. It also keeps the last transaction page, an account-details index
 * and the account count.
 */
package com.drabevex.bancapp.android.bat.util;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    private static Globals instance;

    private int data;
    
    private int nrOfAccounts;

    private int transactionsIndex;
    private int transactionsLastPage;
    private int accountsDetailsIndex;
    
    /**
     * Each flag stays null until its setter is called, so its getter can return null rather than
     * false.
     */
    private Boolean gotAvailableMethods, gotValidationRules, gotTransactionTypes, gotAccounts;
    private List<Boolean> gotTransactions = new ArrayList<Boolean>();

    
    private Globals(){}

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized Globals getInstance(){
        if(instance == null){
            instance = new Globals();
        }
        return instance;
    }

    public void setData(int data) {
        this.data = data;
    }
    public int getData() {
        return this.data;
    }
    
    public void setNrOfAccounts(int nrOfAccounts) {
        this.nrOfAccounts = nrOfAccounts;
    }
    public int getNrOfAccounts() {
        return this.nrOfAccounts;
    }

    public void setGotAccountDetails(int index) {
    	this.accountsDetailsIndex = index;
    }
    public int getGotAccountDetails() {
        return this.accountsDetailsIndex;
    }

    /**
     * Marks the page at index as loaded; lower pages not yet set read false. getGotTransactions(i)
     * therefore needs a prior call with an index of at least i.
     */
    public void setGotTransactions(int index) {
    	// Pads the list with false so that set(index) stays in range, e.g. setGotTransactions(2)
    	// on an empty list gives [false, false, true].
    	while (this.gotTransactions.size() <= index) {
    		this.gotTransactions.add(false);
    	}
    	this.gotTransactions.set(index, true);
    }
    public Boolean getGotTransactions(int index) {
    	// Throws IndexOutOfBoundsException when index is past the highest index passed to
    	// setGotTransactions.
    	return this.gotTransactions.get(index);
    }

    public void setGotTransactionsLastPage(int index) {
    	this.transactionsLastPage = index;
    }
    public int getGotTransactionsLastPage() {
        return this.transactionsLastPage;
    }

    public void setGotAvailableMethods(Boolean bool) {
    	this.gotAvailableMethods = bool;
    }
    public Boolean getGotAvailableMethods() {
    	return this.gotAvailableMethods;
    }

    public void setGotValidationRules(Boolean bool) {
    	this.gotValidationRules = bool;
    }
    public Boolean getGotValidationRules() {
    	return this.gotValidationRules;
    }

    public void setGotTransactionTypes(Boolean bool) {
    	this.gotTransactionTypes = bool;
    }
    public Boolean getGotTransactionTypes() {
    	return this.gotTransactionTypes;
    }


    public void setGotAccounts(Boolean bool) {
    	this.gotAccounts = bool;
    }
    public Boolean getGotAccounts() {
    	return this.gotAccounts;
    }
    
}
