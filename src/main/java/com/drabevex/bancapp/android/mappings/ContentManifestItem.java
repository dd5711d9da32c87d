/*
 * Models a content manifest as three levels that Gson fills from JSON. The item holds a serial and
 * a list of PageList, each PageList holds PageListItem entries, and each PageListItem points to a
 * Content and a list of CTAList. Both page lists start empty, so addPageList and addPageListItem
 * can append without a null check when the structure is built in code.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents an item in a <code>ContentManifest</code>.
 */
public class ContentManifestItem {

    @SerializedName("serial")
    private int mySerial;
    @SerializedName("pageList")
    private List<PageList> myPageLists = new ArrayList<>();
    private boolean myStatus;

    public List<PageList> getPageLists() {
        return myPageLists;
    }

    public int getSerial() {
        return mySerial;
    }

    public void setSerial(int serial) {
        this.mySerial = serial;
    }

    public boolean isStatus() {
        return myStatus;
    }

    public void setStatus(boolean status) {
        this.myStatus = status;
    }

    public void addPageList(PageList list) {
        myPageLists.add(list);
    }

    public static class PageList {

        @SerializedName("pageList")
        private List<PageListItem> myItems = new ArrayList<>();
        private String myName;

        public String getName() {
            return myName;
        }

        public void setName(String name) {
            this.myName = name;
        }

        public List<PageListItem> getItems() {
            return myItems;
        }

        public void addPageListItem(PageListItem item) {
            myItems.add(item);
        }
    }

    public static class PageListItem {

        @SerializedName("apiContentId")
        private String myApiContentId;
        @SerializedName("label")
        private String myLabel;
        /**
         * Kept as a String, so any comparison on it is textual unless it is converted, and "10"
         * sorts before "9".
         */
        @SerializedName("ordering")
        private String myOrdering;
        @SerializedName("imageUrl")
        private String myImageUrl;
        @SerializedName("url")
        private String myUrl;
        /**
         * Parsed into a Calendar; ISOCalendarDeserializer is the document's adapter for turning a
         * date string into one.
         */
        @SerializedName("modified")
        private Calendar myModified;
        @SerializedName("content")
        private Content myContent;
        /**
         * Stays null when the key is absent, unlike the pre-filled page lists.
         */
        @SerializedName("ctaList")
        private List<CTAList> myCtaList;

        public String getApiContentId() {
            return myApiContentId;
        }

        public String getLabel() {
            return myLabel;
        }

        public String getOrdering() {
            return myOrdering;
        }

        public String getImageUrl() {
            return myImageUrl;
        }

        public String getUrl() {
            return myUrl;
        }

        public Calendar getModified() {
            return myModified;
        }

        public Content getContent() {
            return myContent;
        }

        public List<CTAList> getCtaList() {
            return myCtaList;
        }
    }
}
