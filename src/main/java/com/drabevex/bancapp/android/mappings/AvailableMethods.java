/*
 * Holds the method names and per-option input rules returned by the server, filled by Gson.
 * TransactionInputRules turns the int "manualInput" flag into a boolean.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for AvailableMethods
 */
public class AvailableMethods {

  @SerializedName("methods")
  private List<String> myMethods;

  /**
   * Starts as an empty list, so getTransactionInputRules returns an empty list rather than null
   * when the JSON omits the key.
   */
  @SerializedName("transactionInputRules")
  private List<TransactionInputRules> myTransactionInputRules = new ArrayList<TransactionInputRules>();

  public List<String> getMethods() {
    return myMethods;
  }

  public List<TransactionInputRules> getTransactionInputRules() {
    return myTransactionInputRules;
  }

  public static class TransactionInputRules {

    private static final int BOOLEAN_INT_FALSE = 0;

    @SerializedName("transactionOptionLabel")
    private String myTransactionOptionLabel;

    @SerializedName("manualInput")
    private int myManualInput;

    public String getTransactionOptionLabel() {
      return myTransactionOptionLabel;
    }

    public boolean isManualInput() {
      // Any value other than 0 counts as true, so both 1 and 2 mean manual input.
      return myManualInput != BOOLEAN_INT_FALSE;
    }
  }
}
