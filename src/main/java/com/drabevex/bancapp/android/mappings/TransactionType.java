/*
 * Gson-mapped wrapper holding the methods list of strings read from JSON.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionType {

    /*
        List of methods
     */
    @SuppressWarnings("unused")
    @SerializedName("methods")
    private List<String> myMethods;
}
