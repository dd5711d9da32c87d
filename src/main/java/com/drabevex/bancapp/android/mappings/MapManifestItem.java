/*
 * Maps the map manifest JSON onto objects through Gson: the top-level object holds a serial number
 * and three lists (locations, categories and additional information), and each list element is
 * bound field by field to a nested static class through its @SerializedName keys. After parsing,
 * clean() strips null elements from the three lists, so code that loops over them needs no null
 * checks. The status flag is not tied to any manifest key and changes only through setStatus.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class maps json for map manifest
 */
public class MapManifestItem {

	/**
	 * Defaults to 0 when the manifest has no serial key, since Gson leaves an absent int field at
	 * its default.
	 */
	@SerializedName("serial")
	private int mySerial;

	/**
	 * The three lists start empty, so when a key is missing from the JSON the getters return an
	 * empty list rather than null.
	 */
	@SerializedName("locations")
	private List<Location> myLocations = new ArrayList<Location>();

	@SerializedName("categories")
	private List<Categories> myCategories = new ArrayList<Categories>();

	@SerializedName("additionalInformation")
	private List<AdditionalInfo> myAdditionalInfo = new ArrayList<AdditionalInfo>();

	private boolean myStatus;

	public void setStatus(boolean status) {
		myStatus = status;
	}

