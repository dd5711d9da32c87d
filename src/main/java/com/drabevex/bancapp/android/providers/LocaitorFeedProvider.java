/*
 * Stores a feed of locations, categories, location-to-category links and per-location extra info
 * in one SQLite database, and serves it to other components as a ContentProvider. onCreate first
 * builds the content URIs and URI matcher from the package name. It then opens the database
 * through the inner helper, which creates the tables, a join view, indexes and category triggers.
 * query, insert, update and delete map each matched URI code to a table or the view, while
 * updateMaps empties and reloads all four tables from a MapManifestItem in one transaction.
 * Triggers keep category columns copied onto the locations rows.
 */
package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drabevex.bancapp.android.core.util.DatabaseUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.MapManifestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods share one writable database handle; the static URIs and matcher are set only when
 * the platform calls onCreate, so they are null before that.
 */
public class LocaitorFeedProvider extends ContentProvider {
	
	// MAIN TABLE NAMES
	private static final String LOCATIONS_TABLE = "locations";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String CATEGORY_MAP_TABLE = "category_map";
	/**
	 * A view, not a table: query reads it through the vlocation URIs, but insert has no case for
	 * it and throws SQLException, and update and delete reject it with IllegalArgumentException.
	 */
	private static final String VLOCATIONS_VIEW = "locations_view";
	private static final String ADDITIONAL_TABLE = "additional";
	
	// TABLE LOCATIONS KEYS
	public static final String KEY_ID = "_id";
	/**
	 * The feed's own location identifier, kept UNIQUE and separate from the _id row key; the
	 * view's join and the additional-info flag update both match on this column, not on _id.
	 */
	public static final String KEY_IDENTIFIER = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_SUBURB = "suburb";
	public static final String KEY_POSTCODE = "postcode";
	public static final String KEY_STATE = "state";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_FAX = "fax";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PAGEIMAGE = "pageImage";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_PUBLISHED = "published";
	/**
	 * Both triggers pick the locations rows to refresh by comparing this column with
	 * catIdentifier.
	 */
	public static final String KEY_CATEGORYID = "categoryId";
	public static final String KEY_TRADINGHOURS = "tradingHours";
	public static final String KEY_SUBHEADING = "subHeading";
	public static final String KEY_POSTALADDRESS = "postalAddress";
	public static final String KEY_POSTALSUBURB = "postalSuburb";
	public static final String KEY_POSTALPOSTCODE = "postalPostcode";
	public static final String KEY_POSTALSTATE = "postalState";
	public static final String KEY_INTERNATIONALNUMBER = "internationalNumber";
	public static final String KEY_HEADOFFICE = "headOffice";
	public static final String KEY_TWITTERNAME = "twitterName";
	public static final String KEY_FACEBOOKID = "facebookId";
	public static final String KEY_LOCATIONMODIFIED = "locationModified";
	public final static String KEY_STOLENCARDSHOTLINE = "stolenCardsHotline";
	public final static String KEY_INTERATIONALSTOLENCARDSHOTLINE = "internationalStolenCardsHotline";
	public final static String KEY_PIN = "pin";
	public final static String KEY_DELETE = "del";
	/**
	 * updateMaps sets this to 1 for each location that has a row in the additional table;
	 * otherwise it keeps its default 0.
	 */
	public final static String KEY_ADDITIONALINFO = "additionalInfo";
	public final static String KEY_FEATURES = "features";

	// TABLE CATEGORIES KEYS
	public static final String KEY_C_ID = "_id";
	/**
	 * UNIQUE, so when saveCategories meets a second category with the same identifier, that insert
	 * fails and the first one is kept.
	 */
	public static final String KEY_C_IDENTIFIER = "catIdentifier";
	public static final String KEY_C_NAME = "catName";
	public static final String KEY_C_PIN = "catPin";
	public static final String KEY_C_SHOWINMAP = "catShowInMap";
	public static final String KEY_C_MODIFIED = "catModified";
	public static final String KEY_C_MAINCATEGORY = "catMainCategory";
	public static final String KEY_C_DELETE = "catDel";
	/**
	 * saveCategories always writes 1 here; any later update that sets this column fires the update
	 * trigger, which copies the value onto the matching locations rows.
	 */
	public static final String KEY_C_SELECTED = "catSelected";

	// TABLE CATEGORY MAP KEYS
	public static final String KEY_CM_ID = "_id";
	/**
	 * Holds a location's feed id from the id column, not its _id, because the view joins on that
	 * column.
	 */
	public static final String KEY_CM_LOCATION_ID = "location_id";
	public static final String KEY_CM_CATEGORY_ID = "category_id";
	public static final String KEY_CM_DELETE = "del";
	
	// TABLE ADDITIONAL
	public final static String KEY_A_ID = "_id";
	public final static String KEY_A_IDENTIFIER = "identifier";
	public final static String KEY_A_LOCATIONID = "locationId";
	public final static String KEY_A_TITLE = "title";
	public final static String KEY_A_SUBHEADING = "subHeading";
	public final static String KEY_A_PHONE = "phone";
	public final static String KEY_A_IMAGE = "image";
	public final static String KEY_A_TEXT = "text";
	public final static String KEY_A_CTALABEL = "ctaLabel";
	public final static String KEY_A_CTAURL = "ctaUrl";
	public final static String KEY_A_MODIFIED = "modified";
	
