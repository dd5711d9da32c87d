/*
 * Exposes a SQLite store of calculator and tool records through a ContentProvider. It has URIs for
 * a calculator table, a bundle table, and a read view that joins the two on safeName. onCreate
 * must run first: it builds the package-based URIs and the shared UriMatcher, opens the database
 * through the nested helper, and hands that database to CalculatorUtil. query, insert, update and
 * delete route each URI through the matcher to a table or the view, add an _id filter for
 * single-item URIs, and notify observers of the URI they touched. updateCalculators swaps in a
 * whole new calculator list in one transaction.
 */
package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.util.Log;

import com.drabevex.bancapp.android.mappings.CalculatorManifestItem;
import com.drabevex.bancapp.android.toolscalculators.util.CalculatorUtil;

import java.util.List;

public class ToolsCalculatorsFeedProvider extends ContentProvider {
    /**
     * Name of the SQL view built by TC_VIEW_CREATE; query and update reach it, but insert and
     * delete have no case for it and reject view URIs.
     */
    private static final String TC_VIEW = "toolsCalculatorsView";

    private static final String DATABASE_NAME = "toolsCalculatorsFeed.db";
    /**
     * Raising this makes the helper's onUpgrade run on next open; that method keeps the tables
     * only when the new version is 3 and drops both tables for any other target.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String JSON_TABLE = "toolsCalculators";
    public static final String BUNDLE_TABLE = "toolsCalculatorsBundle";
    public static Uri JSON_CONTENT_URI;
    public static Uri BUNDLE_CONTENT_URI;
    public static Uri VIEW_CONTENT_URI;
    /**
     * Each list code is paired with an item code one higher, whose last path segment is matched
     * against _id.
     */
    protected static final int JSON = 1;
    protected static final int JSON_ID = 2;
    protected static final int BUNDLE = 3;
    protected static final int BUNDLE_ID = 4;
    protected static final int VIEW = 5;
    protected static final int VIEW_ID = 6;
    /**
     * Static and shared by every instance; each provider onCreate replaces it with a freshly built
     * matcher.
     */
    protected static UriMatcher uriMatcher;

    /**
     * Left null when opening fails, which also makes onCreate report failure.
     */
    private SQLiteDatabase toolsCalculatorsDB;

    public static final String TOOLS_PROVIDER = "tools";

    // Database fields - json table
    public static final String KEY_ID = "_id";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_SAFENAME = "safeName";
    public static final String KEY_APICALCULATORID = "apiCalculatorId";
    public static final String KEY_IMAGEURL = "imageUrl";
    public static final String KEY_JLABEL = "jlabel";
    public static final String KEY_CSS = "css";
    public static final String KEY_SCRIPT1 = "script1";
    public static final String KEY_SCRIPT2 = "script2";
    public static final String KEY_SCRIPT3 = "script3";
    public static final String KEY_SCRIPT4 = "script4";
    public static final String KEY_SCRIPTCONFIG = "scriptConfig";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_JTIMESTAMP = "jtimestamp";
    /**
     * The view's own _id comes from the bundle table, so the calculator row's _id is exposed under
     * this alias instead.
     */
    public static final String KEY_JSON_ID = "json_id"; //referenced in the view

    // Database fields - bundle table
    public static final String KEY_TLABEL = "tlabel";
    public static final String KEY_CONFIGCONTENT = "configContent";
    public static final String KEY_TOOLSACTION = "toolsAction";
    public static final String KEY_TTL = "timeToLive";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TTIMESTAMP = "ttimestamp";

    // Custom fields
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_TRANSITORY = 1;
    public static final int CALCULATOR = 1;
    public static final int TOOL = 2;

