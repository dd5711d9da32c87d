package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.CTAList;
import com.drabevex.bancapp.android.mappings.ContentManifestItem;

import java.io.IOException;
import java.util.List;

/**
 * Read-only provider over two tables: page list items (info) and their call-to-action links (cta).
 * The only way to write rows is updateContent, which replaces everything. insert, update and
 * delete always throw.
 */
public class InfoFeedProvider extends ContentProvider {
	private static final String TAG = "InfoFeedProvider";

	// codes used to recognize certain types of URIs passed
	protected static final int CONTENT = 1;
	protected static final int CONTENT_ID = 2;
	protected static final int CTA = 3;
	protected static final int CTA_ID = 4;
	/**
	 * The matcher and the two URIs are static and are only assigned in initUris, so they stay null
	 * until this provider's onCreate has run.
	 */
	protected static UriMatcher uriMatcher;

	// defines the naming convention for the URIs we will accept
	public static Uri INFO_CONTENT_URI;
	public static Uri INFO_CTA_URI;

	// database declarations
	private SQLiteDatabase infoDB;
	private static final String DATABASE_NAME = "infoFeed.db";
	private static final String INFO_CONTENT_TABLE = "info";
	private static final String INFO_CONTENT_TRIGGER = "contentTrigger";
	private static final String INFO_CTA_TABLE = "cta";
	private static final String INFO_CTA_TRIGGER = "ctaTrigger";

	private static final String PAGE_LIST = "pageList";

	// The index (key) column name for use in where clauses.
	public static final String KEY_I_ID = "_id";
	public static final String KEY_I_APIID = "apiContentId";
	public static final String KEY_I_LABEL = "label";
	public static final String KEY_I_ORDERING = "ordering";
	public static final String KEY_I_IMAGEURL = "imageUrl";
	public static final String KEY_I_URL = "url";
	public static final String KEY_I_CACHE = "cache";
	public static final String KEY_I_MODIFIED = "modified";
	public static final String KEY_I_TIMESTAMP = "timestamp";
	public static final String KEY_I_CONTENTID = "contentId";
	public static final String KEY_I_TITLE = "title";
	public static final String KEY_I_INTRO = "intro";
	public static final String KEY_I_TEXT = "text";
	public static final String KEY_I_DATE = "date";
	public static final String KEY_I_TOUR = "isTour";

	public static final String KEY_C_ID = "_id";
	public static final String KEY_C_APIID = "apiContentId";
	public static final String KEY_C_LABEL = "label";
	public static final String KEY_C_URL = "url";
	public static final String KEY_C_CONTENTID = "contentId";
	public static final String KEY_C_ITEM = "item";

	// database version
	private static final int DATABASE_VERSION = 1;

	/**
	 * Written to the isTour column for rows added by injectTourItems. Imported rows keep the
	 * column default of 0.
	 */
	private static final int IS_TOUR = 1;

	@Override
	public boolean onCreate() {
		initUris();

		// Construct a new helper object to access the database.
		Context context = getContext();
		InfoDatabaseHelper dbHelper = new InfoDatabaseHelper(context,
				DATABASE_NAME, null, DATABASE_VERSION);
		try {
			infoDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			infoDB = null;
		}
		// Returning false tells the platform this provider could not start, because the database
		// would not open.
		return (infoDB == null ? false : true);
	}