	// DATABASE SPECIFIER
	private static final String DATABASE_NAME = "locaitorFeed.db";
	/**
	 * Raising this makes onUpgrade drop every table, view, index and trigger and rebuild an empty
	 * schema, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	// TABLE LOCATIONS CREATE STATEMENT
	private static final String LOCATIONS_TABLE_CREATE	= 
		"CREATE TABLE IF NOT EXISTS " + LOCATIONS_TABLE + " (" +
		KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		KEY_IDENTIFIER + " INTEGER UNIQUE," +
		KEY_NAME + " TEXT DEFAULT \"\"," +
		KEY_ADDRESS + " TEXT DEFAULT \"\"," +
		KEY_SUBURB + " TEXT DEFAULT \"\"," +
		KEY_POSTCODE + " TEXT DEFAULT \"\"," +
		KEY_STATE + " TEXT DEFAULT \"\"," +
		KEY_PHONE + " TEXT DEFAULT \"\"," +
		KEY_FAX + " TEXT DEFAULT \"\"," +
		KEY_EMAIL + " TEXT DEFAULT \"\"," +
		KEY_PAGEIMAGE + " TEXT DEFAULT \"\"," +
		KEY_LAT + " INTEGER DEFAULT 0," +
		KEY_LNG + " INTEGER DEFAULT 0," +
		KEY_PUBLISHED + " INTEGER DEFAULT 0," +
		KEY_CATEGORYID + " INTEGER DEFAULT 0," +
		KEY_TRADINGHOURS + " TEXT DEFAULT \"\"," + 
		KEY_SUBHEADING + " TEXT DEFAULT \"\"," +
		KEY_POSTALADDRESS + " TEXT DEFAULT \"\"," +
		KEY_POSTALSUBURB + " TEXT DEFAULT \"\"," +
		KEY_POSTALPOSTCODE + " TEXT DEFAULT \"\"," +
		KEY_POSTALSTATE + " TEXT DEFAULT \"\"," +
		KEY_INTERNATIONALNUMBER + " TEXT DEFAULT \"\"," +
		KEY_HEADOFFICE + " INTEGER DEFAULT 0," +
		KEY_TWITTERNAME + " TEXT DEFAULT \"\"," +
		KEY_FACEBOOKID + " TEXT DEFAULT \"\"," +
		KEY_LOCATIONMODIFIED + " INTEGER DEFAULT 0," +
		KEY_STOLENCARDSHOTLINE + " TEXT DEFAULT \"\"," +
		KEY_INTERATIONALSTOLENCARDSHOTLINE + " TEXT DEFAULT \"\"," +
		KEY_PIN + " TEXT DEFAULT \"\"," +
		KEY_DELETE + " INTEGER DEFAULT 0," +
		KEY_ADDITIONALINFO + " INTEGER DEFAULT 0," +
		KEY_FEATURES + " TEXT DEFAULT \"\"," +
		
		// EXTRAS FIELDS
		KEY_C_NAME + " TEXT DEFAULT \"\"," +
		KEY_C_PIN + " TEXT DEFAULT \"\"," +
		KEY_C_SHOWINMAP + " INTEGER DEFAULT 0," +
		KEY_C_SELECTED + " INTEGER DEFAULT 0" +
		");";
	
	// TABLE CATEGORIES CREATE STATEMENT
	private static final String CATEGORIES_TABLE_CREATE	= 
		"CREATE TABLE IF NOT EXISTS " + CATEGORIES_TABLE + " (" +
		KEY_C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		KEY_C_IDENTIFIER + " INTEGER UNIQUE," + 
		KEY_C_NAME + " TEXT DEFAULT \"\"," +
		KEY_C_MAINCATEGORY + " INTEGER DEFAULT 0," +
		KEY_C_PIN + " TEXT DEFAULT \"\"," +
		KEY_C_MODIFIED + " INTEGER DEFAULT 0," +
		KEY_C_SHOWINMAP + " INTEGER DEFAULT 0," +
		KEY_C_DELETE + " INTEGER DEFAULT 0," +
		KEY_C_SELECTED + " INTEGER DEFAULT 0" +
		");";

	// TABLE CATEGORY MAP CREATE STATEMENT
	private static final String CATEGORY_MAP_TABLE_CREATE= 
		"CREATE TABLE IF NOT EXISTS " + CATEGORY_MAP_TABLE + " (" +
		KEY_CM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		KEY_CM_LOCATION_ID + " INTEGER DEFAULT 0," +
		KEY_CM_CATEGORY_ID + " INTEGER DEFAULT 0," +
		KEY_CM_DELETE + " INTEGER DEFAULT 0" +
		");";
	
	// TABLE ADDITIONAL INFO CREATE STATEMENT
	private static final String ADDITIONAL_TABLE_CREATE	= 
		"CREATE TABLE IF NOT EXISTS " + ADDITIONAL_TABLE + " (" +
		KEY_A_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		KEY_A_IDENTIFIER + " INTEGER DEFAULT 0," + 
		KEY_A_LOCATIONID + " INTEGER DEFAULT 0," +
		KEY_A_TITLE + " TEXT DEFAULT \"\"," +
		KEY_A_SUBHEADING + " TEXT DEFAULT \"\"," +
		KEY_A_PHONE + " TEXT DEFAULT \"\"," +
		KEY_A_IMAGE + " TEXT DEFAULT \"\"," +
		KEY_A_TEXT + " TEXT DEFAULT \"\"," +
		KEY_A_CTALABEL + " TEXT DEFAULT \"\"," +
		KEY_A_CTAURL + " TEXT DEFAULT \"\"," +
		KEY_A_MODIFIED + " INTEGER DEFAULT 0" +
		");";
	
	// VIEW LOCATIONS CREATE STATEMENT
	private static final String VLOCATION_VIEW_CREATE = 
		"CREATE VIEW IF NOT EXISTS " + VLOCATIONS_VIEW + " AS " + 
		"SELECT DISTINCT " +
		"l." + KEY_ID + " AS " + KEY_ID + "," +
		"l." + KEY_IDENTIFIER + " AS " +  KEY_IDENTIFIER + "," +
		"l." + KEY_NAME + " AS " +  KEY_NAME + "," +
		"l." + KEY_ADDRESS + " AS " +  KEY_ADDRESS + "," +
		"l." + KEY_SUBURB + " AS " +  KEY_SUBURB + "," +
		"l." + KEY_POSTCODE + " AS " +  KEY_POSTCODE + "," +
		"l." + KEY_STATE + " AS " +  KEY_STATE + "," +
		"l." + KEY_PHONE + " AS " +  KEY_PHONE + "," +
		"l." + KEY_FAX + " AS " +  KEY_FAX + "," +
		"l." + KEY_EMAIL + " AS " +  KEY_EMAIL + "," +
		"l." + KEY_PAGEIMAGE + " AS " +  KEY_PAGEIMAGE + "," +
		"l." + KEY_LAT + " AS " +  KEY_LAT + "," +
		"l." + KEY_LNG + " AS " +  KEY_LNG + "," +
		"l." + KEY_PUBLISHED + " AS " +  KEY_PUBLISHED + "," +
		"l." + KEY_CATEGORYID + " AS " +  KEY_CATEGORYID + "," +
		"l." + KEY_TRADINGHOURS + " AS " +  KEY_TRADINGHOURS + "," +
		"l." + KEY_SUBHEADING + " AS " +  KEY_SUBHEADING + "," +
		"l." + KEY_POSTALADDRESS + " AS " +  KEY_POSTALADDRESS + "," +
		"l." + KEY_POSTALSUBURB + " AS " +  KEY_POSTALSUBURB + "," +
		"l." + KEY_POSTALPOSTCODE + " AS " +  KEY_POSTALPOSTCODE + "," +
		"l." + KEY_POSTALSTATE + " AS " +  KEY_POSTALSTATE + "," +
		"l." + KEY_INTERNATIONALNUMBER + " AS " +  KEY_INTERNATIONALNUMBER +
			"," +
		"l." + KEY_HEADOFFICE + " AS " +  KEY_HEADOFFICE + "," +
		"l." + KEY_TWITTERNAME + " AS " +  KEY_TWITTERNAME + "," +
		"l." + KEY_FACEBOOKID + " AS " +  KEY_FACEBOOKID + "," +
		"l." + KEY_LOCATIONMODIFIED + " AS " +  KEY_LOCATIONMODIFIED + "," +
		"l." + KEY_STOLENCARDSHOTLINE + " AS " +  KEY_STOLENCARDSHOTLINE +
			"," +
		"l." + KEY_INTERATIONALSTOLENCARDSHOTLINE + " AS " +  KEY_INTERATIONALSTOLENCARDSHOTLINE + "," +
		"l." + KEY_PIN + " AS " + KEY_PIN + "," +
		"c." + KEY_C_PIN + " AS " + KEY_C_PIN + "," +
		"l." + KEY_ADDITIONALINFO + " AS " + KEY_ADDITIONALINFO + "," +
		"l." + KEY_DELETE + " AS " + KEY_DELETE + "," +
		"c." + KEY_C_NAME + " AS " + KEY_C_NAME + " " +

		"FROM " + LOCATIONS_TABLE + " l," + CATEGORY_MAP_TABLE + " m, " +
			CATEGORIES_TABLE + " c " +
		"WHERE l.id=m.location_id AND m.category_id=c.catIdentifier AND" +
			" c.catSelected=1 AND c.catShowInMap=1;";

	// SELECT INDEX
	private static final String LOC_LAT_INDEX = "locLatIndex",
		LOC_LNG_INDEX = "locLngIndex", LOC_SELECTED_INDEX = "locIdentifierIndex",
		LOC_SHOWINMAP_INDEX = "locShowInMapIndex";
	/**
	 * The catSelected and catShowInMap indexes are on the locations table, covering the copies of
	 * those category columns that the triggers keep there.
	 */
	private static final String INDEX_LOC_LAT_CREATE = "CREATE INDEX IF NOT " +
		"EXISTS " + LOC_LAT_INDEX + " ON " + LOCATIONS_TABLE + " (" + KEY_LAT + ")",
		INDEX_LOC_LNG_CREATE = "CREATE INDEX IF NOT EXISTS " + LOC_LNG_INDEX + 
			" ON " + LOCATIONS_TABLE + " (" + KEY_LNG + ")", 
		INDEX_LOC_SELECTED_CREATE = "CREATE INDEX IF NOT EXISTS " + 
			LOC_SELECTED_INDEX + " ON " + LOCATIONS_TABLE + " (" + 
			KEY_C_SELECTED + ")",
		INDEX_LOC_SHOWINMAP_CREATE = "CREATE INDEX IF NOT EXISTS " + 
			LOC_SHOWINMAP_INDEX + " ON " + LOCATIONS_TABLE + " (" + 
			KEY_C_SHOWINMAP + ")";
	