    @Override
    public boolean onCreate() {
        // Must come first, because the URIs and matcher it builds are used by every other method
        // here.
        initUris();

        Context context = getContext();
        InfoDatabaseHelper dbHelper = new InfoDatabaseHelper(context,
                DATABASE_NAME, null,
                DATABASE_VERSION);

        try {
            // The first open, or an open after a version change, runs the helper's onCreate or
            // onUpgrade inside this call; failure to open throws SQLiteException.
            toolsCalculatorsDB = dbHelper.getWritableDatabase();

            // The utility gets the database as soon as it is open, before any query can arrive; an
            // SQLiteException thrown from it also lands in the catch and leaves the provider
            // without a database.
            CalculatorUtil cu = new CalculatorUtil(context);

            //lets see if they are up to date
            cu.checkIfToolsAndCalcsUpToDate(toolsCalculatorsDB);
        }
        catch (SQLiteException e) {
            e.printStackTrace();
            toolsCalculatorsDB = null;
        }
        // Returning false tells Android the provider failed to start.
        return toolsCalculatorsDB == null ? false : true;
    }
    private void initUris() {
        final String AUTHORITY = getContext().getApplicationInfo().packageName + ".provider." + "toolscalculators";

        JSON_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/content");
        BUNDLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bundle");
        VIEW_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/view");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "content", JSON);
        // "*" matches any single segment, so content/abc is also JSON_ID; the segment is escaped
        // later and compared to _id rather than checked to be numeric.
        uriMatcher.addURI(AUTHORITY, "content/*", JSON_ID);
        uriMatcher.addURI(AUTHORITY, "bundle", BUNDLE);
        uriMatcher.addURI(AUTHORITY, "bundle/*", BUNDLE_ID);
        uriMatcher.addURI(AUTHORITY, "view", VIEW);
        uriMatcher.addURI(AUTHORITY, "view/*", VIEW_ID);
    }

    /**
     * Replaces the calculator table with the manifest's list and leaves the bundle table
     * untouched; errors are logged and never reach the caller.
     */
    public void updateCalculators(CalculatorManifestItem result) {
        try {
            toolsCalculatorsDB.beginTransaction();
            // The delete is inside the transaction, so if the transaction is not marked
            // successful, endTransaction rolls it back and the old rows return.
            toolsCalculatorsDB.delete(JSON_TABLE, null, null); //delete them all, lets start with a fresh list

            // Make a shared timestamp, to identify this set of records that we are inserting
            long jtimestamp = System.currentTimeMillis() / 1000;
            List<CalculatorManifestItem.CalculatorList> cList = result.getCalculatorList();
            // A null list skips setTransactionSuccessful, so the delete is rolled back and the
            // previous rows are kept; the notifications below are still sent.
            if (cList != null) {
                for (CalculatorManifestItem.CalculatorList item : cList) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_APICALCULATORID, item.getAPICalulatorId());
                    values.put(KEY_IMAGEURL, item.getImageUrl());
                    values.put(KEY_SAFENAME, item.getSafeName());
                    values.put(KEY_JLABEL, item.getLabel());
                    values.put(KEY_PROVIDER, item.getProvider());

                    CalculatorManifestItem.Config c= item.getConfig();
                    values.put(KEY_CSS, c.getCSS());
                    values.put(KEY_SCRIPT1, c.getScript1());
                    values.put(KEY_SCRIPT2, c.getScript2());
                    values.put(KEY_SCRIPT3, c.getScript3());
                    values.put(KEY_SCRIPT4, c.getScript4());
                    values.put(KEY_SCRIPTCONFIG, c.getScriptConfig());
                    // Every row inserted by one call gets the same seconds value, computed once
                    // before the loop; for example, 1700000000500 ms becomes 1700000000.
                    values.put(KEY_JTIMESTAMP, jtimestamp);

                    // Plain insert, not replace: a second item with the same safeName breaks the
                    // UNIQUE constraint, Android's insert returns -1 for that row, and the other
                    // rows still commit.
                    toolsCalculatorsDB.insert(JSON_TABLE, null, values);
                }
                toolsCalculatorsDB.setTransactionSuccessful();
            }
            // Commits or rolls back before the notifications below, so observers that re-query see
            // the finished state.
            toolsCalculatorsDB.endTransaction();

