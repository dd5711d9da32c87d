/*
 * Mirrors a product manifest document as Gson reads it. It holds a top-level list of product
 * types, shared footnotes, fee tile info and a serial number. Each ProductTypeList groups
 * ProductList entries, and each ProductList holds its own FeatureList entries, so the data forms a
 * tree from type to product to feature. All text, including ordering and rates, is kept as strings
 * just as received, with no parsing or defaults. Any list whose key is missing stays null. The
 * status flag has no SerializedName annotation and is changed through its setter.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class ProductManifestItem
{
	/**
	 * Unlike the other nested classes here, this one is not static, so in Java each instance
	 * belongs to an enclosing ProductManifestItem.
	 */
	public class ProductTypeList
	{
		@SerializedName("id")
		private String myId;
		@SerializedName("name")
		private String myName;
		@SerializedName("safeName")
		private String mySafeName;
		@SerializedName("label")
		private String myLabel;
		/**
		 * Ordering arrives as a string, so comparing it directly compares text. For example, "10"
		 * sorts before "9" unless it is converted to a number first.
		 */
		@SerializedName("ordering")
		private String myOrder;
		@SerializedName("imageUrl")
		private String myImageUrl;
		@SerializedName("urlSafeName")
		private String myURLSafeName;
		@SerializedName("applyUrl")
		private String myApplyUrl;
		@SerializedName("simulatorSafeName")
		private String mySimulatorSafeName;
		/**
		 * Holds the products of this type, and each product holds its own feature list.
		 */
		@SerializedName("productList")
		private List<ProductList> myProductList;

		public String getId()
		{
			return this.myId;
		}

		public String getName()
		{
			return this.myName;
		}

		public String getSafeName()
		{
			return this.mySafeName;
		}

		public String getLabel()
		{
			return this.myLabel;
		}

		public String getImageUrl()
		{
			return this.myImageUrl;
		}

		public String getURLSafeName()
		{
			return this.myURLSafeName;
		}

		public String getOrder()
		{
			return this.myOrder;
		}

		public List<ProductList> getProductList()
		{
			return this.myProductList;
		}

		public String getSimulatorSafeName()
		{
			return this.mySimulatorSafeName;
		}

		public String getApplyUrl()
		{
			return this.myApplyUrl;
		}
	}

	public static class ProductList
	{
		@SerializedName("id")
		private String myId;
		@SerializedName("name")
		private String myName;
		@SerializedName("introSmall")
		private String myIntroSmall;
		@SerializedName("introNormal")
		private String myIntroNormal;
		@SerializedName("sellingPoints")
		private String mySellingPoints;
		@SerializedName("footnote")
		private String myFootnote;
		@SerializedName("featureList")
		private List<FeatureList> myFeatureList;
		/**
		 * Rates and their labels are kept as strings, so callers do any formatting or numeric
		 * comparison.
		 */
		@SerializedName("interestRate")
		private String myInterestRate;
		@SerializedName("interestRateFootnote")
		private String myInterestRateFootnote;
		/**
		 * This JSON key has an underscore, unlike the camel-case keys around it, and must be
		 * spelled the same way to match.
		 */
		@SerializedName("interestRateSafe_name")
		private String myInterestRateSafeName;
		@SerializedName("interestRateLabel")
		private String myInterestRateLabel;
		@SerializedName("comparisonRate")
		private String myComparisonRate;
		@SerializedName("comparisonRateFootnote")
		private String myComparisonRateFootnote;
		@SerializedName("urlSafeName")
		private String myUrlSafeName;
		@SerializedName("applyUrl")
		private String myApplyUrl;
		/**
		 * It is typed as Calendar rather than String, so reading it depends on how the Gson
		 * instance handles Calendar values.
		 */
		@SerializedName("modified")
		private Calendar myModifiedDate;

		public String getId()
		{
			return this.myId;
		}

		public String getName()
		{
			return this.myName;
		}

		public String getIntroSmall()
		{
			return this.myIntroSmall;
		}

		public String getIntroNormal()
		{
			return this.myIntroNormal;
		}

		public String getSellingPoints()
		{
			return this.mySellingPoints;
		}

		public String getFootnote()
		{
			return this.myFootnote;
		}

		public Calendar getModifiedDate()
		{
			return this.myModifiedDate;
		}

		public List<FeatureList> getFeatureList()
		{
			return this.myFeatureList;
		}

		public String getInterestRate()
		{
			return this.myInterestRate;
		}

		public String getInterestRateFootnote()
		{
			return this.myInterestRateFootnote;
		}

		public String getInterestRateSafeName()
		{
			return this.myInterestRateSafeName;
		}

		public String getInterestRateLabel()
		{
			return this.myInterestRateLabel;
		}

		public String getComparisonRate()
		{
			return this.myComparisonRate;
		}

		public String getComparisonRateFootnote()
		{
			return this.myComparisonRateFootnote;
		}

		public String getUrlSafeName()
		{
			return this.myUrlSafeName;
		}

		public String getApplyUrl()
		{
			return this.myApplyUrl;
		}
	}

	public static class FeatureList
	{
		@SerializedName("id")
		private String myId;
		/**
		 * This key is snake_case "safe_name", while ProductTypeList reads "safeName". Each one
		 * must match its own JSON key exactly.
		 */
		@SerializedName("safe_name")
		private String mySafeName;
		@SerializedName("name")
		private String myName;
		@SerializedName("type")
		private String myType;
		@SerializedName("value")
		private String myValue;
		@SerializedName("footnote")
		private String myFootnote;
		@SerializedName("summaryTable")
		private String mySummaryTable;

		public String getId()
		{
			return this.myId;
		}

		public String getSafeName()
		{
			return this.mySafeName;
		}

		public String getName()
		{
			return this.myName;
		}

		public String getType()
		{
			return this.myType;
		}

		public String getValue()
		{
			return this.myValue;
		}

		public String getFootnote()
		{
			return this.myFootnote;
		}

		public String getSummaryTable()
		{
			return this.mySummaryTable;
		}
	}

	/**
	 * These footnotes sit at the top level of the manifest, apart from the footnote strings that
	 * products and features hold.
	 */
	public static class FootnoteList
	{
		@SerializedName("id")
		private String myId;
		@SerializedName("title")
		private String myTitle;
		@SerializedName("text")
		private String myText;
		@SerializedName("url")
		private String myUrl;

		public String getId()
		{
			return this.myId;
		}

		public String getTitle()
		{
			return this.myTitle;
		}

		public String getText()
		{
			return this.myText;
		}

		public String getUrl()
		{
			return this.myUrl;
		}
	}

	/**
	 * This is a single object rather than a list, holding one label and one URL.
	 */
	public static class FeeTileInfo
	{
		@SerializedName("label")
		private String myLabel;
		@SerializedName("url")
		private String myUrl;

		public String getLabel()
		{
			return this.myLabel;
		}

		public String getUrl()
		{
			return this.myUrl;
		}
	}

	@SerializedName("productTypeList")
	private List<ProductTypeList> myProductTypeLists;
	@SerializedName("footnoteList")
	private List<FootnoteList> myFootnoteList;
	@SerializedName("feeTileInfo")
	private FeeTileInfo myFeeTileInfo;
	/**
	 * Read as an int from the "serial" key.
	 */
	@SerializedName("serial")
	private int mySerial;
	/**
	 * Unlike the other fields of this class, it has no SerializedName annotation, and setStatus is
	 * the shown way to change it.
	 */
	private boolean myStatus;

	public List<ProductTypeList> getProductTypeLists()
	{
		return this.myProductTypeLists;
	}

	public List<FootnoteList> getFootnoteList()
	{
		return this.myFootnoteList;
	}

	public FeeTileInfo getFeeTileInfo()
	{
		return this.myFeeTileInfo;
	}

	public int getSerial()
	{
		return this.mySerial;
	}

	public boolean isStatus()
	{
		return this.myStatus;
	}

	public void setStatus(
		final boolean status)
	{
		this.myStatus = status;
	}
}
