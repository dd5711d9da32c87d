/*
 * Models the campaign manifest mapped by Gson: a serial and a list of campaigns. Each campaign has
 * labels, links, calls to action, content, targets, brands and a modified time. When the list is
 * read through CampaignListDeserializer, campaigns not aimed at bancapp arrive as null entries, so
 * runClean must be called before the list is used.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The campaign manifest, holding the list of campaigns and its serial.
 */
public class CampaignManifestItem
{
    private static final String TARGET_BANCAPP = "bancapp";
    @SerializedName("campaignList")
    private List<CampaignList> myCampaignLists = new ArrayList<>();
    @SerializedName("serial")
    private int mySerial;
    private boolean myStatus;

    public void setStatus(boolean status) { myStatus = status; }
    public boolean getStatus() { return myStatus; }

    /**
     * Gets the campaign lists.
     *
     * @return the campaign lists
     */
    public List<CampaignList> getCampaignLists() { return myCampaignLists; }

    public int getSerial() { return mySerial; }

    /**
     * Removes the null entries left by campaigns that were filtered out while deserializing.
     */
    public void runClean()
    {
        // Removes every null entry, not just the first. For example, [a, null, b, null] becomes
        // [a, b].
        myCampaignLists.removeAll(Collections.singleton(null));
    }

    public static class CampaignList
    {
        @SerializedName("label")
        private String myLabel;
        @SerializedName("url")
        private String myUrl;
        @SerializedName("imageUrl")
        private String myImageUrl;
        @SerializedName("ordering")
        private String myOrdering;
        @SerializedName("ctaList")
        private List<CTAList> myCtaList;
        @SerializedName("content")
        private Content myContent;
        @SerializedName("targets")
        private List<String> myTargets;
        @SerializedName("brands")
        private List<String> myBrands;
        /**
         * Filled by CalendarDeserializer from a millisecond timestamp when campaigns are read
         * through CampaignListDeserializer.
         */
        @SerializedName("modified")
        private Calendar myModified;

        public String getLabel() { return myLabel; }

        public String getUrl() { return myUrl; }

        public String getImageUrl() { return myImageUrl; }

        public String getOrdering() { return myOrdering; }

        public Content getContent() { return myContent; }

        public List<String> getTargets() { return myTargets; }

        public List<String> getBrands() { return myBrands; }

        public Calendar getModified() { return myModified; }

        public List<CTAList> getCtaList() { return myCtaList; }
    }
}