            // notify the world that we have updated these tables
            Context context = getContext();
            context.getContentResolver().notifyChange(JSON_CONTENT_URI, null);
            // The bundle table is unchanged, but its URI and the view URI are notified too, since
            // the view joins in the replaced calculator rows.
            context.getContentResolver().notifyChange(BUNDLE_CONTENT_URI, null);
            context.getContentResolver().notifyChange(VIEW_CONTENT_URI, null);
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Failed to save new calculator data into the db [" + e + "]");
        } finally {
            // The transaction is still open here only when an exception skipped the endTransaction
            // above, so it is never ended twice.
            if (toolsCalculatorsDB.inTransaction()) {
                toolsCalculatorsDB.endTransaction();
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Each list URI gets a dir type and each single-item URI an item type; any other URI
        // throws.
        switch (uriMatcher.match(uri)) {
            case JSON:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.toolscalculators.content";
            case JSON_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.toolscalculators.content";
            case BUNDLE:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.toolscalculators.bundle";
            case BUNDLE_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.toolscalculators.bundle";
            case VIEW:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.toolscalculators.view";
            case VIEW_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.toolscalculators.view";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sort) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch(uriMatcher.match(uri)) {
            case JSON_ID:
                builder.setTables(JSON_TABLE);
                // sqlEscapeString quotes the segment, so content/7 becomes _id='7'; SQLite applies
                // the integer column's affinity to the quoted text, so it still matches row 7.
                builder.appendWhere(KEY_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case JSON:
                builder.setTables(JSON_TABLE);
                break;
            case BUNDLE_ID:
                builder.setTables(BUNDLE_TABLE);
                builder.appendWhere(KEY_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case BUNDLE:
                builder.setTables(BUNDLE_TABLE);
                break;
            case VIEW_ID:
                builder.setTables(TC_VIEW);
                builder.appendWhere(KEY_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case VIEW:
                builder.setTables(TC_VIEW);
                break;
        }


        // Only list URIs get the default _id ASC; a single-item URI with no sort keeps this empty
        // string, which means no ORDER BY clause.
        String orderBy = "";

        // If no sort order is specified sort by _id
        if (TextUtils.isEmpty(sort)) {
            switch (uriMatcher.match(uri)) {
                case JSON:
                case BUNDLE:
                case VIEW:
                    orderBy = "_id ASC";
                    break;
            }
        } else {
            orderBy = sort;
        }


        Cursor cursor = builder.query(toolsCalculatorsDB, projection,
                selection, selectionArgs,
                null, null, orderBy);
        // Registers the cursor for change notifications on this uri, so the notifyChange calls in
        // this class reach cursors opened through it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays 0 for URIs with no case below, such as item and view URIs, which therefore end at
        // the SQLException.
        long rowID = 0;

        Uri result = null;

        switch(uriMatcher.match(uri)) {
            case JSON:
                // SQLite's REPLACE removes the conflicting row and inserts a new one, so the row
                // gets a new _id under AUTOINCREMENT; a failed replace returns -1 and fails the
                // rowID > 0 check.
                rowID = toolsCalculatorsDB.replace(JSON_TABLE, "nullhack", values); // replace, so a row with an existing safeName is overwritten
                if(rowID > 0) {
                    // Builds the new row's URI; row 12, for example, gives .../content/12, and
                    // that URI is what gets notified.
                    result = ContentUris.withAppendedId(JSON_CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case BUNDLE:
                rowID = toolsCalculatorsDB.replace(BUNDLE_TABLE, "nullhack", values); // replace, so a row with an existing safeName is overwritten
                if(rowID > 0) {
                    result = ContentUris.withAppendedId(BUNDLE_CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
        }

        if(rowID > 0) {
            return result;
        }

        // Reached both for a failed replace and for a URI with no insert case.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)){
            case JSON:
                count = toolsCalculatorsDB.update(JSON_TABLE, values, selection,
                        selectionArgs);
                break;
            case JSON_ID:
                String segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                // The id is inlined and any caller selection is ANDed in brackets, e.g. _id='5'
                // AND (flag=?); selectionArgs then bind only the caller's placeholders.
                count = toolsCalculatorsDB.update(JSON_TABLE, values, KEY_ID + "=" + segment +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;

            case BUNDLE:
                count = toolsCalculatorsDB.update(BUNDLE_TABLE, values, selection,
                        selectionArgs);
                break;
            case BUNDLE_ID:
                segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = toolsCalculatorsDB.update(BUNDLE_TABLE, values, KEY_ID + "=" + segment +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            case VIEW:
                count = toolsCalculatorsDB.update(TC_VIEW, values, selection,
                        selectionArgs);
                break;
            case VIEW_ID:
                segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = toolsCalculatorsDB.update(TC_VIEW, values, KEY_ID + "=" + segment +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            default:
                // Unlike query, update rejects unmatched URIs with an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        // Only table URIs are accepted; the view and its item form fall to the default and throw.
        switch(uriMatcher.match(uri)) {
            case JSON_ID:
                String segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                rows = toolsCalculatorsDB.delete(JSON_TABLE, KEY_ID + "=" + segment +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            case JSON:
                // A null selection removes every row of the table.
                rows = toolsCalculatorsDB.delete(JSON_TABLE, selection, selectionArgs);
                break;
            case BUNDLE_ID:
                segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                rows = toolsCalculatorsDB.delete(BUNDLE_TABLE, KEY_ID + "=" + segment +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            case BUNDLE:
                rows = toolsCalculatorsDB.delete(BUNDLE_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    /**
     * safeName is UNIQUE in both tables, which drives the REPLACE behaviour in insert and serves
     * as the view's join key; text columns default to "" so omitted values are stored as empty
     * strings, not null.
     */
    private static final String JSON_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + JSON_TABLE + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_PROVIDER + " TEXT DEFAULT \"\"," +
                    KEY_SAFENAME + " TEXT DEFAULT \"\" UNIQUE," +
                    KEY_APICALCULATORID + " TEXT DEFAULT \"\"," +
                    KEY_IMAGEURL + " TEXT DEFAULT \"\"," +
                    KEY_JLABEL + " TEXT DEFAULT \"\"," +
                    KEY_CSS + " TEXT DEFAULT \"\"," +
                    KEY_SCRIPT1 + " TEXT DEFAULT \"\"," +
                    KEY_SCRIPT2 + " TEXT DEFAULT \"\"," +
                    KEY_SCRIPT3 + " TEXT DEFAULT \"\"," +
                    KEY_SCRIPT4 + " TEXT DEFAULT \"\"," +
                    KEY_SCRIPTCONFIG + " TEXT DEFAULT \"\"," +
                    KEY_FLAG + " INTEGER DEFAULT 0," +
                    KEY_JTIMESTAMP + " INTEGER DEFAULT 0);";

    private static final String BUNDLE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + BUNDLE_TABLE + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_PROVIDER + " TEXT DEFAULT \"\"," +
                    KEY_SAFENAME + " TEXT DEFAULT \"\" UNIQUE," +
                    KEY_TLABEL + " TEXT DEFAULT \"\"," +
                    KEY_CONFIGCONTENT + " TEXT DEFAULT \"\"," +
                    KEY_TOOLSACTION + " TEXT DEFAULT \"\"," +
                    KEY_TTL + " INTEGER DEFAULT 0," +
                    KEY_TYPE + " INTEGER DEFAULT 0," +
                    KEY_FLAG + " INTEGER DEFAULT 0," +
                    KEY_TTIMESTAMP + " INTEGER DEFAULT 0);";


    /**
     * The LEFT JOIN starts from the bundle table, so each bundle row appears exactly once, since
     * safeName is unique, with calculator columns null when no calculator shares its safeName. _id
     * and provider are qualified because both tables have them; USING merges safeName, so it can
     * stay unqualified.
     */
    private static final String TC_VIEW_CREATE =
            "CREATE VIEW IF NOT EXISTS " + TC_VIEW + " AS SELECT " +
                    BUNDLE_TABLE + "." + KEY_ID + " AS " + KEY_ID + "," +
                    JSON_TABLE + "." + KEY_ID + " AS " + KEY_JSON_ID + "," +
                    KEY_SAFENAME + " AS " + KEY_SAFENAME + "," +
                    BUNDLE_TABLE + "." + KEY_PROVIDER + " AS " + KEY_PROVIDER + "," +
                    KEY_APICALCULATORID + " AS " + KEY_APICALCULATORID + "," +
                    KEY_IMAGEURL + " AS " + KEY_IMAGEURL + "," +
                    KEY_JLABEL + " AS " + KEY_JLABEL + "," +
                    KEY_TLABEL + " AS " + KEY_TLABEL + "," +
                    KEY_CSS + " AS " + KEY_CSS + "," +
                    KEY_SCRIPT1 + " AS " + KEY_SCRIPT1 + "," +
                    KEY_SCRIPT2 + " AS " + KEY_SCRIPT2 + "," +
                    KEY_SCRIPT3 + " AS " + KEY_SCRIPT3 + "," +
                    KEY_SCRIPT4 + " AS " + KEY_SCRIPT4 + "," +
                    KEY_SCRIPTCONFIG + " AS " + KEY_SCRIPTCONFIG + "," +
                    KEY_JTIMESTAMP + " AS " + KEY_JTIMESTAMP + "," +
                    KEY_CONFIGCONTENT + " AS " + KEY_CONFIGCONTENT + "," +
                    KEY_TOOLSACTION + " AS " + KEY_TOOLSACTION + "," +
                    KEY_TTL + " AS " + KEY_TTL + "," +
                    KEY_TYPE + " AS " + KEY_TYPE + "," +
                    KEY_TTIMESTAMP + " AS " + KEY_TTIMESTAMP + " FROM " + BUNDLE_TABLE + " LEFT JOIN " + JSON_TABLE + " USING (" + KEY_SAFENAME + ");";

    // Helper class for opening, creating, and managing database version control
    private class InfoDatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passes the name, factory and version straight to SQLiteOpenHelper, which decides whether
         * onCreate or onUpgrade runs on first open.
         */
        public InfoDatabaseHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        /**
         * Creates both tables before the view, which refers to them. It then stores an int under
         * formDataUpdating in the "prefs" file, so the value is rewritten whenever the schema is
         * built, including from onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(JSON_TABLE_CREATE);
            db.execSQL(BUNDLE_TABLE_CREATE);
            db.execSQL(TC_VIEW_CREATE);
            SharedPreferences p = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            p.edit();
            SharedPreferences.Editor ed = p.edit();
            ed.putInt("formDataUpdating", 4);
            ed.commit();
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // Only the view is rebuilt when the target version is 3, so table data survives. Any
            // other target drops both tables and the view, so all stored rows are lost.
            if (newV == 3) {
                db.execSQL("DROP VIEW IF EXISTS " + TC_VIEW);
                db.execSQL(TC_VIEW_CREATE);
            }
            else {
                db.execSQL("DROP TABLE IF EXISTS " + JSON_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + BUNDLE_TABLE);
                db.execSQL("DROP VIEW IF EXISTS " + TC_VIEW);
            }

            // Runs in both branches. After the version-3 rebuild, every CREATE statement here uses
            // IF NOT EXISTS and so does nothing; after a full drop, it recreates empty tables.
            onCreate(db);
        }
    }

  /**
   * Holds six strings that start as empty; the constructor overwrites all six with its arguments,
   * in argument order, including any nulls passed in.
   */
  private class Config {
        public String css="", script1="", script2="", script3="", script4="", scriptConfig="";
        public Config(String css, String s1, String s2, String s3, String s4, String scs) {
            this.css = css;
            this.script1 = s1;
            this.script2 = s2;
            this.script3 = s3;
            this.script4 = s4;
            this.scriptConfig = scs;
        }
    }
}
