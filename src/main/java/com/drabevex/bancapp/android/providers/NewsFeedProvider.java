/*
 * Caches the news feed in a local SQLite database and serves it as two content URIs, news and
 * notification. onCreate builds the URIs and the URI matcher, then opens the database through
 * NewsDatabaseHelper, which creates both tables on first use. updateNews rebuilds the news table
 * in a single transaction and merges each alerting item into the notification table by content id.
 * query reads either table, or a single row by _id, and registers the cursor for change notices.
 * updateNews and update send those notices.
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
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.mappings.NewsManifestItem;

import java.util.Calendar;

/**
 * Provider over a local SQLite cache of the news feed (news) and of the notifications taken from
 * it (notification): every news item with an alert date is also a notification. News rows are
 * written only through updateNews; notification rows can also be updated, to mark them read or
 * deleted. insert and delete always throw.
 */
public class NewsFeedProvider extends ContentProvider {

    /**
     * The schema version handed to SQLiteOpenHelper; raising it above the stored version makes
     * onUpgrade drop and recreate both tables.
     */
    private static final String DATABASE_NAME = "newsFeed.db";
    private static final int DATABASE_VERSION = 1;
    private static final String NEWS_TABLE = "news";
    private static final String NOTIFICATION_TABLE = "notification";
    /**
     * Column names of the news table; all values are written in updateNews.
     */
    public static final String KEY_E_ID = "_id";
    public static final String KEY_E_CONTENTID = "content_id";
    public static final String KEY_E_TITLE = "title";
    public static final String KEY_E_INTRO = "intro";
    public static final String KEY_E_TEXT = "text";
    public static final String KEY_E_MODIFIED = "modified";
    public static final String KEY_E_ALERTDATETIME = "alert_date_time";
    /**
     * Column names of the notification table; read_date_time and deleted are absent from
     * saveNotification's values, so they change only through update.
     */
    public static final String KEY_O_ID = "_id";
    public static final String KEY_O_NEWSCONTENTID = "news_content_id";
    public static final String KEY_O_TITLE = "title";
    public static final String KEY_O_INTRO = "intro";
    public static final String KEY_O_TEXT = "text";
    public static final String KEY_O_MODIFIED = "modified";
    public static final String KEY_O_ALERTDATETIME = "alert_date_time";
    public static final String KEY_O_READDATETIME = "read_date_time";
    public static final String KEY_O_DELETED = "deleted";
    private SQLiteDatabase newsDB;
    public static Uri NE_CONTENT_URI;
    public static Uri NO_CONTENT_URI;
    /**
     * Codes that uriMatcher returns; the _ID variants match one extra path segment holding the
     * row's _id.
     */
    protected static final int NEWS = 1;
    protected static final int NEWS_ID = 2;
    protected static final int NOTIFICATION = 3;
    protected static final int NOTIFICATION_ID = 4;
    protected static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // initUris must run first, because getType, query and update rely on uriMatcher and on
        // the static URIs.
        initUris();
        Context context = getContext();

        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION);

        try {
            // The helper runs onCreate or onUpgrade here when the file is new or its stored
            // version is lower.
            newsDB = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            newsDB = null;
        }
        // Returning false tells the platform the provider failed to start; newsDB is then null.
        return (newsDB == null) ? false : true;
    }

    /**
     * Replaces the news in one transaction. Each item with an alert date is written to the
     * notifications too: a notification already stored under the same content id gets the new
     * texts and dates but keeps its read and deleted times, others are added. Dates are stored as
     * ISO strings (modified) and in seconds since the epoch (alert_date_time). On SQLiteException
     * the transaction rolls back and the previous rows stay.
     */
    public void updateNews(NewsManifestItem newsList) {
        try {
            newsDB.beginTransaction();
            // Every old news row goes, so news items missing from the new manifest disappear,
            // while their notification rows remain.
            newsDB.execSQL("DELETE FROM " + NEWS_TABLE);
            for (NewsManifestItem.NewsItem news : newsList.getNewsItems()) {
                ContentValues newsValues = new ContentValues();
                newsValues.put(KEY_E_CONTENTID, news.getContentId());
                newsValues.put(KEY_E_TITLE, news.getTitle());
                newsValues.put(KEY_E_INTRO, news.getIntro());
                newsValues.put(KEY_E_TEXT, news.getText());
                newsValues.put(KEY_E_MODIFIED, isoDate(news.getModified()));
                if (news.getAlertDate() != null) {
                    // Milliseconds become whole seconds, e.g. 1700000000123 ms is stored as
                    // 1700000000; with no alert date the column takes its default of 0.
                    newsValues.put(KEY_E_ALERTDATETIME, news.getAlertDate().getTimeInMillis() / 1000);
                }
                // content_id is UNIQUE, so if the list holds a content id twice, this insert
                // returns -1 for the second item and that item is not stored.
                newsDB.insert(NEWS_TABLE, null, newsValues);

                if (news.getAlertDate() != null) {
                    saveNotification(news);
                }
            }
            // The transaction is ended here once marked successful, so notifyChange fires only
            // after the rows are committed; the finally block then finds no open transaction.
            newsDB.setTransactionSuccessful();
            newsDB.endTransaction();
            getContext().getContentResolver().notifyChange(NE_CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(NO_CONTENT_URI, null);
        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(),
                    "Failed to save new news data into the db [" + se + "]");
        } finally {
            // Reached when an exception left the transaction open; ending it without
            // setTransactionSuccessful rolls back the deletion and every insert.
            if (newsDB.inTransaction()) {
                newsDB.endTransaction();
            }
        }
    }

    private void saveNotification(NewsManifestItem.NewsItem news) {
        ContentValues notificationValues = new ContentValues();
        notificationValues.put(KEY_O_TITLE, news.getTitle());
        notificationValues.put(KEY_O_INTRO, news.getIntro());
        notificationValues.put(KEY_O_TEXT, news.getText());
        notificationValues.put(KEY_O_MODIFIED, isoDate(news.getModified()));
        notificationValues.put(KEY_O_ALERTDATETIME, news.getAlertDate().getTimeInMillis() / 1000);
        // Updating first and inserting only when no row matched keeps the existing _id,
        // read_date_time and deleted of a known notification.
        int updated = newsDB.update(NOTIFICATION_TABLE, notificationValues,
                KEY_O_NEWSCONTENTID + "=?", new String[]{news.getContentId()});
        if (updated == 0) {
            // The content id is added only for the insert, because the update already matched on
            // it.
            notificationValues.put(KEY_O_NEWSCONTENTID, news.getContentId());
            newsDB.insert(NOTIFICATION_TABLE, null, notificationValues);
        }
    }

    /**
     * A null date gives an empty string, the same as the column default.
     */
    private static String isoDate(Calendar date) {
        return date == null ? "" : DateUtils.formatDate(date, DateUtils.FORMAT_DATE_ISO_NO_TIME_ZONE);
    }

    private void initUris() {
        // The authority is built from the package name, so the matcher and URIs match whatever
        // package the app is installed under.
        String authority =
                getContext().getApplicationInfo().packageName + ".provider.news";
        NE_CONTENT_URI = Uri.parse("content://" + authority + "/" + NEWS_TABLE);
        NO_CONTENT_URI = Uri.parse("content://" + authority + "/" + NOTIFICATION_TABLE);

        // uriMatcher is static and is replaced each time onCreate runs.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, NEWS_TABLE, NEWS);
        uriMatcher.addURI(authority, NEWS_TABLE + "/*", NEWS_ID);
        uriMatcher.addURI(authority, NOTIFICATION_TABLE, NOTIFICATION);
        uriMatcher.addURI(authority, NOTIFICATION_TABLE + "/*", NOTIFICATION_ID);
    }

    @Override
    public String getType(Uri uri) {
        // Lists get the dir MIME type and single rows the item type; an unmatched URI throws.
        switch (uriMatcher.match(uri)) {
            case NEWS:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.news";
            case NEWS_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.news";
            case NOTIFICATION:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.news.notification";
            case NOTIFICATION_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.news.notification";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * The sort order goes into the SQL as given, so callers may append a LIMIT to it, e.g.
     * "_id ASC LIMIT 5".
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case NEWS:
                qb.setTables(NEWS_TABLE);
                break;
            case NEWS_ID:
                qb.setTables(NEWS_TABLE);
                qb.appendWhere(KEY_E_ID + "=");
                // The id is quoted and escaped before it enters the WHERE clause, e.g. news/7 adds
                // _id='7'; it is then ANDed with any caller selection.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case NOTIFICATION:
                qb.setTables(NOTIFICATION_TABLE);
                break;
            case NOTIFICATION_ID:
                qb.setTables(NOTIFICATION_TABLE);
                qb.appendWhere(KEY_O_ID + "=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if (TextUtils.isEmpty(sortOrder)) {
            // _id is the key column in both tables, so this default works for news and
            // notification queries.
            sortOrder = KEY_E_ID + " ASC";
        }
        Cursor c = qb.query(newsDB, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the queried URI, so it can be reloaded after the notifyChange calls
        // in updateNews and update.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Operation not supported " + uri);
    }

    /**
     * Only the notifications list can be updated, e.g. read_date_time or deleted set to a time in
     * seconds (deleted 0 brings a row back). Observers of the notifications are told after each
     * update.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A single-row notification URI is rejected too; callers select rows through selection and
        // selectionArgs instead.
        if (uriMatcher.match(uri) != NOTIFICATION) {
            throw new IllegalArgumentException("Operation not supported " + uri);
        }
        // Selection and values go to SQLite as given; a count of 0 still sends the change notice.
        int count = newsDB.update(NOTIFICATION_TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(NO_CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Operation not supported " + uri);
    }

    /**
     * Inner class rather than static, because onCreate uses the provider's getContext to reach
     * shared preferences.
     */
    private class NewsDatabaseHelper extends SQLiteOpenHelper {

        public NewsDatabaseHelper(Context context, final String dbName,
                                  SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
        }

        /**
         * The TEXT columns default to an empty string and the INTEGER columns to 0, so a missing
         * value reads as "" or 0 instead of null.
         */
        private static final String NEWS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + NEWS_TABLE + " ("
                + KEY_E_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_E_CONTENTID + " TEXT UNIQUE,"
                + KEY_E_TITLE + " TEXT DEFAULT \"\","
                + KEY_E_INTRO + " TEXT DEFAULT \"\","
                + KEY_E_TEXT + " TEXT DEFAULT \"\","
                + KEY_E_MODIFIED + " TEXT DEFAULT \"\","
                + KEY_E_ALERTDATETIME + " INTEGER DEFAULT 0);";

        /**
         * news_content_id is UNIQUE, the key that saveNotification updates by, so each news item
         * maps to at most one notification.
         */
        private static final String NOTIFICATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + NOTIFICATION_TABLE + " ("
                + KEY_O_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_O_NEWSCONTENTID + " TEXT UNIQUE,"
                + KEY_O_TITLE + " TEXT DEFAULT \"\","
                + KEY_O_INTRO + " TEXT DEFAULT \"\","
                + KEY_O_TEXT + " TEXT DEFAULT \"\","
                + KEY_O_MODIFIED + " TEXT DEFAULT \"\","
                + KEY_O_ALERTDATETIME + " INTEGER DEFAULT 0,"
                + KEY_O_READDATETIME + " INTEGER DEFAULT 0,"
                + KEY_O_DELETED + " INTEGER DEFAULT 0);";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(NEWS_TABLE_CREATE);
            db.execSQL(NOTIFICATION_TABLE_CREATE);
            // Runs only when the tables are created, including after onUpgrade; commit writes the
            // preference synchronously before the database opens.
            SharedPreferences.Editor editor =
                    getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            editor.putInt("newsDataUpdating", 4);
            editor.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping both tables discards all notification read and deleted marks, and the next
            // updateNews has to fill the cache again.
            db.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
            onCreate(db);
        }
    }
}
