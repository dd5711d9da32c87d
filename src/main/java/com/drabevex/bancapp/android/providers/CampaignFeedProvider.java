/*
 * Keeps a local SQLite copy of campaigns and their call-to-action links, and serves it to readers
 * through two content URIs. Writes come only through the public updateCampaign method, because
 * insert, update and delete each throw. onCreate must run first: it builds the package-based URIs
 * and the static UriMatcher that getType and query rely on, and it opens the database through the
 * inner helper. updateCampaign empties both tables and refills them in one transaction. It tags
 * each stored campaign and its CTAs with the same running item number, which is what links rows
 * across the two tables. query maps a matched URI to a table, optionally filters by row id, and
 * registers the cursor for the change notifications that updateCampaign sends.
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

import com.drabevex.bancapp.android.mappings.CTAList;
import com.drabevex.bancapp.android.mappings.CampaignManifestItem;
import com.drabevex.bancapp.android.mappings.Content;

import java.util.List;

public class CampaignFeedProvider extends ContentProvider {

    private static final String DATABASE_NAME = "campaignFeed.db";
    private static final int DATABASE_VERSION = 1;
    private static final String BANCAPP = "bancapp";
    private static final String APPTOUR = "localAction:showAppTour:";
    private static final String BANCAPPTOUR = "localAction:showBankAppTour:";
    private static final String CAMPAIGN_CONTENT_TABLE = "campaign";
    private static final String CAMPAIGN_CTA_TABLE = "cta";
    public static final String KEY_T_ID = "_id";
    public static final String KEY_T_ITEM = "item";
    public static final String KEY_T_LABEL = "label";
    public static final String KEY_T_IMAGELABEL = "imageLabel";
    public static final String KEY_T_IMAGEURL = "imageUrl";
    public static final String KEY_T_URL = "url";
    public static final String KEY_T_ORDERING = "ordering";
    public static final String KEY_T_CONTENTID = "contentId";
    public static final String KEY_T_TITLE = "title";
    public static final String KEY_T_INTRO = "intro";
    public static final String KEY_T_TEXT = "text";
    public static final String KEY_T_DATE = "date";
    public static final String KEY_T_APPTOUR = "appTour";
    public static final String KEY_T_TIMESTAMP = "timestamp";
    public static final String KEY_C_ID = "_id";
    public static final String KEY_C_ITEM = "item";
    public static final String KEY_C_LABEL = "label";
    public static final String KEY_C_URL = "url";
    public static final String KEY_C_CONTENTID = "contentId";
    private static final int DB_BOOLEAN_FALSE = 0;
    private static final int DB_BOOLEAN_TRUE = 1;
    /**
     * Assigned once in onCreate; it is null when opening failed, and onCreate reports that by
     * returning false.
     */
    private SQLiteDatabase campaignDB;
    /**
     * Static and assigned in initUris, so both URIs stay null until some instance's onCreate has
     * run.
     */
    public static Uri CAMPAIGN_CONTENT_URI;
    public static Uri CAMPAIGN_CTA_URI;
    /**
     * Match codes for uriMatcher; the *_ID codes match one trailing path segment, which query
     * reads back as the row id.
     */
    protected static final int CONTENT = 1;
    protected static final int CONTENT_ID = 2;
    protected static final int CTA = 3;
    protected static final int CTA_ID = 4;
    /**
     * Static and rebuilt on each onCreate; getType and query both depend on it being built first.
     */
    protected static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // Must precede any URI use, since the authority is derived from the package name in the
        // Context.
        initUris();
        Context context = getContext();

        InfoDatabaseHelper dbHelper = new InfoDatabaseHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION);

        try {
            // On first open this creates the file and runs the helper's onCreate; on a version
            // change it runs onUpgrade.
            campaignDB = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            campaignDB = null;
        }
        // Returning false tells the framework that the provider failed to start.
        return (campaignDB == null) ? false : true;
    }

    /**
     * Replaces the whole data set, so afterwards the tables hold only this manifest. If an
     * SQLiteException occurs, the finally block ends the transaction without success: the deletes
     * roll back, the previous rows stay and no notification is sent.
     */
    public void updateCampaign(CampaignManifestItem campaignList) {
        try {
            campaignDB.beginTransaction();
            campaignDB.execSQL("DELETE FROM campaign");
            campaignDB.execSQL("DELETE FROM cta");

            // i counts only the stored campaigns, not all manifest entries. For example, targets
            // [bancapp], [other], [bancapp] store items 0 and 1, and the third entry's CTAs get
            // item 1.
            int i = 0;
            ContentValues campaignValues;
            for(CampaignManifestItem.CampaignList campaign : campaignList.getCampaignLists()){
                Content content = campaign.getContent();
                campaignValues = new ContentValues();
                campaignValues.put(KEY_T_ITEM, i);
                campaignValues.put(KEY_T_LABEL, campaign.getLabel());
                // The imageLabel column receives the same running index as item.
                campaignValues.put(KEY_T_IMAGELABEL, i);
                campaignValues.put(KEY_T_IMAGEURL, campaign.getImageUrl());
                campaignValues.put(KEY_T_URL, campaign.getUrl());
                // Without content, the content columns take their schema defaults: empty strings,
                // and 0 for appTour.
                if(content != null){
                    campaignValues.put(KEY_T_CONTENTID, content.getContentId());
                    campaignValues.put(KEY_T_TITLE, content.getTitle());
                    campaignValues.put(KEY_T_INTRO, content.getIntro());
                    campaignValues.put(KEY_T_TEXT, content.getText());
                    campaignValues.put(KEY_T_DATE, content.getDate());
                    campaignValues.put(KEY_T_APPTOUR, DB_BOOLEAN_FALSE);
                }
                // Values are built first and then dropped for untargeted campaigns, which also
                // leaves i unchanged; getTargets must not return null.
                if(campaign.getTargets().contains("bancapp")){
                    campaignDB.insert(CAMPAIGN_CONTENT_TABLE, null, campaignValues);
                    List<CTAList> ctaList = campaign.getCtaList();
                    // CTAs are linked by the shared item value, not by the campaign's generated
                    // _id.
                    if(ctaList != null)
                        saveCTAList(ctaList, i);
                    i++;
                }
            }
            campaignDB.setTransactionSuccessful();
            campaignDB.endTransaction();
            // Both URIs are notified only after the commit, so observers re-query committed data.
            getContext().getContentResolver().notifyChange(CAMPAIGN_CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(CAMPAIGN_CTA_URI, null);
        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(),
                    "Failed to save new campaign data into the db [" + se + "]");
        } finally {
            // Reached with an open transaction only on the exception path; on success
            // endTransaction has already run.
            if (campaignDB.inTransaction())
                campaignDB.endTransaction();
        }
    }

    /**
     * Writes one cta row per entry with item set to k and contentId left at its default. It relies
     * on the caller's open transaction to be undone together with the campaign rows.
     */
    private void saveCTAList(List<CTAList> ctaList, int k){
        ContentValues ctaValues;
        for(CTAList cta : ctaList){
            ctaValues = new ContentValues();
            ctaValues.put(KEY_C_ITEM, k);
            ctaValues.put(KEY_C_LABEL, cta.getLabel());
            ctaValues.put(KEY_C_URL, cta.getUrl());
            campaignDB.insert(CAMPAIGN_CTA_TABLE, null, ctaValues);
        }

    }

    private void initUris() {
        String authority =
                getContext().getApplicationInfo().packageName + ".provider.campaign";
        CAMPAIGN_CONTENT_URI = Uri.parse("content://" + authority + "/content");
        CAMPAIGN_CTA_URI = Uri.parse("content://" + authority + "/cta");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, "content", CONTENT);
        // The "*" matches any single segment, so content/abc also maps to CONTENT_ID; query then
        // quotes it as a literal.
        uriMatcher.addURI(authority, "content/*", CONTENT_ID);
        uriMatcher.addURI(authority, "cta", CTA);
        uriMatcher.addURI(authority, "cta/*", CTA_ID);
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs throw here, while query lets them through with no table set.
        switch (uriMatcher.match(uri)) {
            case CONTENT:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.campaign.content";
            case CONTENT_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.campaign.content";
            case CTA:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.campaign.cta";
            case CTA_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.campaign.cta";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case CONTENT:
                sqLiteQueryBuilder.setTables(CAMPAIGN_CONTENT_TABLE);
                break;
            case CONTENT_ID:
                sqLiteQueryBuilder.setTables(CAMPAIGN_CONTENT_TABLE);
                sqLiteQueryBuilder.appendWhere(KEY_T_ID + "=");
                // Segment 1 is the part after "content". appendWhereEscapeString quotes it, so
                // content/5 gives _id='5', which SQLite converts for comparison with the integer
                // key.
                sqLiteQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case CTA:
                sqLiteQueryBuilder.setTables(CAMPAIGN_CTA_TABLE);
                break;
            case CTA_ID:
                sqLiteQueryBuilder.setTables(CAMPAIGN_CTA_TABLE);
                sqLiteQueryBuilder.appendWhere(KEY_C_ID + "=");
                sqLiteQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        // Only list URIs default to ascending _id; single-row URIs get an empty order, which adds
        // no ORDER BY clause.
        if (TextUtils.isEmpty(sortOrder)) {
            switch (uriMatcher.match(uri)) {
                case CONTENT:
                    sortOrder = KEY_T_ID + " ASC";
                    break;
                case CTA:
                    sortOrder = KEY_C_ID + " ASC";
                    break;
                default:
                    sortOrder = "";
                    break;
            }
        }
        Cursor c = sqLiteQueryBuilder.query(campaignDB, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Registers the cursor on the requested URI, so notifyChange calls from updateCampaign can
        // prompt observers to re-query.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * All external writes are refused; the stored data changes only through updateCampaign.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Operation not supported " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Operation not supported " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Operation not supported " + uri);
    }

    /**
     * An inner class, so its onCreate can reach the provider's getContext for the preferences.
     */
    private class InfoDatabaseHelper extends SQLiteOpenHelper {

        public InfoDatabaseHelper(Context context, final String dbName, SQLiteDatabase.CursorFactory factory,
                                  int version) {
            super(context, dbName, factory, version);
        }

        private static final String CAMPAIGN_CONTENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + CAMPAIGN_CONTENT_TABLE + " ("
                + KEY_T_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_T_ITEM + " INTEGER DEFAULT 0,"
                + KEY_T_LABEL + " TEXT DEFAULT \"\","
                + KEY_T_URL + " TEXT DEFAULT \"\","
                + KEY_T_IMAGELABEL + " TEXT DEFAULT \"\","
                + KEY_T_IMAGEURL + " TEXT DEFAULT \"\","
                + KEY_T_ORDERING + " INTEGER DEFAULT 0,"
                + KEY_T_CONTENTID + " TEXT DEFAULT \"\","
                + KEY_T_TITLE + " TEXT DEFAULT \"\","
                + KEY_T_INTRO + " TEXT DEFAULT \"\","
                + KEY_T_TEXT + " TEXT DEFAULT \"\","
                + KEY_T_DATE + " TEXT DEFAULT \"\","
                + KEY_T_APPTOUR + " INTEGER DEFAULT 0,"
                + KEY_T_TIMESTAMP + " INTEGER DEFAULT 0);";

        private static final String CAMPAIGN_CTA_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + CAMPAIGN_CTA_TABLE + " ("
                + KEY_C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_C_ITEM + " INTEGER DEFAULT 0,"
                + KEY_C_URL + " TEXT DEFAULT \"\","
                + KEY_C_LABEL + " TEXT DEFAULT \"\","
                + KEY_C_CONTENTID + " TEXT DEFAULT \"\");";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CAMPAIGN_CONTENT_TABLE_CREATE);
            db.execSQL(CAMPAIGN_CTA_TABLE_CREATE);
            // Runs when the database file is first created and again after each upgrade. It writes
            // 4 under "campaignDataUpdating" in the "prefs" file, using commit to write
            // synchronously.
            SharedPreferences.Editor editor =
                    getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            editor.putInt("campaignDataUpdating", 4);
            editor.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored rows; the tables are filled again only by the next
            // updateCampaign.
            db.execSQL("DROP TABLE IF EXISTS " + CAMPAIGN_CONTENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CAMPAIGN_CTA_TABLE);
            onCreate(db);
        }
    }
}
