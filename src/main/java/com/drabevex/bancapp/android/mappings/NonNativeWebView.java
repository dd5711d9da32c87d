/*
 * Describes a web view entry (numeric id, key, label and URL), bound from JSON by Gson and passed
 * through a Parcel. writeToParcel and readFromParcel handle the fields in the same order: an int,
 * then three strings. A field with no matching key or parcel value stays 0 or null.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NonNativeWebView implements Parcelable {

	@SerializedName("webViewId")
	private int myWebViewId;

	@SerializedName("webViewKey")
	private String myWebViewKey;

	@SerializedName("label")
	private String myLabel;

	@SerializedName("url")
	private String myUrl;

	public static final Creator<NonNativeWebView> CREATOR = new Creator<NonNativeWebView>() {
		@Override
		public NonNativeWebView createFromParcel(Parcel source) {
			return new NonNativeWebView(source);
		}

		@Override
		public NonNativeWebView[] newArray(int size) {
			return new NonNativeWebView[size];
		}
	};

	public NonNativeWebView() {
	}

	public NonNativeWebView(Parcel in) {
		readFromParcel(in);
	}

	public int getWebViewId() {
		return myWebViewId;
	}

	public String getWebViewKey() {
		return myWebViewKey;
	}

	public String getLabel() {
		return myLabel;
	}

	public String getMyUrl() {
		return myUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(myWebViewId);
		dest.writeString(myWebViewKey);
		dest.writeString(myLabel);
		dest.writeString(myUrl);
	}

	/**
	 * Public, so it can also overwrite every field of an existing instance. The parcel must be
	 * positioned at data written by writeToParcel.
	 */
	public void readFromParcel(final Parcel in) {
		myWebViewId = in.readInt();
		myWebViewKey = in.readString();
		myLabel = in.readString();
		myUrl = in.readString();
	}
}
