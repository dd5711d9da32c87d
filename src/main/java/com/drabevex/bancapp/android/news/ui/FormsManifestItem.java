/*
 * Holds a forms manifest that Gson fills from JSON: a serial number, a list of form entries (API
 * id, label, form and image URLs, product type name) and a status flag that code can also set
 * through setStatus.
 */
package com.drabevex.bancapp.android.news.ui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormsManifestItem {
	@SerializedName("serial")
	private int mySerial;
	private boolean myStatus;
	@SerializedName("formsList")
	private List<FormsList> myFormsLists;

	public static class FormsList {
        @SerializedName("apiFormId")
        private String myAPIFormId;
		@SerializedName("label")
		private String myLabel;
		@SerializedName("formUrl")
		private String myFormUrl;
		@SerializedName("imageUrl")
		private String myImageUrl;
		@SerializedName("productTypeSafeName")
		private String myProductTypeSafeName;

        public String getAPIFormId() {
            return myAPIFormId;
        }
		public String getLabel() {
			return myLabel;
		}
		public String getFormUrl() {
			return myFormUrl;
		}
		public String getImageUrl() {
			return myImageUrl;
		}
		public String getProductTypeSafeName() {
			return myProductTypeSafeName;
		}
	}

	public void setStatus(boolean status) {
		myStatus = status;
	}

	public boolean getStatus() {
		return myStatus;
	}

	/**
	 * Returns the list exactly as Gson built it, so it is null when the JSON had no formsList key.
	 */
	public List<FormsList> getFormsLists() {
		return myFormsLists;
	}

	public int getSerial() {
		return mySerial;
	}
}
