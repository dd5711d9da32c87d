package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.drabevex.bancapp.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Postcode and suburb lookup table. It is filled from the bundled postcodes.zip asset when the
 * database is first created, and callers can query, insert, update and delete rows.
 */
public class LocaitorPostcodeProvider extends ContentProvider {
	// codes used to recognize certain types of URIs passed
	protected static final int LOCATION = 1;
	protected static final int LOCATION_ID = 2;
	/**
	 * Static and assigned in initUris along with CONTENT_URI and sortNumeric, so all three are set
	 * only once onCreate has run.
	 */
	protected static UriMatcher uriMatcher;

	// defines the naming convention for the URIs we will accept
	public static Uri CONTENT_URI;

	// database declarations
	private SQLiteDatabase locationsDB;
	private static final String DATABASE_NAME = "postalLocation.db";
	private static final String LOCATIONS_TABLE = "postcodes";

	// The index (key) column name for use in where clauses.
	public static final String KEY_ID = "_id";
	public static final String KEY_POSTCODE = "postcode";
	public static final String KEY_SUBURB = "suburb";
	public static final String KEY_STATE = "state";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lng";

	// database version
	private static final int DATABASE_VERSION = 1;

	// if results should be sorted numerically
	protected static boolean sortNumeric = false;

	@Override
	public boolean onCreate() {
		initUris();

		// Construct a new helper object to access the database.
		Context context = getContext();
		LocationsDatabaseHelper dbHelper = new LocationsDatabaseHelper(context,
				DATABASE_NAME, null, DATABASE_VERSION);
		try {
			locationsDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			locationsDB = null;
		}
		// Returning false tells the platform this provider could not start, because the database
		// would not open.
		return (locationsDB == null ? false : true);
	}

	private void initUris() {
		String authority = getContext().getApplicationInfo().packageName
				+ ".provider.postcode";
		CONTENT_URI = Uri.parse("content://" + authority + "/location");

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "location", LOCATION);
		// "*" matches any single segment, and that segment is compared with _id as a quoted
		// string.
		uriMatcher.addURI(authority, "location/*", LOCATION_ID);