	public boolean getStatus() {
		return myStatus;
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes show up in this manifest and in
	 * later calls to clean().
	 */
	public List<Location> getLocations() {
		return myLocations;
	}

	public List<Categories> getCategories() {
		return myCategories;
	}

	public List<AdditionalInfo> getAdditionalInfo() {
		return myAdditionalInfo;
	}

	public int getSerial() {
		return mySerial;
	}

	/**
	 * Removes every null element from all three lists while keeping the other entries in order.
	 * For example, a locations array parsed as [A, null, B] becomes [A, B]. A second call changes
	 * nothing.
	 */
	public void clean() {
		myLocations.removeAll(Collections.singleton(null));
		myCategories.removeAll(Collections.singleton(null));
		myAdditionalInfo.removeAll(Collections.singleton(null));
	}

	/**
	 * Class maps to location properties
	 */
	public static class Location {

		@SerializedName("id")
		private String myId;

		@SerializedName("name")
		private String myName;

		@SerializedName("address")
		private String myAddress;

		@SerializedName("suburb")
		private String mySuburb;

		@SerializedName("state")
		private String myState;

		/**
		 * Kept as a String, so a code with a leading zero is stored exactly as sent.
		 */
		@SerializedName("postcode")
		private String myPostCode;

		@SerializedName("phone")
		private String myPhone;

		/**
		 * Latitude and longitude stay as the raw strings from the JSON; any numeric use must parse
		 * them first.
		 */
		@SerializedName("lat")
		private String myLat;

		@SerializedName("lng")
		private String myLng;

		@SerializedName("email")
		private String myEmail;

		@SerializedName("fax")
		private String myFax;

		@SerializedName("pageImage")
		private String myPageImage;

		@SerializedName("tradingHours")
		private String myTradingHours;

		/**
		 * Unlike delete, published is kept as a String, so its value is not converted to true or
		 * false here.
		 */
		@SerializedName("published")
		private String myPublished;

		/**
		 * Holds the JSON categoryId value even though the field and getter say category.
		 */
		@SerializedName("categoryId")
		private String myCategory;

		@SerializedName("headOffice")
		private String myHeadOffice;

		@SerializedName("subHeading")
		private String mySubHeading;

		@SerializedName("locationModified")
		private String myLocationModified;

		@SerializedName("pin")
		private String myPin;

		@SerializedName("categoryModified")
		private String myCategoryModified;

		/**
		 * A primitive boolean, so a location with no delete key reads as false.
		 */
		@SerializedName("delete")
		private boolean myIsDeleted;

		@SerializedName("postalAddress")
		private String myPostalAddress;

		@SerializedName("postalSuburb")
		private String myPostalSuburb;

		@SerializedName("postalState")
		private String myPostalState;

		@SerializedName("postalPostcode")
		private String myPostalPostcode;

		@SerializedName("internationalNumber")
		private String myInternationalNumber;

		@SerializedName("twitterName")
		private String myTwitterName;

		@SerializedName("facebookId")
		private String myFacebookId;

		@SerializedName("stolenCardsHotline")
		private String myStolenCardsHotline;

		@SerializedName("internationalStolenCardsHotline")
		private String myInternationalStolenCardsHotline;

		public String getId() {
			return myId;
		}

		public String getName() {
			return myName;
		}

		public String getAddress() {
			return myAddress;
		}

		public String getSuburb() {
			return mySuburb;
		}

		public String getPostCode() {
			return myPostCode;
		}

		public String getState() {
			return myState;
		}

		public String getPhone() {
			return myPhone;
		}

		public String getFax() {
			return myFax;
		}

		public String getEmail() {
			return myEmail;
		}

		public String getPageImage() {
			return myPageImage;
		}

		public String getLat() {
			return myLat;
		}

		public String getPublished() {
			return myPublished;
		}

		public String getCategory() {
			return myCategory;
		}

		public String getLng() {
			return myLng;
		}

		public String getTradingHours() {
			return myTradingHours;
		}

		public String getSubHeading() {
			return mySubHeading;
		}

		public String getHeadOffice() {
			return myHeadOffice;
		}

		public String getLocationModified() {
			return myLocationModified;
		}

		public String getPin() {
			return myPin;
		}

		public String getCategoryModified() {
			return myCategoryModified;
		}

		public boolean getIsDeleted() {
			return myIsDeleted;
		}

		public String getPostalAddress() {
			return myPostalAddress;
		}

		public String getPostalSuburb() {
			return myPostalSuburb;
		}

		public String getPostalState() {
			return myPostalState;
		}

		public String getPostalPostcode() {
			return myPostalPostcode;
		}

		public String getInternationalNumber() {
			return myInternationalNumber;
		}

		public String getTwitterName() {
			return myTwitterName;
		}

		public String getFacebookId() {
			return myFacebookId;
		}

		public String getStolenCardsHotline() {
			return myStolenCardsHotline;
		}

		public String getInternationalStolenCardsHotline() {
			return myInternationalStolenCardsHotline;
		}
	}

	/**
	 * class maps to categories data
	 */
	public static class Categories {

		@SerializedName("id")
		private String myId;

		@SerializedName("name")
		private String myName;

		/**
		 * Keys in this class mix snake_case (main_category, default_image) with camelCase. Each
		 * key must match the JSON exactly, or the field stays null.
		 */
		@SerializedName("main_category")
		private String myMainCategory;

		@SerializedName("default_image")
		private String myDefaultImage;

		@SerializedName("pin")
		private String myPin;

		/**
		 * The JSON key is cfModified, although the field and accessors say modified.
		 */
		@SerializedName("cfModified")
		private String myModified;

		/**
		 * Parsed as a boolean, while showInMap below is kept as a String. A missing
		 * selectedByDefault or delete key leaves the value false.
		 */
		@SerializedName("selectedByDefault")
		private boolean myIsSelectedByDefault;

		@SerializedName("showInMap")
		private String myShowInMap;

		@SerializedName("delete")
		private boolean myIsDeleted;

		public String getId() {
			return myId;
		}

		/**
		 * Unlike Location, this class has setters, so category values can be changed after
		 * parsing.
		 */
		public void setId(String myId) {
			this.myId = myId;
		}

		public String getName() {
			return myName;
		}

		public void setName(String myName) {
			this.myName = myName;
		}

		public String getMainCategory() {
			return myMainCategory;
		}

		public void setMainCategory(String myMainCategory) {
			this.myMainCategory = myMainCategory;
		}

		public String getDefaultImage() {
			return myDefaultImage;
		}

		public void setDefaultImage(String myDefaultImage) {
			this.myDefaultImage = myDefaultImage;
		}

		public String getPin() {
			return myPin;
		}

		public void setPin(String myPin) {
			this.myPin = myPin;
		}

		public String getModified() {
			return myModified;
		}

		public void setModified(String myModified) {
			this.myModified = myModified;
		}

		public boolean isSelectedByDefault() {
			return myIsSelectedByDefault;
		}

		public void setSelectedByDefault(boolean myIsSelectedByDefault) {
			this.myIsSelectedByDefault = myIsSelectedByDefault;
		}

		public String getShowInMap() {
			return myShowInMap;
		}

		public void setShowInMap(String myShowInMap) {
			this.myShowInMap = myShowInMap;
		}

		public boolean isDeleted() {
			return myIsDeleted;
		}

		public void setDeleted(boolean myIsDeleted) {
			this.myIsDeleted = myIsDeleted;
		}
	}

	/**
	 * class maps to additional information for locations
	 */
	public static class AdditionalInfo {

		/**
		 * Label and URL of the entry's call-to-action, read as plain strings from ctaLabel and
		 * ctaUrl.
		 */
		@SerializedName("ctaLabel")
		private String myCTALabel;

		@SerializedName("ctaUrl")
		private String myCTAUrl;

		@SerializedName("id")
		private String myId;

		@SerializedName("phone")
		private String myPhone;

		@SerializedName("title")
		private String myTitle;

		@SerializedName("subHeading")
		private String mySubHeading;

		@SerializedName("image")
		private String myImage;

		@SerializedName("text")
		private String myText;

		/**
		 * Read from locationId as a String, the same type as the id field of Location.
		 */
		@SerializedName("locationId")
		private String myLocationId;

		public String getId() {
			return myId;
		}

		public String getTitle() {
			return myTitle;
		}

		public String getSubHeading() {
			return mySubHeading;
		}

		public String getPhone() {
			return myPhone;
		}

		public String getImage() {
			return myImage;
		}

		public String getText() {
			return myText;
		}

		public String getCTALabel() {
			return myCTALabel;
		}

		public String getLocationId() {
			return myLocationId;
		}

		public String getCTAUrl() {
			return myCTAUrl;
		}
	}
}
