/*
 * Gson-mapped holder for a content string and its contentId. NO_CONTENT_ID is the string "0",
 * available for comparison with getContentId.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class TermsAndConditions {
    
    public static final String NO_CONTENT_ID ="0";

    @SuppressWarnings("unused")
    @SerializedName("content")
    private String myContent;

    @SuppressWarnings("unused")
    @SerializedName("contentId")
    private String myContentId;

    public String getContentId() {
        return myContentId;
    }

    public String getContent() {
        return myContent;
    }

}
