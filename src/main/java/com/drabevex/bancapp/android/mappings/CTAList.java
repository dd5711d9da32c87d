package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

/**
 * A call-to-action entry of a campaign, with its label and url.
 */
public class CTAList
{
    /**
     * Each field stays null when its key is missing from the JSON.
     */
    @SerializedName("label")
    private String myLabel;
    @SerializedName("url")
    private String myUrl;

    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() { return myLabel; }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() { return myUrl; }
}
