/*
 * Holds a serial, a status flag and a growing list of news items. The outer fields have no
 * @SerializedName and are filled through setters and addNewsItems, while each NewsItem is bound
 * from JSON by Gson, including two Calendar dates.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsManifestItem {

	private int mySerial;

	private boolean myStatus;

	private List<NewsItem> myNewsItems = new ArrayList<NewsItem>();

	public int getSerial() {
		return mySerial;
	}

	public void setSerial(int serial) {
		mySerial = serial;
	}

	public boolean isStatus() {
		return myStatus;
	}

	public void setStatus(boolean status) {
		myStatus = status;
	}

	public List<NewsItem> getNewsItems() {
		return myNewsItems;
	}

	/**
	 * Appends to the live list with no null or duplicate check. getNewsItems returns that same
	 * list, so its callers see each addition.
	 */
	public void addNewsItems(NewsItem item) {
		myNewsItems.add(item);
	}

	public static class NewsItem {

		@SerializedName("contentId")
		private String myContentId;

		@SerializedName("title")
		private String myTitle;

		@SerializedName("intro")
		private String myIntro;

		@SerializedName("text")
		private String myText;

		@SerializedName("modified")
		private Calendar myModified;

		@SerializedName("alertDate")
		private Calendar myAlertDate;

		public String getContentId() {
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

		public Calendar getModified() {
			return myModified;
		}

		public Calendar getAlertDate() {
			return myAlertDate;
		}

	}
}