	// TRIGGERS
	private static final String  CAT_INSERT_TRIGGER = "catInsertTrigger", 
		CAT_UPDATE_TRIGGER = "catUpdateTrigger";
	/**
	 * The insert trigger copies a new category's name, pin, showInMap and selected flag onto every
	 * locations row whose categoryId equals its catIdentifier. It can only reach locations that
	 * already exist, which is why updateMaps saves locations before categories. The update trigger
	 * fires only for updates that set catSelected, and copies just that flag. UPDATE OR IGNORE
	 * skips rows whose update would break a constraint instead of aborting.
	 */
	private static final String CAT_INSERT_TRIGGER_CREATE = "CREATE TRIGGER " +
			"IF NOT EXISTS " + CAT_INSERT_TRIGGER + " AFTER INSERT ON " +
			CATEGORIES_TABLE + " BEGIN UPDATE OR IGNORE " +
			LOCATIONS_TABLE + " SET " + KEY_C_NAME + "=NEW." + KEY_C_NAME + "," +
				KEY_C_PIN + "=NEW." + KEY_C_PIN + "," + 
				KEY_C_SHOWINMAP + "=NEW." + KEY_C_SHOWINMAP + "," +
				KEY_C_SELECTED + "=NEW." + KEY_C_SELECTED +
			" WHERE " + KEY_CATEGORYID + "=NEW." +
				KEY_C_IDENTIFIER + "; END;",
			CAT_UPDATE_TRIGGER_CREATE = "CREATE TRIGGER IF NOT EXISTS " +
				CAT_UPDATE_TRIGGER + " AFTER UPDATE OF " + KEY_C_SELECTED +
				" ON " + CATEGORIES_TABLE + " BEGIN UPDATE OR IGNORE " +
				LOCATIONS_TABLE + " SET " + KEY_C_SELECTED + "=NEW." + KEY_C_SELECTED +
				" WHERE " + KEY_CATEGORYID + "=OLD." + KEY_C_IDENTIFIER + 
			"; END;";

