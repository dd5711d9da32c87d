/*
 * Keeps fetched reference data in one lazily created instance shared across callers. Validation
 * rules and transaction types are held as lists of string maps, and available methods as a string
 * array. The setters keep a reference to the object passed in, so later changes to that list or
 * array show through the getters. Each getter returns null until its setter has run.
 */
package com.drabevex.bancapp.android.bat.util;

import java.util.ArrayList;
import java.util.HashMap;

public class Helpers {

    private static Helpers instance;

    private int data;
    
    private ArrayList<HashMap<String, String>> validationRulesList;
    private ArrayList<HashMap<String, String>> transactionTypesList;
    private String[] availableMethodsList;

    
    private Helpers(){}

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized Helpers getInstance(){
        if(instance == null){
        	instance = new Helpers();
        }
        return instance;
    }

    public void setData(int data) {
        this.data = data;
    }
    public int getData() {
        return this.data;
    }

    public void setValidationRulesList(ArrayList<HashMap<String, String>> list) {
    	this.validationRulesList = list;
    }
    public ArrayList<HashMap<String, String>> getValidationRulesList() {
    	return this.validationRulesList;
    }

    public void setAvailableMethodsList(String[] list) {
    	this.availableMethodsList = list;
    }
    public String[] getAvailableMethodsList() {
    	return this.availableMethodsList;
    }

    public void setTransactionTypesList(ArrayList<HashMap<String, String>> list) {
    	this.transactionTypesList = list;
    }
    public ArrayList<HashMap<String, String>> getTransactionTypesList() {
    	return this.transactionTypesList;
    }

}