	private void initUris() {
		// The authority is the package name plus ".provider.info", for example
		// "com.example.app.provider.info". It must equal the authority this provider is declared
		// under, or no URI will match.
		String authority = getContext().getApplicationInfo().packageName
				+ ".provider.info";
		INFO_CONTENT_URI = Uri.parse("content://" + authority + "/content");
		INFO_CTA_URI = Uri.parse("content://" + authority + "/cta");

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "content", CONTENT);
		// "*" matches any single segment, so ids need not be numeric. query reads it back as path
		// segment 1.
		uriMatcher.addURI(authority, "content/*", CONTENT_ID);
		uriMatcher.addURI(authority, "cta", CTA);
		uriMatcher.addURI(authority, "cta/*", CTA_ID);
	}

	// ##########################################
	// Tour Injection
	// ##########################################

	/**
	 * Injects the appropriate tours if any should be added to the content list
	 * db
	 */
	private void injectTourItems(SQLiteDatabase db) {
		final Context con = getContext();
		// check if tours exist and if they do we inject them into the content
		// db
		AssetManager assetMngr = con.getAssets();
		// check for app tour
		boolean showAppTour = false;
		boolean showBankAppTour = false;
		try {
			String[] apptourFiles = assetMngr.list(con
					.getString(R.string.apptour_dir));
			if (apptourFiles != null && apptourFiles.length > 0) {
				// files detected so indicate we should inject this tour
				showAppTour = true;
			}
		} catch (IOException e) {

		}
		try {
			String[] bankapptourFiles = assetMngr.list(con
					.getString(R.string.bankapptour_dir));
			if (bankapptourFiles != null && bankapptourFiles.length > 0) {
				// files detected so indicate we should inject this tour
				showBankAppTour = true;
			}
		} catch (IOException e) {

		}

		// A tour is added only when its asset directory lists at least one file. An IOException
		// while listing counts as no tour.
		if (showAppTour || showBankAppTour) {
			// now query the db to get the next sorting number available and an
			// appropriate id
			// to use
			Cursor c = db.rawQuery("SELECT MAX(" + KEY_I_APIID + "),MAX("
					+ KEY_I_ORDERING + ") FROM " + INFO_CONTENT_TABLE, null);
			// MAX over the table yields one row. For example, a max apiContentId of 57 and a max
			// ordering of 12 give the first tour 58 and 13. On an empty table both maxima are
			// NULL, getLong returns 0, and the first tour gets 1 and 1.
			long nextID = 0;
			long nextSort = 1;
			if (c != null && c.moveToFirst()) {
				nextID = c.getLong(0);
				nextSort = c.getLong(1);
				nextID++;
				nextSort++;
			}

			if (showAppTour) {
				// add row into table for app tour
				final String label = con.getString(R.string.apptour);
				final String url = con.getString(R.string.local_action_apptour);

				// REPLACE relies on the UNIQUE apiContentId column, so a row already holding this
				// id is replaced instead of failing. Labels are escaped because they are
				// concatenated into the statement.
				db.execSQL("REPLACE INTO " + INFO_CONTENT_TABLE + " ("
						+ KEY_I_APIID + "," + KEY_I_LABEL + "," + KEY_I_URL
						+ "," + KEY_I_ORDERING + "," + KEY_I_TOUR
						+ ") VALUES (" + nextID + ","
						+ DatabaseUtils.sqlEscapeString(label) + ","
						+ DatabaseUtils.sqlEscapeString(url) + "," + nextSort
						+ "," + IS_TOUR + ")");
				// Advanced so the bank tour takes the next id and ordering, for example 59 and 14
				// after 58 and 13.
				nextID++;
				nextSort++;
			}
			if (showBankAppTour) {
				final String label = con.getString(R.string.bankapptour);
				final String url = con
						.getString(R.string.local_action_bankapptour);

				db.execSQL("REPLACE INTO " + INFO_CONTENT_TABLE + " ("
						+ KEY_I_APIID + "," + KEY_I_LABEL + "," + KEY_I_URL
						+ "," + KEY_I_ORDERING + "," + KEY_I_TOUR
						+ ") VALUES (" + nextID + ","
						+ DatabaseUtils.sqlEscapeString(label) + ","
						+ DatabaseUtils.sqlEscapeString(url) + "," + nextSort
						+ "," + IS_TOUR + ")");
			}
			c.close();
		}

	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		// Follows the Android convention: cursor.dir for whole tables, cursor.item for a single
		// row.
		switch (uriMatcher.match(uri)) {
		case CONTENT:
			contentType = "vnd.android.cursor.dir/vnd.drabevex.bancapp.info.content";
			break;
		case CONTENT_ID:
			contentType = "vnd.android.cursor.item/vnd.drabevex.bancapp.info.content";
			break;
		case CTA:
			contentType = "vnd.android.cursor.dir/vnd.drabevex.bancapp.info.cta";
			break;
		case CTA_ID:
			contentType = "vnd.android.cursor.item/vnd.drabevex.bancapp.info.cta";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}

	// Queries the table matched by the URI, with an optional where clause
	// (using ? placeholders) and the values that go into it.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// If this is a row query, limit the result set to the passed in row.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case CONTENT_ID:
			qb.setTables(INFO_CONTENT_TABLE);
			qb.appendWhere(KEY_I_ID + "=");
			// Segment 0 is "content" or "cta" and segment 1 is the id. It is escaped as a quoted
			// string literal.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case CTA:
			qb.setTables(INFO_CTA_TABLE);
			break;
		case CTA_ID:
			qb.setTables(INFO_CTA_TABLE);
			qb.appendWhere(KEY_C_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case CONTENT:
			qb.setTables(INFO_CONTENT_TABLE);
			break;
		}

		String orderBy = "";
		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sortOrder)) {
			// The default order applies only to the list URIs, and single-row queries get none.
			// KEY_I_ID and KEY_C_ID are both "_id", so this works for either table.
			switch (uriMatcher.match(uri)) {
			case CTA:
			case CONTENT:
				orderBy = KEY_I_ID + " ASC";
				break;
			}
		} else {
			orderBy = sortOrder;
		}

		// Apply the query to the underlying database.
		Cursor c = qb.query(infoDB, projection, selection, selectionArgs, null,
				null, orderBy);

		// Register the contexts ContentResolver to be notified if
		// the cursor result set changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Callers cannot write rows; all content arrives through updateContent.
	 */
	@Override
	public Uri insert(Uri _uri, ContentValues _values) {
		// NOT SUPPORTED
		throw new SQLException("Operation not supported " + _uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// NOT SUPPORTED
		throw new IllegalArgumentException("Operation not supported " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// NOT SUPPORTED
		throw new IllegalArgumentException("Operation not supported " + uri);
	}

	// ##########################################
	// Class for managing DB creation and upgrades.
	// ##########################################

	private class InfoDatabaseHelper extends SQLiteOpenHelper {
		// Variable to hold the database creation statement.
		private static final String INFO_CONTENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ INFO_CONTENT_TABLE
				+ " ("
				+ KEY_I_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_I_APIID
				+ " INTEGER UNIQUE,"
				+ KEY_I_LABEL
				+ " TEXT DEFAULT \"\","
				+ KEY_I_ORDERING
				+ " INTEGER DEFAULT 0,"
				+ KEY_I_URL
				+ " TEXT DEFAULT \"\","
				+ KEY_I_IMAGEURL
				+ " TEXT DEFAULT \"\","
				+ KEY_I_CACHE
				+ " TEXT DEFAULT \"\","
				+ KEY_I_MODIFIED
				+ " TEXT DEFAULT \"\","
				+ KEY_I_TIMESTAMP
				+ " INTEGER DEFAULT 0,"
				+ KEY_I_CONTENTID
				+ " INTEGER DEFAULT 0,"
				+ KEY_I_TITLE
				+ " TEXT DEFAULT \"\","
				+ KEY_I_INTRO
				+ " TEXT DEFAULT \"\","
				+ KEY_I_TEXT
				+ " TEXT DEFAULT \"\","
				+ KEY_I_TOUR
				+ " INTEGER DEFAULT 0,"
				+ KEY_I_DATE
				+ " TEXT DEFAULT \"\"" + ");";
		/**
		 * After each info insert, every cta row whose apiContentId equals the new row's
		 * apiContentId gets its item set to the new row's contentId.
		 */
		private static final String INFO_CONTENT_TRIGGER_CREATE = "CREATE TRIGGER IF NOT EXISTS "
				+ INFO_CONTENT_TRIGGER
				+ " AFTER INSERT ON "
				+ INFO_CONTENT_TABLE
				+ " BEGIN UPDATE "
				+ INFO_CTA_TABLE
				+ " SET "
				+ KEY_C_ITEM
				+ "= new."
				+ KEY_I_CONTENTID
				+ " WHERE " + KEY_C_APIID + "=new." + KEY_I_APIID + "; END;";

		private static final String INFO_CTA_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ INFO_CTA_TABLE
				+ " ("
				+ KEY_C_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_C_ITEM
				+ " INTEGER DEFAULT 0,"
				+ KEY_C_URL
				+ " TEXT DEFAULT \"\","
				+ KEY_C_LABEL
				+ " TEXT DEFAULT \"\","
				+ KEY_C_CONTENTID
				+ " TEXT DEFAULT \"\","
				+ KEY_C_APIID
				+ " TEXT DEFAULT \"\"" + ");";
		/**
		 * After each cta insert, item is filled from the info row with the same apiContentId. When
		 * no such info row exists, the WHERE EXISTS leaves item as inserted.
		 */
		private static final String INFO_CTA_TRIGGER_CREATE = "CREATE TRIGGER IF NOT EXISTS "
				+ INFO_CTA_TRIGGER
				+ " AFTER INSERT ON "
				+ INFO_CTA_TABLE
				+ " BEGIN UPDATE "
				+ INFO_CTA_TABLE
				+ " SET "
				+ KEY_C_ITEM
				+ "=(SELECT "
				+ KEY_I_CONTENTID
				+ " FROM "
				+ INFO_CONTENT_TABLE
				+ " WHERE "
				+ KEY_I_APIID
				+ "=new."
				+ KEY_C_APIID
				+ ") WHERE EXISTS (SELECT "
				+ KEY_I_CONTENTID
				+ " FROM "
				+ INFO_CONTENT_TABLE
				+ " WHERE "
				+ KEY_I_APIID
				+ "=new."
				+ KEY_C_APIID + ")  AND " + KEY_C_APIID + "=new." + KEY_C_APIID
				+ "; END;";

		public InfoDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created before triggers because each trigger is declared ON one of these
			// tables.
			db.execSQL(INFO_CONTENT_TABLE_CREATE);
			db.execSQL(INFO_CTA_TABLE_CREATE);
			db.execSQL(INFO_CONTENT_TRIGGER_CREATE);
			db.execSQL(INFO_CTA_TRIGGER_CREATE);

			// reset the update bits so apis know to update information
			SharedPreferences prefs = InfoFeedProvider.this.getContext()
					.getSharedPreferences("prefs", 0);
			prefs.edit();
			SharedPreferences.Editor editor = prefs.edit();
			// Runs whenever the database file is created, including through onUpgrade, so the
			// stored value is set again after every rebuild.
			editor.putInt("contentDataUpdating", 4);
			editor.commit();
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The simplest case is to drop the old table and create a new one.
			db.execSQL("DROP TABLE IF EXISTS " + INFO_CONTENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + INFO_CTA_TABLE);
			db.execSQL("DROP TRIGGER IF EXISTS " + INFO_CONTENT_TRIGGER);
			db.execSQL("DROP TRIGGER IF EXISTS " + INFO_CTA_TRIGGER);
			// Create a new one.
			onCreate(db);
		}
	}

	// ##########################################
	// Database management utility functions
	// ##########################################
	// replace all the data in the db with the given content
	public void updateContent(ContentManifestItem ci) {
		// The delete and reinsert run in one transaction. If a SQLiteException occurs,
		// endTransaction without setTransactionSuccessful rolls back, so the previous rows stay
		// and no change is notified.
		try {
			infoDB.beginTransaction();
			// clear all the tables' data
			infoDB.execSQL("DELETE FROM " + INFO_CONTENT_TABLE);
			infoDB.execSQL("DELETE FROM " + INFO_CTA_TABLE);
			List<ContentManifestItem.PageList> pls = ci.getPageLists();
			for (ContentManifestItem.PageList pl : pls) {
				String pageListName = pl.getName();
				// if this is the 'default' list (pageList) then put in 0
				// because it's always above other sections
				if (pageListName.equals(PAGE_LIST)) {
					// Labels carry their list name as a prefix. For example, item "Home" in the
					// default list is stored as "pageList0Home", and in list "news" as "newsHome".
					pageListName += "0";
				}
				List<ContentManifestItem.PageListItem> items = pl.getItems();

				// Each page list item becomes one info row. SQLiteDatabase.insert returns -1
				// rather than throwing when a row is rejected, for example a second item with the
				// same apiContentId, so that item is skipped and the rest continue.
				for (ContentManifestItem.PageListItem pli : items) {
					// save the pagelist item in the table
					ContentValues row = new ContentValues();
					row.put(KEY_I_APIID, pli.getApiContentId());
					row.put(KEY_I_LABEL, pageListName + pli.getLabel());
					row.put(KEY_I_ORDERING, pli.getOrdering());
					row.put(KEY_I_IMAGEURL, pli.getImageUrl());
					row.put(KEY_I_URL, pli.getUrl());
					row.put(KEY_I_MODIFIED, pli.getModified().getTimeInMillis());

					if (pli.getContent() != null) {
						com.drabevex.bancapp.android.mappings.Content cont = pli
								.getContent();

						// contentId must be a decimal integer string, because Integer.valueOf
						// throws NumberFormatException otherwise.
						row.put(KEY_I_CONTENTID,
								Integer.valueOf(cont.getContentId()));
						row.put(KEY_I_TITLE, cont.getTitle());
						row.put(KEY_I_INTRO, cont.getIntro());
						row.put(KEY_I_TEXT, cont.getText());
						row.put(KEY_I_DATE, cont.getDate());

					}
					// insert the pagelistitem into the table
					infoDB.insert(INFO_CONTENT_TABLE, null, row);

					// now save the cta list attached to the pagelistitems
					// content
					if (pli.getCtaList() != null) {
						// The CTA rows are saved after their item's info row, so the info trigger
						// has already fired for that apiContentId.
						saveCTAList(pli.getCtaList(), pli.getApiContentId());
					}
				}
			}

			// check if a tour exists and if it does then inject it and sort
			// accordingly
			injectTourItems(infoDB);
			// Tours are injected after all imported rows, so the MAX query places them past every
			// imported id and ordering.
			infoDB.setTransactionSuccessful();

			// Notified only after the transaction ends, so observers requery committed data.
			infoDB.endTransaction();
			// and notify any listeners of the change
			getContext().getContentResolver().notifyChange(INFO_CONTENT_URI,
					null);
			getContext().getContentResolver().notifyChange(INFO_CTA_URI, null);
		} catch (SQLiteException ex) {
			// if any problems occur when trying to save the items we roll
			// back the transaction
			Log.e(this.getClass().getSimpleName(),
					"Failed to save new info data into the db [" + ex + "]");
		} finally {
			// any other exception also rolls back the transaction
			if (infoDB.inTransaction()) {
				infoDB.endTransaction();
			}
		}
	}

	/**
	 * Writes one cta row per entry under the given apiContentId. The cta trigger then sets item
	 * to the contentId of the info row with that apiContentId, which is what readers select on.
	 */
	private void saveCTAList(List<CTAList> ctas, String id) {
		for (CTAList cta : ctas) {
			ContentValues row = new ContentValues();
			row.put(KEY_C_ITEM, id);
			row.put(KEY_C_APIID, id);
			row.put(KEY_C_LABEL, cta.getLabel());
			row.put(KEY_C_URL, cta.getUrl());

			infoDB.insert(INFO_CTA_TABLE, null, row);
		}
	}

	// ##########################################
	// Misc classes
	// ##########################################

	private class Content {
		public String contentId = "", title = "", intro = "", text = "",
				date = "";

		public Content(String contentId, String title, String intro,
				String text, String date) {
			this.contentId = contentId;
			this.title = title;
			this.intro = intro;
			this.text = text;
			this.date = date;
		}
	}

}
