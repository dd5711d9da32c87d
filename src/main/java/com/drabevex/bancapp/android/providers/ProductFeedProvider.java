/*
 * Stores a downloaded product catalogue in a local SQLite database and serves it read-only through
 * content URIs. The catalogue is written only through updateProducts, which replaces all five
 * tables in one transaction and then notifies observers. Reads go through query, which uses the
 * URI matcher built in initUris to pick a table or view and an optional row id. Two views derive
 * filtered type lists from the type and product tables. The static URIs and matcher are set only
 * when the provider's onCreate runs, so they are null before then.
 */
package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.drabevex.bancapp.android.mappings.ProductManifestItem;
import com.drabevex.bancapp.android.mappings.ProductManifestItem.FeatureList;
import com.drabevex.bancapp.android.mappings.ProductManifestItem.FeeTileInfo;
import com.drabevex.bancapp.android.mappings.ProductManifestItem.FootnoteList;
import com.drabevex.bancapp.android.mappings.ProductManifestItem.ProductList;
import com.drabevex.bancapp.android.mappings.ProductManifestItem.ProductTypeList;

import java.util.Iterator;
import java.util.List;

/**
 * Data layer to access the Product feed
 */
public class ProductFeedProvider extends ContentProvider{

	private static final String TAG = "ProductFeedProvider";
	private static final String DATABASE_NAME = "productFeed.db";
	private static final int DATABASE_VERSION = 1;
	public static final String KEY_T_ID = BaseColumns._ID;
	public static final String KEY_T_TYPEID = "id";
	public static final String KEY_T_NAME = "name";
	public static final String KEY_T_APPLYURL = "applyUrl";
	public static final String KEY_T_SAFENAME = "safeName";
	public static final String KEY_T_LABEL = "label";
	public static final String KEY_T_IMAGEURL = "imageUrl";
	public static final String KEY_T_SIMULATORSAFENAME = "simulatorSafeName";
	public static final String KEY_T_ORDERING = "ordering";
	/**
	 * Names of the five tables and two views; the same strings are also the first path segment of
	 * each content URI.
	 */
	private static final String TYPE_TABLE = "type";
	private static final String TYPE_VIEW = "v_type";
	private static final String TYPE_FEE_VIEW = "v_typefee";
	private static final String PRODUCT_TABLE = "product";
	
	public static final String KEY_P_ID = BaseColumns._ID;
	public static final String KEY_P_PRODUCTID = "id";
	public static final String KEY_P_TYPE = "type";
	public static final String KEY_P_NAME = "name";
	public static final String KEY_P_INTROSMALL = "introSmall";
	public static final String KEY_P_INTRONORMAL = "introNormal";
	public static final String KEY_P_SELLINGPOINTS = "sellingPoints";
	public static final String KEY_P_FOOTNOTE = "footnote";
	public static final String KEY_P_CREATED = "created";
	public static final String KEY_P_MODIFIED = "modified";
	public static final String KEY_P_INTERESTRATE = "interestRate";
	public static final String KEY_P_INTERESTRATEFOOTNOTE = "interestRateFootnote";
	public static final String KEY_P_INTERESTRATESAFENAME = "interestRateSafe_name";
	public static final String KEY_P_INTERESTRATELABEL = "interestRateLabel";
	public static final String KEY_P_COMPARISONRATE = "comparisonRate";
	public static final String KEY_P_COMPARISONRATEFOOTNOTE = "comparisonRateFootnote";
	public static final String KEY_P_APPLYURL = "productApplyUrl";

	private static final String FEATURE_TABLE = "feature";
	public static final String KEY_F_ID = BaseColumns._ID;
	public static final String KEY_F_FEATUREID = "id";
	public static final String KEY_F_PRODUCT = "product";
	public static final String KEY_F_SAFENAME = "safe_name";
	public static final String KEY_F_NAME = "name";
	public static final String KEY_F_ISCORETYPE = "isCoreType";
	public static final String KEY_F_TYPE = "type";
	public static final String KEY_F_VALUE = "value";
	public static final String KEY_F_FOOTNOTE = "footnote";
	public static final String KEY_F_GROUPID = "groupId";
	public static final String KEY_F_GROUPNAME = "groupName";
	public static final String KEY_F_SUMMARYTABLE = "summaryTable";

