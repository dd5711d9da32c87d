/*
 * Gson model for one content entry: an id, a title, an intro, the body text and a date kept as its
 * raw string, with read-only getters. ContentManifestItem.PageListItem holds one under its
 * "content" key.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class Content {

    @SerializedName("date")
    private String myDate;
    @SerializedName("intro")
    private String myIntro;
    @SerializedName("contentId")
    private int myContentId;
    @SerializedName("title")
    private String myTitle;
    @SerializedName("text")
    private String myText;

    public Content() {

    }

    public int getContentId() {
        return myContentId;
    }

    public String getTitle() {
        return myTitle;
    }

    public String getIntro() {
        return myIntro;
    }

    public String getText() {
        return myText;
    }

    public String getDate() {
        return myDate;
    }
}