	/**
	 * Codes returned by uriMatcher.match; each collection code has an item code for the same path
	 * plus one segment, and any other URI yields UriMatcher.NO_MATCH.
	 */
	protected static final int LOCATION = 1;
	protected static final int LOCATION_ID = 2;
	protected static final int VLOCATION = 3;
	protected static final int VLOCATION_ID = 4;
	protected static final int CATEGORY = 5;
	protected static final int CATEGORY_ID = 6;
	protected static final int ADDITIONAL = 7;
	protected static final int ADDITIONAL_ID = 8;
	
	/**
	 * Static, so every onCreate rebuilds it and all instances share it.
	 */
	protected static UriMatcher uriMatcher;
	private SQLiteDatabase locationsDB;
	
	public static Uri LOC_CONTENT_URI;
	public static Uri CAT_CONTENT_URI;
	public static Uri VLOC_CONTENT_URI;
	public static Uri ADD_CONTENT_URI;
	
	protected static boolean sortNumeric;
	
	/**
	 * Collection URIs pass the caller's where and whereArgs straight through. Item URIs bind the
	 * path segment as _id, placed before the caller's own arguments. Example: deleting location/5
	 * with where "published=?" and args {"0"} runs "_id=? AND (published=?)" with {"5","0"}.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		String segment;
		
		switch(uriMatcher.match(url)) {
		case LOCATION:
			count = locationsDB.delete(LOCATIONS_TABLE, where, whereArgs);
			break;
		case LOCATION_ID:
			// The second path segment is the row key; the matcher's "*" accepts any text, so it is
			// bound as a string, not checked as a number.
			segment = url.getPathSegments().get(1);
			count = locationsDB.delete(LOCATIONS_TABLE, KEY_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		case ADDITIONAL:
			count = locationsDB.delete(ADDITIONAL_TABLE, where, whereArgs);
			break;
		case ADDITIONAL_ID:
			segment = url.getPathSegments().get(1);
			count = locationsDB.delete(ADDITIONAL_TABLE, KEY_A_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		case CATEGORY:
			count = locationsDB.delete(CATEGORIES_TABLE, where, whereArgs);
			break;
		case CATEGORY_ID:
			segment = url.getPathSegments().get(1);
			count = locationsDB.delete(CATEGORIES_TABLE, KEY_C_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + url);
		}
		
		// Observers of url are told even when no row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}

	/**
	 * Returns the dir type for collection URIs and the item type for single-row URIs, one pair per
	 * path.
	 */
	@Override
	public String getType(Uri url) {
		switch(uriMatcher.match(url)) {
		case LOCATION:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.locaitor.location";
		case LOCATION_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.locaitor.location";
		case VLOCATION:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.locaitor.vlocation";
		case VLOCATION_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.locaitor.vlocation";
		case ADDITIONAL:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.locaitor.additional";
		case ADDITIONAL_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.locaitor.additional";
		case CATEGORY:
			return "vnd.android.cursor.dir/vnd.drabevex.bancapp.locaitor.category";
		case CATEGORY_ID:
			return "vnd.android.cursor.item/vnd.drabevex.bancapp.locaitor.category";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + url);
		}
	}

	/**
	 * Accepts only single-row URIs and ignores their path segment, using the new row's id instead.
	 * replace deletes any row that clashes on a UNIQUE column, so a location with an existing feed
	 * id, or a category with an existing catIdentifier, replaces the old row under a new _id
	 * unless cv supplies one.
	 */
	@Override
	public Uri insert(Uri url, ContentValues cv) {
		long rowID;
		switch(uriMatcher.match(url)) {
		case LOCATION_ID:
			rowID = locationsDB.replace(LOCATIONS_TABLE, "nullhack", cv);
			// replace returns -1 on failure, so only a positive id counts as success; anything
			// else falls through to the SQLException below.
			if(rowID > 0) {
				Uri uri = ContentUris.withAppendedId(LOC_CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				
				return uri;
			}
			
			break;
		case CATEGORY_ID:
			rowID = locationsDB.replace(CATEGORIES_TABLE, "nullhack", cv);
			if(rowID > 0) {
				Uri uri = ContentUris.withAppendedId(CAT_CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				
				return uri;
			}
			
			break;
		case ADDITIONAL_ID:
			rowID = locationsDB.replace(ADDITIONAL_TABLE, "nullhack", cv);
			if(rowID > 0) {
				Uri uri = ContentUris.withAppendedId(ADD_CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				
				return uri;
			}
			
			break;
		}
		
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * initUris must run before anything uses the static URIs or matcher. Returning false when the
	 * writable database cannot be opened reports a failed provider start.
	 */
	@Override
	public boolean onCreate() {
		initUris();
		
		Context context = getContext();
		
		LocationsDatabaseHelper dbHelper =
			new LocationsDatabaseHelper(context, DATABASE_NAME, null,
		    	DATABASE_VERSION);
		
		try {
			locationsDB = dbHelper.getWritableDatabase();
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			locationsDB = null; 
		}
		
		return locationsDB == null ? false : true;
	}

	private void initUris() {
		String authority = getContext().getApplicationInfo().packageName +
			".provider.locaitor";
		
		LOC_CONTENT_URI = Uri.parse("content://" + authority + "/location");
		CAT_CONTENT_URI = Uri.parse("content://" + authority + "/category");
		VLOC_CONTENT_URI = Uri.parse("content://" + authority + "/vlocation");
		ADD_CONTENT_URI = Uri.parse("content://" + authority + "/additional");
		
		// Each addURI pairs a path with its code, and "*" matches exactly one segment of any text.
		// So location/7 gives LOCATION_ID, while location/7/x matches nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "location", LOCATION);
		uriMatcher.addURI(authority, "location/*", LOCATION_ID);
		
		uriMatcher.addURI(authority, "category", CATEGORY);
		uriMatcher.addURI(authority, "category/*", CATEGORY_ID);
		
		uriMatcher.addURI(authority, "vlocation", VLOCATION);
		uriMatcher.addURI(authority, "vlocation/*", VLOCATION_ID);
		
		uriMatcher.addURI(authority, "additional", ADDITIONAL);
		uriMatcher.addURI(authority, "additional/*", ADDITIONAL_ID);
	}
	
	/**
	 * For item URIs the path segment is added to the builder's WHERE as an escaped string literal,
	 * not a bound argument. The builder ANDs it with the caller's selection, so selectionArgs bind
	 * only the placeholders in selection.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		
		switch(uriMatcher.match(url)) {
		case  LOCATION:
			sqLiteQueryBuilder.setTables(LOCATIONS_TABLE);
			break;
		case LOCATION_ID: 
			sqLiteQueryBuilder.setTables(LOCATIONS_TABLE);
			sqLiteQueryBuilder.appendWhere(KEY_ID + "=");
			sqLiteQueryBuilder.appendWhereEscapeString(url.getPathSegments().get(1));
			break;
		case VLOCATION: 
			sqLiteQueryBuilder.setTables(VLOCATIONS_VIEW);
			break;
		case VLOCATION_ID: 
			sqLiteQueryBuilder.setTables(VLOCATIONS_VIEW);
			sqLiteQueryBuilder.appendWhere(KEY_ID + "=");
			sqLiteQueryBuilder.appendWhereEscapeString(url.getPathSegments().get(1));
			break;
		case ADDITIONAL: 
			sqLiteQueryBuilder.setTables(ADDITIONAL_TABLE);
			break;
		case ADDITIONAL_ID: 
			sqLiteQueryBuilder.setTables(ADDITIONAL_TABLE);
			sqLiteQueryBuilder.appendWhere(KEY_A_ID + "=");
			sqLiteQueryBuilder.appendWhereEscapeString(url.getPathSegments().get(1));
			break;
		case CATEGORY:
			sqLiteQueryBuilder.setTables(CATEGORIES_TABLE);
			break;
		case CATEGORY_ID:
			sqLiteQueryBuilder.setTables(CATEGORIES_TABLE);
			// KEY_ID and KEY_C_ID both name the _id column, so this matches the categories row
			// key.
			sqLiteQueryBuilder.appendWhere(KEY_ID + "=");
			sqLiteQueryBuilder.appendWhereEscapeString(url.getPathSegments().get(1));
			break;
		}
		
		// With no sort order from the caller, locations and the view sort by name, categories by
		// catName and additional rows by _id.
		if(TextUtils.isEmpty(sortOrder)) {
			switch(uriMatcher.match(url)) {
			case LOCATION:
			case LOCATION_ID:
			case VLOCATION:
			case VLOCATION_ID:
				sortOrder = KEY_NAME + " ASC";
				break;
			case CATEGORY:
			case CATEGORY_ID:
				sortOrder = KEY_C_NAME + " ASC";
				break;
			case ADDITIONAL:
			case ADDITIONAL_ID:
				sortOrder = KEY_ID + " ASC";
				break;
			default:
				sortOrder = "";
				break;
			}
		}
		
		Cursor c = sqLiteQueryBuilder.query(
			locationsDB, projection, selection, selectionArgs, null ,
			null, sortOrder);
		
		// Lets observers of this cursor hear later notifyChange calls on url from insert, update,
		// delete or updateMaps.
		c.setNotificationUri(getContext().getContentResolver(), url);
		
		return c;
	}

	/**
	 * Uses the same routing and where-merging as delete. Setting catSelected through a category
	 * URI fires the update trigger, so locations rows change as well, though only url is notified.
	 */
	@Override
	public int update(Uri url, ContentValues cv, String where,
			String[] whereArgs) {
		int rowsAffected;
		String segment;
		
		switch(uriMatcher.match(url)) {
		case LOCATION:
			rowsAffected = locationsDB.update(LOCATIONS_TABLE, cv, where, whereArgs);
			break;
		case LOCATION_ID:
			segment = url.getPathSegments().get(1);
			rowsAffected = locationsDB.update(LOCATIONS_TABLE, cv, KEY_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		case ADDITIONAL:
			rowsAffected = locationsDB.update(ADDITIONAL_TABLE, cv, where, whereArgs);
			break;
		case ADDITIONAL_ID:
			segment = url.getPathSegments().get(1);
			rowsAffected = locationsDB.update(ADDITIONAL_TABLE, cv, KEY_A_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		case CATEGORY:
			rowsAffected = locationsDB.update(CATEGORIES_TABLE, cv, where, whereArgs);
			break;
		case CATEGORY_ID:
			segment = url.getPathSegments().get(1);
			rowsAffected = locationsDB.update(CATEGORIES_TABLE, cv, KEY_C_ID + "=?" + 
				(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), 
				prependArg(segment, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		
		return rowsAffected;
	}
	
	/**
	 * Puts arg first so it binds to the leading "=?" of the merged where. Example: ("5",
	 * {"1","2"}) gives {"5","1","2"}, and null args give {"5"}.
	 */
	private static String[] prependArg(String arg, String[] args) {
		if(args == null) {
			return new String[] { arg };
		}
		String[] result = new String[args.length + 1];
		result[0] = arg;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}
	
	/**
	 * Replaces the whole store with the manifest inside one transaction. It empties the four
	 * tables, then saves locations before categories so the insert trigger finds them. It then
	 * saves additional info and flags the locations that info belongs to. On success it commits
	 * and notifies all four content URIs. An SQLiteException is logged, and the finally block ends
	 * the unmarked transaction, rolling back anything not yet committed.
	 */
	public void updateMaps(MapManifestItem mapManifestItem) {
		try {
			locationsDB.beginTransaction();
			
			// Delete old maps
			locationsDB.delete(LOCATIONS_TABLE, null, null);
			locationsDB.delete(CATEGORIES_TABLE, null, null);
			locationsDB.delete(CATEGORY_MAP_TABLE, null, null);
			locationsDB.delete(ADDITIONAL_TABLE, null, null);
			
			//Add new locations
			saveLocations(mapManifestItem.getLocations());
			
			// Add new categories
			saveCategories(mapManifestItem.getCategories());
			
			// Add new additional
			List<String> ids = saveAdditionalInfo(mapManifestItem.getAdditionalInfo());
			
			// Update locations with additional info
			if(!ids.isEmpty()) {
				// Additional rows name locations by feed id, so the comma-joined list is matched
				// against the id column; for example, ids 12 and 40 flag both of those rows. A
				// repeated id in the list does no harm inside IN.
				String where = KEY_IDENTIFIER + " IN (" + StringUtils.convertListToDelimitedString(ids, ",") + ")";
				
				ContentValues cv = new ContentValues();
				cv.put(KEY_ADDITIONALINFO, 1);
				
				locationsDB.update(LOCATIONS_TABLE, cv, where, null);
			}
			
			// Commit the transaction
			locationsDB.setTransactionSuccessful();
			// Ending the transaction after setTransactionSuccessful commits it, so the finally
			// check then finds no open transaction.
			locationsDB.endTransaction();
			
			getContext().getContentResolver().notifyChange(LOC_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(CAT_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(VLOC_CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(ADD_CONTENT_URI, null);

		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Failed to save new campaign data into the db ["+e+"]");
		} finally {
			// Still in a transaction only when an exception skipped the endTransaction above;
			// ending it without the success mark rolls back. Exceptions other than
			// SQLiteException, such as the ClassCastException that saveCategories rethrows, pass
			// through here and then leave the method.
			if(locationsDB.inTransaction()) {
				locationsDB.endTransaction();
			}
		}
	}
	
	/**
	 * Inserts one row per entry with modified reset to 0. It returns each entry's location id,
	 * duplicates included, for the flag update in updateMaps. insert returns -1 for a failed row,
	 * and that result is not checked, so one bad row does not stop the rest.
	 */
	private List<String> saveAdditionalInfo(List<MapManifestItem.AdditionalInfo> additionInfoList) {
		final List<String> ids = new ArrayList<String>();
		for(MapManifestItem.AdditionalInfo additionalInfo: additionInfoList) {
			ContentValues cv = new ContentValues(); 
			
			ids.add(additionalInfo.getLocationId());

			cv.put(KEY_A_IDENTIFIER, additionalInfo.getId());
			cv.put(KEY_A_LOCATIONID, additionalInfo.getLocationId());
			cv.put(KEY_A_TITLE, additionalInfo.getTitle());
			cv.put(KEY_A_SUBHEADING, additionalInfo.getSubHeading());
			cv.put(KEY_A_PHONE, additionalInfo.getPhone());
			cv.put(KEY_A_IMAGE, additionalInfo.getImage());
			cv.put(KEY_A_TEXT, additionalInfo.getText());
			cv.put(KEY_A_CTALABEL, additionalInfo.getCTALabel());
			cv.put(KEY_A_CTAURL, additionalInfo.getCTAUrl());
			
			cv.put(KEY_A_MODIFIED, 0);
			
			locationsDB.insert(ADDITIONAL_TABLE, null, cv);
		}
		
		// If another thread is waiting on the database, this commits the work so far and reopens
		// the transaction so that thread can run in between.
		locationsDB.yieldIfContendedSafely();
		
		return ids;
	}
	
	/**
	 * Skips null entries and inserts each category marked as selected. Every insert fires the
	 * insert trigger, which fills in the category columns on its locations. A repeated
	 * catIdentifier makes the later insert return -1.
	 */
	private void saveCategories(List<MapManifestItem.Categories> categoriesList) {
		try {
			for(MapManifestItem.Categories categories: categoriesList) {
				if(categories == null) {
					continue;
				}
				final ContentValues cv = new ContentValues(); 
				
				cv.put(LocaitorFeedProvider.KEY_C_IDENTIFIER, categories.getId());
				cv.put(LocaitorFeedProvider.KEY_C_NAME, categories.getName());
				cv.put(LocaitorFeedProvider.KEY_C_MAINCATEGORY, categories.getMainCategory());
				cv.put(LocaitorFeedProvider.KEY_C_PIN, categories.getPin());
				cv.put(LocaitorFeedProvider.KEY_C_SHOWINMAP, categories.getShowInMap());
				cv.put(LocaitorFeedProvider.KEY_C_DELETE, DatabaseUtils.convertToSqliteBoolean(categories.isDeleted()));
				
				// Default all categories to be selected
				cv.put(LocaitorFeedProvider.KEY_C_SELECTED, DatabaseUtils.convertToSqliteBoolean(true));
				
				locationsDB.insert(CATEGORIES_TABLE, null, cv);
			}
		} catch (ClassCastException e) {
			// Because updateMaps catches only SQLiteException, rethrowing aborts the whole reload,
			// and its finally block rolls the transaction back.
			Log.e(LocaitorFeedProvider.class.getSimpleName(), "A class cast exceptino occured while saving the categories ["+e+"]");
			throw e;
		}
		
		locationsDB.yieldIfContendedSafely();
		
	}
	
	/**
	 * Skips null entries and inserts each location with one category map row that links its feed
	 * id to its category. Since id is UNIQUE, a repeated location id fails its insert, but its map
	 * row is still added because the map table has no unique columns.
	 */
	private void saveLocations(List<MapManifestItem.Location> locationList) {
		for(MapManifestItem.Location location: locationList) {
			if(location == null) {
				continue;
			}
			
			final ContentValues cv = new ContentValues(); 
			
			cv.put(LocaitorFeedProvider.KEY_IDENTIFIER, location.getId());
			cv.put(LocaitorFeedProvider.KEY_NAME, location.getName());
			cv.put(LocaitorFeedProvider.KEY_ADDRESS, location.getAddress());
			cv.put(LocaitorFeedProvider.KEY_SUBURB, location.getSuburb());
			cv.put(LocaitorFeedProvider.KEY_POSTCODE, location.getPostCode());
			cv.put(LocaitorFeedProvider.KEY_STATE, location.getState());
			cv.put(LocaitorFeedProvider.KEY_LAT, location.getLat());
			cv.put(LocaitorFeedProvider.KEY_LNG, location.getLng());
			cv.put(LocaitorFeedProvider.KEY_PHONE, location.getPhone());
			cv.put(LocaitorFeedProvider.KEY_FAX, location.getFax());
			cv.put(LocaitorFeedProvider.KEY_EMAIL, location.getEmail());
			cv.put(LocaitorFeedProvider.KEY_PAGEIMAGE, location.getPageImage());
			cv.put(LocaitorFeedProvider.KEY_PUBLISHED, location.getPublished());
			cv.put(LocaitorFeedProvider.KEY_CATEGORYID, location.getCategory());
			cv.put(LocaitorFeedProvider.KEY_TRADINGHOURS, location.getTradingHours());
			cv.put(LocaitorFeedProvider.KEY_SUBHEADING, location.getSubHeading());
			cv.put(LocaitorFeedProvider.KEY_POSTALADDRESS, location.getPostalAddress());
			cv.put(LocaitorFeedProvider.KEY_POSTALSUBURB, location.getPostalSuburb());
			cv.put(LocaitorFeedProvider.KEY_POSTALPOSTCODE, location.getPostalPostcode());
			cv.put(LocaitorFeedProvider.KEY_POSTALSTATE, location.getPostalState());
			cv.put(LocaitorFeedProvider.KEY_INTERNATIONALNUMBER, location.getInternationalNumber());
			cv.put(LocaitorFeedProvider.KEY_HEADOFFICE, location.getHeadOffice());
			cv.put(LocaitorFeedProvider.KEY_TWITTERNAME, location.getTwitterName());
			cv.put(LocaitorFeedProvider.KEY_FACEBOOKID, location.getFacebookId());
			cv.put(LocaitorFeedProvider.KEY_LOCATIONMODIFIED, location.getLocationModified());
			cv.put(LocaitorFeedProvider.KEY_STOLENCARDSHOTLINE, location.getStolenCardsHotline());
			cv.put(LocaitorFeedProvider.KEY_INTERATIONALSTOLENCARDSHOTLINE, location.getInternationalStolenCardsHotline());
			cv.put(LocaitorFeedProvider.KEY_PIN, location.getPin());
			cv.put(KEY_DELETE, location.getIsDeleted());
			
			locationsDB.insert(LocaitorFeedProvider.LOCATIONS_TABLE, null, cv);
			
			// The locations view joins each location to its category through this map.
			final ContentValues map = new ContentValues();
			map.put(KEY_CM_LOCATION_ID, location.getId());
			map.put(KEY_CM_CATEGORY_ID, location.getCategory());
			locationsDB.insert(CATEGORY_MAP_TABLE, null, map);
		}
		
		locationsDB.yieldIfContendedSafely();
	}

	/**
	 * getWritableDatabase in onCreate triggers these callbacks: the schema is built on first open
	 * and rebuilt whenever the version changes.
	 */
	private class LocationsDatabaseHelper extends SQLiteOpenHelper { 
	
		public LocationsDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		/**
		 * The view, indexes and triggers all refer to the tables, so the tables must be created
		 * first.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(LOCATIONS_TABLE_CREATE);
			db.execSQL(CATEGORIES_TABLE_CREATE);
			db.execSQL(CATEGORY_MAP_TABLE_CREATE);
			db.execSQL(ADDITIONAL_TABLE_CREATE);
			
			db.execSQL(VLOCATION_VIEW_CREATE);
			
			// Create indexes
			db.execSQL(INDEX_LOC_LAT_CREATE);
			db.execSQL(INDEX_LOC_LNG_CREATE);
			db.execSQL(INDEX_LOC_SELECTED_CREATE);
			db.execSQL(INDEX_LOC_SHOWINMAP_CREATE);
			
			// Create triggers
			db.execSQL(CAT_INSERT_TRIGGER_CREATE);
			db.execSQL(CAT_UPDATE_TRIGGER_CREATE);
		} 
	
		/**
		 * Drops every row and schema object whatever oldVersion and newVersion are, then calls
		 * onCreate to build an empty schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, 
					int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_MAP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ADDITIONAL_TABLE);
			
			db.execSQL("DROP VIEW IF EXISTS " + VLOCATIONS_VIEW);
			
			// Drop indexes
			db.execSQL("DROP INDEX IF EXISTS " + LOC_LAT_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + LOC_LNG_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + LOC_SELECTED_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + LOC_SHOWINMAP_INDEX);
			
			// Drop existing triggers
			db.execSQL("DROP TRIGGER IF EXISTS " + CAT_INSERT_TRIGGER);
			db.execSQL("DROP TRIGGER IF EXISTS " + CAT_UPDATE_TRIGGER);
	
			// Recreate new database:
			onCreate(db);
		}
		
	} 
}