	private static final String FOOTNOTE_TABLE = "footnote";
	public static final String KEY_N_ID = BaseColumns._ID;
	public static final String KEY_N_FOOTNOTEID = "id";
	public static final String KEY_N_TITLE = "title";
	public static final String KEY_N_TEXT = "text";
	public static final String KEY_N_CONTENTID = "contentId";
	public static final String KEY_N_URL = "url";

	private static final String FEETILE_TABLE = "feetile";
	public static final String KEY_I_ID = BaseColumns._ID;
	public static final String KEY_I_LABEL = "label";
	public static final String KEY_I_IMAGEURL = "imageUrl";
	public static final String KEY_I_URL = KEY_N_URL;
	
	/**
	 * Assigned by initUris from the app's package name, so code reading these before the provider
	 * has been created gets null.
	 */
	public static Uri PRODUCT_TYPE_CONTENT_URI; 
	public static Uri PRODUCT_CONTENT_URI; 
	public static Uri PRODUCT_FEATURE_CONTENT_URI; 
	public static Uri PRODUCT_FOOTNOTE_CONTENT_URI; 
	public static Uri PRODUCT_FEETILE_CONTENT_URI;
	public static Uri PRODUCT_TYPE_V_CONTENT_URI; 
	public static Uri PRODUCT_TYPE_FEE_V_CONTENT_URI; 
	
	/**
	 * Match codes returned by uriMatcher: odd codes address a whole table or view, and the even
	 * code after each one addresses a single row by _id.
	 */
	protected static final int TYPE = 1;
	protected static final int TYPE_ID = 2;
	protected static final int PRODUCT = 3;
	protected static final int PRODUCT_ID = 4;
	protected static final int FEATURE = 5;
	protected static final int FEATURE_ID = 6;
	protected static final int FOOTNOTE = 7;
	protected static final int FOOTNOTE_ID = 8;	
	protected static final int FEETILE = 9;
	protected static final int FEETILE_ID = 10;
	protected static final int V_TYPE = 11;
	protected static final int V_TYPE_ID = 12;	
	protected static final int V_TYPE_FEE = 13;
	protected static final int V_TYPE_FEE_ID = 14;
	
	/**
	 * Static and rebuilt on each provider onCreate; query and getType rely on it having been built
	 * first.
	 */
	protected static UriMatcher uriMatcher;
	/**
	 * Null if the database could not be opened, in which case onCreate reports failure.
	 */
	private SQLiteDatabase productDB;
	private static String applyUrl = "";

	public ProductFeedProvider() {
		super();
	}