		// check preference for numeric sort
		sortNumeric = getContext().getResources().getBoolean(
				R.bool.postcode_provider_sort_numeric);
	}

	/**
	 * Reads only the "postcodes.csv" entry. Each line is "postcode,suburb,state,lat,lng", for
	 * example "1234,Sample,ST,-1.5,2.25". A line with fewer than five comma-separated fields
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void parseZip(SQLiteDatabase db) {
		InputStream is;
		try {
			is = (getContext().getAssets().open("postcodes.zip"));

			// The wrapper lets br.close() on the csv entry leave the zip stream open, so
			// getNextEntry can keep reading.
			NonCloseableZipInputStream zis = new NonCloseableZipInputStream(is);
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					if (ze.getName().equals("postcodes.csv")) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(zis));
						String line;
						// All rows go into one transaction, and yieldIfContendedSafely lets other
						// threads use the database between rows.
						db.beginTransaction();
						try {
						while ((line = br.readLine()) != null) {
							String[] vals = line.split(",");
							String postal = DatabaseUtils.sqlEscapeString(vals[0]);
							String suburb = DatabaseUtils.sqlEscapeString(vals[1]);
							String state = DatabaseUtils.sqlEscapeString(vals[2]);
							double lat = 0;
							double lon = 0;
							String lats = vals[3], lngs = vals[4];

							// An unparseable latitude or longitude is stored as 0 and the row is
							// still written.
							try {
								lat = Double.valueOf(lats);
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
							try {
								lon = Double.valueOf(lngs);
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}

							// The table has no unique column apart from _id, which is not
							// supplied, so every line adds a new row.
							db.execSQL("REPLACE INTO " + LOCATIONS_TABLE + " ("
									+ KEY_SUBURB + "," + KEY_POSTCODE + ","
									+ KEY_STATE + "," + KEY_LAT + "," + KEY_LON
									+ ") VALUES (" + suburb + "," + postal
									+ "," + state + "," + lat + "," + lon + ")");
							db.yieldIfContendedSafely();
						}
						br.close();
						db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						// and notify any listeners of the change
						getContext().getContentResolver().notifyChange(
								CONTENT_URI, null);
					}
				}
			} finally {
				zis.reallyClose();
			}

			try {
				zis.reallyClose();
				is.close();
			} catch (IOException ex) {

			}
		} catch (IOException ioe) {
		}
	}

	// ignores close() so closing a reader on an entry leaves the zip stream
	// open; reallyClose() closes it
	class NonCloseableZipInputStream extends ZipInputStream {

		NonCloseableZipInputStream(InputStream s) {
			super(s);
		}

		public void reallyClose() throws IOException {
			super.close();
		}

		@Override
		public void close() {
		}
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch (uriMatcher.match(uri)) {
		case LOCATION:
			contentType = "vnd.android.cursor.dir/vnd.drabevex.bancapp.android.locaitor.postcodes";
			break;
		case LOCATION_ID:
			contentType = "vnd.android.cursor.item/vnd.drabevex.bancapp.android.locaitor.postcodes";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}

	// Queries the postcodes table, with an optional where clause (using ?
	// placeholders) and the values that go into it.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// If this is a row query, limit the result set to the passed in row.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// For a single-row URI the filter is _id equal to the escaped segment. With no sortOrder,
		// rows sort by suburb. With sortNumeric, shorter values come first, so "9", "10", "100"
		// sort numerically when there are no leading zeros.
		qb.setTables(LOCATIONS_TABLE);
		switch (uriMatcher.match(uri)) {
		case LOCATION_ID:
			qb.appendWhere(KEY_ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		}

		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sortOrder)) {
			// sort based on pref
			sortOrder = (sortNumeric ? "LENGTH(" + KEY_SUBURB + ")," : "")
					+ KEY_SUBURB + " ASC";
		}

		// Apply the query to the underlying database.
		Cursor c = qb.query(locationsDB, projection, selection, selectionArgs,
				null, null, sortOrder);

		// Register the contexts ContentResolver to be notified if
		// the cursor result set changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * replace() resolves conflicts on _id. "nullhack" is only used as the null column when the
	 * values are empty. A result of -1 means the row was not written, and this method throws.
	 */
	@Override
	public Uri insert(Uri _uri, ContentValues _initialValues) {
		// Insert the new row.
		long rowID = locationsDB.replace(LOCATIONS_TABLE, "nullhack",
				_initialValues);

		// If the insert succeeded, the row ID exists.
		if (rowID > 0) {
			// Creates a URI with the new row ID appended to it.
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			// and notify any listeners of the change
			getContext().getContentResolver().notifyChange(uri, null);

			return uri;
		}

		throw new SQLException("Failed to insert row into " + _uri);
	}

	// The update and delete methods both need to
	// parse the URI and possibly add a where clause to complete
	// the where clause passed through the parameter.
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case LOCATION:
			count = locationsDB.update(LOCATIONS_TABLE, values, where,
					whereArgs);
			break;
		case LOCATION_ID:
			String segment = uri.getPathSegments().get(1);
			// The id condition is ANDed with the caller's clause in parentheses, so an OR inside
			// that clause cannot reach rows other than this id.
			count = locationsDB.update(LOCATIONS_TABLE, values,
					KEY_ID
							+ "="
							+ DatabaseUtils.sqlEscapeString(segment)
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		switch (uriMatcher.match(uri)) {
		case LOCATION:
			count = locationsDB.delete(LOCATIONS_TABLE, where, whereArgs);
			break;
		case LOCATION_ID:
			String segment = uri.getPathSegments().get(1);
			count = locationsDB.delete(LOCATIONS_TABLE, KEY_ID + "="
					+ DatabaseUtils.sqlEscapeString(segment)
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private class LocationsDatabaseHelper extends SQLiteOpenHelper {
		// Variable to hold the database creation statement.
		private static final String DATABASE_CREATE = "CREATE TABLE "
				+ LOCATIONS_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_POSTCODE
				+ " TEXT DEFAULT \"\"," + KEY_SUBURB + " TEXT DEFAULT \"\","
				+ KEY_STATE + " TEXT DEFAULT \"\"," + KEY_LAT
				+ " INT DEFAULT 0," + KEY_LON + " INT DEFAULT 0" + ");";

		public LocationsDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Parsing runs on its own thread, so opening the database does not wait for the
			// import. The table is empty at first, and a change is notified once the csv has been
			// loaded.
			db.execSQL(DATABASE_CREATE);
			// now launch a new thread to parse all the data in from the zip
			Thread init = new Thread(new Runnable() {

				@Override
				public void run() {
					parseZip(db);

				}
			});
			init.start();
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The simplest case is to drop the old table and create a new one.
			db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE);
			// Create a new one.
			onCreate(db);
		}
	}

}