	/**
	 * Builds the URIs before opening the database so the matcher exists for any later query;
	 * opening the database creates the schema on first run through the helper's onCreate.
	 */
	@Override
	public boolean onCreate() {
		initUris();
		Context context = getContext();
		NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, DATABASE_NAME, 
				null, DATABASE_VERSION);
		try {
			productDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			productDB = null;
		}
		// Returning false tells the platform the provider failed to start.
		return(productDB == null)? false:true;
	}

	private void initUris() {
		String authority = getContext().getApplicationInfo().packageName + ".provider.product";
		PRODUCT_TYPE_CONTENT_URI = Uri.parse("content://" + authority + "/" + TYPE_TABLE);
		PRODUCT_CONTENT_URI = Uri.parse("content://" + authority + "/" + PRODUCT_TABLE);
		PRODUCT_FEATURE_CONTENT_URI = Uri.parse("content://" + authority + "/" + FEATURE_TABLE);
		PRODUCT_FOOTNOTE_CONTENT_URI = Uri.parse("content://" + authority + "/" + FOOTNOTE_TABLE);
		PRODUCT_FEETILE_CONTENT_URI = Uri.parse("content://" + authority + "/" + FEETILE_TABLE);
		PRODUCT_TYPE_V_CONTENT_URI = Uri.parse("content://" + authority + "/" + TYPE_VIEW);
		PRODUCT_TYPE_FEE_V_CONTENT_URI = Uri.parse("content://" + authority + "/" + TYPE_FEE_VIEW);
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, TYPE_TABLE, TYPE);
		uriMatcher.addURI(authority, TYPE_TABLE + "/*", TYPE_ID);
		uriMatcher.addURI(authority, PRODUCT_TABLE, PRODUCT);
		uriMatcher.addURI(authority, PRODUCT_TABLE + "/*", PRODUCT_ID);
		uriMatcher.addURI(authority, FEATURE_TABLE, FEATURE);
		uriMatcher.addURI(authority, FEATURE_TABLE + "/*", FEATURE_ID);
		uriMatcher.addURI(authority, FOOTNOTE_TABLE, FOOTNOTE);
		uriMatcher.addURI(authority, FOOTNOTE_TABLE + "/*", FOOTNOTE_ID);
		uriMatcher.addURI(authority, FEETILE_TABLE, FEETILE);
		uriMatcher.addURI(authority, FEETILE_TABLE + "/*", FEETILE_ID);
		uriMatcher.addURI(authority, TYPE_VIEW, V_TYPE);
		uriMatcher.addURI(authority, TYPE_VIEW + "/*", V_TYPE_ID);
		uriMatcher.addURI(authority, TYPE_FEE_VIEW, V_TYPE_FEE);
		uriMatcher.addURI(authority, TYPE_FEE_VIEW + "/*", V_TYPE_FEE_ID);
	}

	/**
	 * Replaces the whole catalogue: every table is emptied and refilled inside one transaction, so
	 * readers see either the old or the new data, never a mix. Types are saved first and each type
	 * saves its own products and features, then footnotes, then the optional fee tile.
	 */
	public void updateProducts(ProductManifestItem newProducts) {
		try {
			// If anything below throws before setTransactionSuccessful, the finally block ends the
			// transaction unmarked and SQLite rolls back the deletes too, leaving the previous
			// catalogue in place.
			productDB.beginTransaction();
			productDB.execSQL("DELETE FROM " + TYPE_TABLE);
			productDB.execSQL("DELETE FROM " + PRODUCT_TABLE);
			productDB.execSQL("DELETE FROM " + FEATURE_TABLE);
			productDB.execSQL("DELETE FROM " + FOOTNOTE_TABLE);
			productDB.execSQL("DELETE FROM " + FEETILE_TABLE);
			// Type rows carry the ids that the product and feature ids are built from, so this
			// runs before anything that depends on them.
			saveProductTypeList(newProducts.getProductTypeLists());
			saveFootnoteItems(newProducts.getFootnoteList());
			// The fee tile is optional in the manifest; when absent the fee tile table stays empty
			// after the delete above.
			if(newProducts.getFeeTileInfo() != null){
				saveFeeTileInfo(newProducts.getFeeTileInfo());
			}
			productDB.setTransactionSuccessful();
			productDB.endTransaction();
			// Sent only after the commit, so observers re-query committed data: the products, and
			// the type views and fee tiles that the grids read.
			getContext().getContentResolver().notifyChange(PRODUCT_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(PRODUCT_TYPE_V_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(PRODUCT_TYPE_FEE_V_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(PRODUCT_FEETILE_CONTENT_URI, null);
			
		} catch (SQLiteException exception) {
			// Only SQLiteException is caught here; other exceptions, such as the
			// IllegalArgumentException from saveProductTypeList, still pass through the finally
			// block and then propagate to the caller.
			Log.e(this.getClass().getSimpleName(), "Failed to save new product data into the db [" + exception + "]");
		} finally {
			// On success the transaction was already ended above, so this only ends it on the
			// failure path.
			if (productDB.inTransaction()) {
				productDB.endTransaction();
			}
		}
	}

	/**
	 * Writes a single row; the imageUrl column is not set here and keeps its default empty string.
	 */
	private void saveFeeTileInfo(FeeTileInfo item) {
		ContentValues revisedRow =  new ContentValues();
		revisedRow.put(KEY_I_URL, item.getUrl());
		revisedRow.put(KEY_I_LABEL, item.getLabel());	
		productDB.insert(FEETILE_TABLE, null, revisedRow);
	}

	/**
	 * Inserts one footnote row per list entry; the list must be non-null because iteration starts
	 * at once.
	 */
	private void saveFootnoteItems(List<FootnoteList> footnoteList) {
		FootnoteList item; 
		for (Iterator<FootnoteList> i = footnoteList.iterator(); i.hasNext();) {
			item = i.next();
			ContentValues revisedRow =  new ContentValues();
			revisedRow.put(KEY_N_FOOTNOTEID, item.getId());
			revisedRow.put(KEY_N_TITLE, item.getTitle());
			revisedRow.put(KEY_N_TEXT, item.getText());
			revisedRow.put(KEY_N_URL, item.getUrl());
			productDB.insert(FOOTNOTE_TABLE, null, revisedRow);
		}
	}

	/**
	 * Inserts one type row per entry, each followed by its products and features. Types whose
	 * product list is null are removed from the passed list itself, so the caller's manifest
	 * object is changed too.
	 */
	private void saveProductTypeList(List<ProductTypeList> productTypeLists) {
		if(productTypeLists == null) {
			throw new IllegalArgumentException("product is null in Byond!");
		}
		//remove product types from the types list if they have no products in them
		for(Iterator<ProductTypeList> checkItr = productTypeLists.iterator(); checkItr.hasNext();) {
			ProductTypeList productType=  checkItr.next();
			if(productType.getProductList() == null) {
				checkItr.remove();
			}
		}
		// After the removal every remaining type has a non-null product list, which
		// saveProductList depends on; an empty list still produces a type row with no products.
		ProductTypeList productTypeListElement; 

		//Iterate through the list of the types of products to load each type
		for (Iterator<ProductTypeList> i = productTypeLists.iterator(); i.hasNext();) {
			productTypeListElement = i.next();
			ContentValues revisedRow =  new ContentValues();
			revisedRow.put(KEY_T_TYPEID, productTypeListElement.getId());
			revisedRow.put(KEY_T_NAME, productTypeListElement.getName());
			revisedRow.put(KEY_T_APPLYURL, productTypeListElement.getApplyUrl());
			revisedRow.put(KEY_T_SAFENAME, productTypeListElement.getSafeName());
			revisedRow.put(KEY_T_LABEL, productTypeListElement.getLabel());
			revisedRow.put(KEY_T_IMAGEURL, productTypeListElement.getImageUrl());
			revisedRow.put(KEY_T_SIMULATORSAFENAME, productTypeListElement.getSimulatorSafeName());
			revisedRow.put(KEY_T_ORDERING, productTypeListElement.getOrder());
			// The type id column is UNIQUE, so a second type with the same id is not inserted;
			// SQLiteDatabase.insert returns -1 for it instead of throwing, and its products are
			// still saved below.
			productDB.insert(TYPE_TABLE, null, revisedRow);
			saveProductList(productTypeListElement);
		}
	}

	/**
	 * Inserts every product of one type and, when present, each product's features, building ids
	 * that join back to the type.
	 */
	private void saveProductList(ProductTypeList productTypeList) {
		ProductList productListElement;//product
		FeatureList featureListElement;//feature
		for (Iterator<ProductList> i = productTypeList.getProductList().iterator(); i.hasNext();) {
			productListElement = i.next();
			ContentValues revisedRow =  new ContentValues();
			// Product ids are only unique within a type, so the stored id is prefixed: type
			// "cards" with product 7 is stored as "cards_7", and the type column keeps "cards" for
			// the views to join on.
			revisedRow.put(KEY_P_PRODUCTID, productTypeList.getId()+"_"+productListElement.getId());
			revisedRow.put(KEY_P_TYPE, productTypeList.getId());
			revisedRow.put(KEY_P_NAME, productListElement.getName());
			revisedRow.put(KEY_P_INTROSMALL, productListElement.getIntroSmall());
			revisedRow.put(KEY_P_INTRONORMAL, productListElement.getIntroNormal());
			revisedRow.put(KEY_P_SELLINGPOINTS, productListElement.getSellingPoints());
			revisedRow.put(KEY_P_FOOTNOTE, productListElement.getFootnote());
			// The modified date is stored as epoch milliseconds in an INTEGER column; the created
			// column is never written and keeps its default of 0.
			revisedRow.put(KEY_P_MODIFIED, productListElement.getModifiedDate().getTimeInMillis());
			revisedRow.put(KEY_P_INTERESTRATE, productListElement.getInterestRate());
			revisedRow.put(KEY_P_INTERESTRATEFOOTNOTE, productListElement.getInterestRateFootnote());
			revisedRow.put(KEY_P_INTERESTRATESAFENAME, productListElement.getInterestRateSafeName());
			revisedRow.put(KEY_P_INTERESTRATELABEL, productListElement.getInterestRateLabel());
			revisedRow.put(KEY_P_COMPARISONRATE, productListElement.getComparisonRate());
			revisedRow.put(KEY_P_COMPARISONRATEFOOTNOTE, productListElement.getComparisonRateFootnote());
			revisedRow.put(KEY_P_APPLYURL, productListElement.getApplyUrl());
			productDB.insert(PRODUCT_TABLE, null, revisedRow);

			List<FeatureList> featureList = productListElement.getFeatureList();
			// A product with no feature list simply gets no feature rows.
			if (featureList != null)
				for (Iterator<FeatureList> j = productListElement.getFeatureList().iterator(); j.hasNext(); ) {
					featureListElement = j.next();
					ContentValues featsRow = new ContentValues();
					// Feature ids extend the product id, so feature 3 of "cards_7" is "cards_7_3",
					// and the product column holds "cards_7" so features can be selected per
					// product.
					featsRow.put(KEY_F_FEATUREID, productTypeList.getId() + "_" + productListElement.getId() + "_" + featureListElement.getId());
					featsRow.put(KEY_F_PRODUCT, productTypeList.getId() + "_" + productListElement.getId());
					featsRow.put(KEY_F_SAFENAME, featureListElement.getSafeName());
					featsRow.put(KEY_F_NAME, featureListElement.getName());
					featsRow.put(KEY_F_TYPE, featureListElement.getType());
					featsRow.put(KEY_F_VALUE, featureListElement.getValue());
					featsRow.put(KEY_F_FOOTNOTE, featureListElement.getFootnote());
					featsRow.put(KEY_F_SUMMARYTABLE, featureListElement.getSummaryTable());
					productDB.insert(FEATURE_TABLE, null, featsRow);
				}
		}
	}

	/**
	 * Returns the input when Double.valueOf accepts it and "0" for null, empty or unparsable text,
	 * so "1.5" and "1e3" come back unchanged while "abc" becomes "0".
	 */
	private String verifyDouble(String string) {
		//If the supplied value is not a double, return a zero double =  "0";
		if(string == null || string.length() == 0) {
			return "0";
		}
		try {
			Double.valueOf(string);
		} catch (NumberFormatException e) {
			return "0";
		}
		return string;
	}

	/**
	 * Same check as verifyDouble but with Long.valueOf, so "42" is kept while "12.5" and "abc"
	 * both become "0".
	 */
	private String verifyLong(String string) {
		//If the supplied value is not a long, return a zero long =  "0";
		if(string == null || string.length() == 0) {
			return "0";
		}
		try {
			Long.valueOf(string);
		} catch (NumberFormatException e) {
			return "0";
		}
		return string;
	}

	/**
	 * Owns the schema: creates the tables and views on first open and drops and recreates
	 * everything when DATABASE_VERSION rises, which discards the stored catalogue until the next
	 * updateProducts.
	 */
	private class NewsDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Each table has an autoincrement _id used by the single-row URIs, plus a UNIQUE text id
		 * taken from the feed.
		 */
		private static final String TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
				TYPE_TABLE + " (" + 
				KEY_T_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				KEY_T_TYPEID + " TEXT UNIQUE," +
				KEY_T_NAME + " TEXT DEFAULT \"\"," +
				KEY_T_APPLYURL + " TEXT DEFAULT \"\"," +
				KEY_T_SAFENAME + " TEXT DEFAULT \"\"," +
				KEY_T_LABEL+ " TEXT DEFAULT \"\"," +
				KEY_T_IMAGEURL + " TEXT DEFAULT \"\"," +
				KEY_T_SIMULATORSAFENAME + " TEXT DEFAULT \"\"," +
				KEY_T_ORDERING + " INTEGER DEFAULT 0" +
				");";

		/**
		 * Footnote references are INTEGER columns, while the rates stay TEXT so the fee view can
		 * compare them as strings.
		 */
		private static final String PRODUCT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
				PRODUCT_TABLE + " (" + 
				KEY_P_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				KEY_P_PRODUCTID + " TEXT UNIQUE," +
				KEY_P_TYPE + " TEXT DEFAULT \"\"," +
				KEY_P_NAME + " TEXT DEFAULT \"\"," + 
				KEY_P_INTROSMALL + " TEXT DEFAULT \"\"," + 
				KEY_P_INTRONORMAL + " TEXT DEFAULT \"\"," + 
				KEY_P_SELLINGPOINTS + " TEXT DEFAULT \"\"," + 
				KEY_P_FOOTNOTE + " INTEGER DEFAULT 0," + 
				KEY_P_CREATED + " INTEGER DEFAULT 0," +
				KEY_P_MODIFIED + " INTEGER DEFAULT 0," + 
				KEY_P_INTERESTRATE + " TEXT DEFAULT \"\"," + 
				KEY_P_INTERESTRATEFOOTNOTE + " INTEGER DEFAULT 0," + 
				KEY_P_INTERESTRATESAFENAME + " TEXT DEFAULT \"\"," + 
				KEY_P_INTERESTRATELABEL + " TEXT DEFAULT \"\"," + 
				KEY_P_COMPARISONRATE + " TEXT DEFAULT \"\"," + 
				KEY_P_COMPARISONRATEFOOTNOTE + " INTEGER DEFAULT 0," +
				KEY_P_APPLYURL + " TEXT DEFAULT \"\"" +
				");";	

		private static final String FEATURE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
				FEATURE_TABLE + " (" + 
				KEY_F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				KEY_F_FEATUREID + " TEXT UNIQUE," +
				KEY_F_PRODUCT + " TEXT DEFAULT \"\"," +		
				KEY_F_SAFENAME + " TEXT DEFAULT \"\"," +				
				KEY_F_NAME + " TEXT DEFAULT \"\"," +
				KEY_F_ISCORETYPE + " TEXT DEFAULT \"\"," +				
				KEY_F_TYPE + " TEXT DEFAULT \"\"," +				
				KEY_F_VALUE + " TEXT DEFAULT \"\"," +				
				KEY_F_FOOTNOTE + " INTEGER DEFAULT 0," +
				KEY_F_GROUPID + " TEXT DEFAULT \"\"," +				
				KEY_F_GROUPNAME + " TEXT DEFAULT \"\"," +				
				KEY_F_SUMMARYTABLE + " INTEGER DEFAULT 0" +
				");";	

		/**
		 * Footnote ids come from the feed unprefixed and must be unique across the whole manifest.
		 */
		private static final String FOOTNOTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
				FOOTNOTE_TABLE + " (" + 
				KEY_N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				KEY_N_FOOTNOTEID + " INTEGER UNIQUE," +
				KEY_N_TITLE + " TEXT DEFAULT \"\"," +
				KEY_N_TEXT + " TEXT DEFAULT \"\"," + 
				KEY_N_URL + " TEXT DEFAULT \"\"," + 
				KEY_N_CONTENTID + " INTEGER DEFAULT 0" + 
				");";	

		private static final String FEETILE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
				FEETILE_TABLE + " (" + 
				KEY_I_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				KEY_I_URL + " TEXT DEFAULT \"\"," + 
				KEY_I_LABEL + " TEXT DEFAULT \"\"," + 
				KEY_I_IMAGEURL + " TEXT DEFAULT \"\"" + 
				");";

		/**
		 * Lists only the types that have at least one product row, matched on the type column
		 * written by saveProductList.
		 */
		private static final String TYPE_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS " +
				TYPE_VIEW + " AS SELECT " +
				"t." + KEY_T_ID + " AS "+ KEY_T_ID + ", t." + 
				KEY_T_TYPEID + " AS "+ KEY_T_TYPEID + ", t." +
				KEY_T_NAME + " AS " +KEY_T_NAME + ", t." + 
				KEY_T_APPLYURL + " AS "+ KEY_T_APPLYURL + ", t." + 
				KEY_T_SAFENAME + " AS "+ KEY_T_SAFENAME + ", t." +
				KEY_T_LABEL + " AS "+ KEY_T_LABEL + ", t." +
				KEY_T_IMAGEURL + " AS "+ KEY_T_IMAGEURL + ", t." +
				KEY_T_SIMULATORSAFENAME + " AS "+ KEY_T_SIMULATORSAFENAME + ", t." +
				KEY_T_ORDERING + " AS "+ KEY_T_ORDERING + " FROM " + TYPE_TABLE + " t WHERE t." +
				KEY_T_TYPEID + " IN (SELECT DISTINCT(p." + KEY_P_TYPE + ") FROM " + PRODUCT_TABLE + " p);";

		/**
		 * Lists types having at least one product whose interest rate is neither empty nor the
		 * exact text '0.00', sorted by ordering. The comparison is on text, so a rate stored as
		 * "0" or "0.0" still counts; a NULL rate makes both comparisons NULL, so that product is
		 * excluded.
		 */
		private static final String FEE_TYPE_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS " +
				TYPE_FEE_VIEW + " AS SELECT " +
				"t." + KEY_T_ID + " AS "+ KEY_T_ID + ", t." + 
				KEY_T_TYPEID + " AS "+ KEY_T_TYPEID + ", t." +
				KEY_T_NAME + " AS " +KEY_T_NAME + ", t." + 
				KEY_T_APPLYURL + " AS "+ KEY_T_APPLYURL + ", t." + 
				KEY_T_SAFENAME + " AS "+ KEY_T_SAFENAME + ", t." +
				KEY_T_LABEL + " AS "+ KEY_T_LABEL + ", t." +
				KEY_T_IMAGEURL + " AS "+ KEY_T_IMAGEURL + ", t." +
				KEY_T_SIMULATORSAFENAME + " AS "+ KEY_T_SIMULATORSAFENAME + ", t." +
				KEY_T_ORDERING + " AS "+ KEY_T_ORDERING + " FROM " + TYPE_TABLE + " t WHERE t." +
				KEY_T_TYPEID + " IN (SELECT DISTINCT(p." + KEY_P_TYPE + ") FROM " + PRODUCT_TABLE + " p " +
				"WHERE p." + KEY_P_INTERESTRATE + " != '' AND " + KEY_P_INTERESTRATE + " != '0.00'" + 
				") ORDER BY t." + KEY_T_ORDERING + ";";

		public NewsDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables are created before the views because each view selects from the type and
			// product tables.
			db.execSQL(TYPE_TABLE_CREATE);
			db.execSQL(PRODUCT_TABLE_CREATE);
			db.execSQL(FEATURE_TABLE_CREATE);
			db.execSQL(FOOTNOTE_TABLE_CREATE);
			db.execSQL(FEETILE_TABLE_CREATE);
			db.execSQL(TYPE_VIEW_CREATE);
			db.execSQL(FEE_TYPE_VIEW_CREATE);
			SharedPreferences productPrefs;
			// Mode 0 is Context.MODE_PRIVATE; the stored value is written on every fresh schema
			// creation, including after an upgrade.
			productPrefs = getContext().getSharedPreferences("prefs", 0);
			SharedPreferences.Editor productEditor = productPrefs.edit();
			productEditor = productPrefs.edit();
			productEditor.putInt("productDataUpdating", 4);
			productEditor.commit();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TYPE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FEATURE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FOOTNOTE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FEETILE_TABLE);
			db.execSQL("DROP VIEW IF EXISTS " + TYPE_VIEW);
			db.execSQL("DROP VIEW IF EXISTS " + TYPE_FEE_VIEW);
			// Recreates the same schema through onCreate, so upgrades keep no data.
			onCreate(db);
		}
	}

	@Override
	public String getType(Uri uri) {
		// dir types describe whole-table URIs and item types the single-row ones; any other URI is
		// rejected.
		switch (uriMatcher.match(uri)) {
		case TYPE:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.type";
		case TYPE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.type";
		case PRODUCT:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product";
		case PRODUCT_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product";
		case FEATURE:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.feature";			
		case FEATURE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.feature";
		case FOOTNOTE:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.footnote";
		case FOOTNOTE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.footnote";			
		case FEETILE:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.feetile";
		case FEETILE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.feetile";
		case V_TYPE:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.v_type";
		case V_TYPE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.v_type";
		case V_TYPE_FEE:
				return "vnd.android.cursor.dir/vnd.drabevex.bancapp.product.v_typefee";
		case V_TYPE_FEE_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.product.v_typefee";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Each match sets the table or view and, for the row-id forms, limits the result to that
		// _id; the caller's selection is added on top by qb.query.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		switch (uriMatcher.match(uri)) {
		case TYPE:
			qb.setTables(TYPE_TABLE);
			break;
		case TYPE_ID:
			qb.setTables(TYPE_TABLE);
			qb.appendWhere(KEY_T_ID + "=");
			// Segment 0 is the table name and segment 1 the id, so type/5 yields "5", which is
			// escaped and quoted as a string literal rather than spliced in raw.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case PRODUCT:
			qb.setTables(PRODUCT_TABLE);
			break;
		case PRODUCT_ID:
			qb.setTables(PRODUCT_TABLE);
			qb.appendWhere(KEY_P_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case FEATURE:
			qb.setTables(FEATURE_TABLE);
			break;
		case FEATURE_ID:
			qb.setTables(FEATURE_TABLE);
			qb.appendWhere(KEY_F_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case FOOTNOTE:
			qb.setTables(FOOTNOTE_TABLE);
			break;
		case FOOTNOTE_ID:
			qb.setTables(FOOTNOTE_TABLE);
			qb.appendWhere(KEY_N_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;	
		case FEETILE:
			qb.setTables(FEETILE_TABLE);
			break;
		case FEETILE_ID:
			qb.setTables(FEETILE_TABLE);
			qb.appendWhere(KEY_I_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case V_TYPE:
			qb.setTables(TYPE_VIEW);
			break;
		case V_TYPE_ID:
			qb.setTables(TYPE_VIEW);
			qb.appendWhere(KEY_T_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case V_TYPE_FEE:
			qb.setTables(TYPE_FEE_VIEW);
			break;
		case V_TYPE_FEE_ID:
			qb.setTables(TYPE_FEE_VIEW);
			qb.appendWhere(KEY_T_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;			
		default:
			break;
		}
		// Used only when the caller passes no sort order. The single-row URIs and v_type get none,
		// and the _id ordering used for the other tables follows insertion order because _id is
		// autoincremented.
		if (TextUtils.isEmpty(sortOrder)) {
			switch (uriMatcher.match(uri)) {
			case TYPE:
				orderBy = KEY_T_ORDERING + " ASC";
				break;				
			case PRODUCT:
			case FEATURE:				
			case FOOTNOTE:				
			case FEETILE:
				orderBy = KEY_T_ID + " ASC";
				break;
			// The fee view already orders by ordering inside its definition; this repeats that
			// order for the outer query.
			case V_TYPE_FEE:
				orderBy = KEY_T_ORDERING + " ASC";
				break;
			default:
				orderBy = "";
			}  	
		} else {
			orderBy = sortOrder;
		}
		Cursor c = qb.query(productDB, projection, selection, 
				selectionArgs, null, null, orderBy);
		// Cursors watch the URI they were queried with, which is how the notifyChange calls in
		// updateProducts reach them.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes through the resolver are refused; the catalogue changes only through
		// updateProducts.
		throw new SQLException("Operation not supported " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new IllegalArgumentException("Operation not supported " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new IllegalArgumentException("Operation not supported " + uri);
	}
}
