/*
 * Keeps a local SQLite table of forms and exposes it read-only through content URIs. The table is
 * filled either from a manifest object through updateForms or from a downloaded JSON file through
 * parseForm. onCreate must run first to build the static URIs and matcher, create the analytics
 * tracker and open the database. parseForm streams the file named by the "formFile" preference
 * through readFile, readData, readFormList and readFormListItem. Each of these consumes one
 * nesting level and skips unknown fields, and the rows are written inside one transaction.
 * Progress and outcome go to the shared "prefs" file and to local broadcasts, and query cursors
 * refresh through notifyChange on CONTENT_URI.
 */
package com.drabevex.bancapp.android.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.news.ui.FormsManifestItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FormFeedProvider extends ContentProvider {

    private static final String DATABASE_NAME = "formFeed.db";
    private static final int DATABASE_VERSION = 1;
    public static final String KEY_ID = "_id";
    public static final String KEY_APIFORMID = "apiFormId";
    public static final String KEY_LABEL = "label";
    public static final String KEY_FORMURL = "formUrl";
    public static final String KEY_IMAGEURL = "imageUrl";
    private static final String FORM_TABLE = "form";

    /**
     * Null when opening failed; onCreate then returns false.
     */
    private SQLiteDatabase formDB;
    private GoogleAnalytics mGaInstance = null;
    /**
     * Created in onCreate; used only to report IOExceptions raised while parsing the JSON file.
     */
    private Tracker mTracker = null;

    /**
     * Static and set in initUris, so it is null until some instance's onCreate has run.
     */
    public static Uri CONTENT_URI;

    protected static final int FORM = 1;
    protected static final int FORM_ID = 2;
    protected static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        initUris();
        Context context = getContext();

        InfoDatabaseHelper dbHelper = new InfoDatabaseHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION);
        // The tracking id comes from a string resource; the tracker is created before the database
        // is opened.
        mTracker =
                GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));

        try {
            formDB = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            formDB = null;
        }
        return (formDB == null) ? false : true;
    }

    private void initUris() {
        String authority =
                getContext().getApplicationInfo().packageName + ".provider.form";
        CONTENT_URI = Uri.parse("content://" + authority + "/content");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, "content", FORM);
        uriMatcher.addURI(authority, "content/*", FORM_ID);
    }

    /**
     * First marks the update as running (state 5) in prefs and by broadcast, then reads the file
     * inside a transaction, ends it and notifies observers. Last it publishes state 4 with the
     * outcome in "formStatus": status starts at 6 and becomes 7 only once the whole file was read
     * and the transaction was marked successful.
     */
    private void parseJson(SQLiteDatabase db) {
        SharedPreferences prefs =
                getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("formDataUpdating", 5);
        // commit writes synchronously, so a receiver that reads the preference on this broadcast
        // sees 5.
        editor.commit();
        Intent sendIntent = new Intent(getContext().getString(
                R.string.action_updating_form));
        sendIntent.putExtra("message", 5);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);

        db.beginTransaction();
        // A null or empty path reads nothing: the empty transaction ends, status stays 6, and the
        // preferences are still reset below.
        String path = prefs.getString("formFile", null);
        int status = 6;
        if (path != null && path.length() > 0) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    InputStream is = new FileInputStream(file);
                    // The delete runs inside the transaction, so a parse failure rolls it back and
                    // the previous forms remain.
                    db.execSQL("DELETE FROM " + FORM_TABLE);
                    readJsonStream(is, db);
                    // readJsonStream has already closed the JsonReader, and with it this stream,
                    // so this close repeats it on the success path.
                    is.close();
                    db.setTransactionSuccessful();
                    status = 7;
                    // The file is deleted only after success. On failure it stays on disk, but
                    // "formFile" is cleared below, so this method will not read it again.
                    file.delete();
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException ioe) {
                if (mTracker != null)
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("forms.json")
                            .setAction("ByondJSON format issue")
                            .build()
                    );
                ioe.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (SQLException sqe) {
                sqe.printStackTrace();
            }
        }
        // Runs on every path and commits only if setTransactionSuccessful was reached.
        db.endTransaction();
        // Observers are notified even when the transaction rolled back and no row changed.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);

        editor.putInt("formDataUpdating", 4);
        // Clearing the path and the availability flag means the same file is not parsed twice,
        // whatever the outcome.
        editor.putString("formFile", "");
        editor.putBoolean("formUpdateAvailable", false);
        editor.putInt("formStatus", status);
        editor.commit();
        sendIntent = new Intent(getContext().getString(
                R.string.action_updating_form));
        sendIntent.putExtra("message", 4);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
    }

    /**
     * Decodes the stream as UTF-8; the finally block closes the reader even when parsing throws,
     * and the exception still propagates to parseJson.
     */
    public void readJsonStream(InputStream is, SQLiteDatabase db) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
            readFile(reader, db);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level object. Only a non-null "data" field is descended into; "status",
     * "warningList", unknown fields and nulls are all skipped, so a file without data leaves the
     * table empty.
     */
    private void readFile(JsonReader reader, SQLiteDatabase db) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equals("data") && reader.peek() != JsonToken.NULL) {
                readData(reader, db);
            } else if (field.equals("status") && reader.peek() != JsonToken.NULL) {
                reader.skipValue();
            } else if (field.equals("warningList") && reader.peek() != JsonToken.NULL) {
                reader.skipValue();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Inside "data", only "formsList" is processed; "serial" and any other field are skipped
     * whole.
     */
    private void readData(JsonReader reader, SQLiteDatabase db) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equals("formsList") && reader.peek() != JsonToken.NULL) {
                readFormList(reader, db);
            } else if (field.equals("serial") && reader.peek() != JsonToken.NULL) {
                reader.skipValue();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * The counter is incremented before each call, so the first form receives 1.
     */
    private void readFormList(JsonReader reader, SQLiteDatabase db) throws IOException {
        reader.beginArray();
        int i = 0;
        while (reader.hasNext()) {
            i++;
            readFormListItem(reader, db, i);
        }
        reader.endArray();
    }

    /**
     * Missing or JSON-null fields keep "". For example, {"label":null,"formUrl":"x"} stores
     * apiFormId "", label "", formUrl "x" and imageUrl "". nextString also accepts numbers; an
     * object or array value throws IllegalStateException.
     */
    public void readFormListItem(JsonReader reader, SQLiteDatabase db, int item) throws IOException {
        String apiFormId = "";
        String label = "";
        String formUrl = "";
        String imageUrl = "";
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equals("apiFormId") && reader.peek() != JsonToken.NULL) {
                apiFormId = reader.nextString();
            } else if (field.equals("label") && reader.peek() != JsonToken.NULL) {
                label = reader.nextString();
            } else if (field.equals("formUrl") && reader.peek() != JsonToken.NULL) {
                formUrl = reader.nextString();
            } else if (field.equals("imageUrl") && reader.peek() != JsonToken.NULL) {
                imageUrl = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // sqlEscapeString quotes each value and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        // REPLACE replaces only on a unique-key conflict, and since _id is not supplied, each call
        // adds a new row.
        db.execSQL("REPLACE INTO "
                + FORM_TABLE
                + " ("
                + KEY_APIFORMID + ","
                + KEY_LABEL + ","
                + KEY_FORMURL + ","
                + KEY_IMAGEURL
                + ")"
                + " VALUES ("
                + DatabaseUtils.sqlEscapeString(apiFormId) + ","
                + DatabaseUtils.sqlEscapeString(label) + ","
                + DatabaseUtils.sqlEscapeString(formUrl) + ","
                + DatabaseUtils.sqlEscapeString(imageUrl)
                + ")"
        );
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs throw here, while query lets them through with no table set.
        switch (uriMatcher.match(uri)) {
            case FORM:
                return "vnd.android.cursor.dir/vnd.drabevex.bancapp.form.content";
            case FORM_ID:
                return "vnd.android.cursor.item/vnd.drabevex.bancapp.form.content";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case FORM:
                sqLiteQueryBuilder.setTables(FORM_TABLE);
                break;
            case FORM_ID:
                sqLiteQueryBuilder.setTables(FORM_TABLE);
                sqLiteQueryBuilder.appendWhere(KEY_ID + "=");
                // The segment after "content" is quoted as a literal, so content/3 filters on
                // _id='3'.
                sqLiteQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        // Only the list URI defaults to ascending _id; an empty sort order adds no ORDER BY
        // clause.
        if (TextUtils.isEmpty(sortOrder)) {
            switch (uriMatcher.match(uri)) {
                case FORM:
                    sortOrder = KEY_ID + " ASC";
                    break;
                default:
                    sortOrder = "";
                    break;
            }
        }
        Cursor c = sqLiteQueryBuilder.query(formDB, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Registers the cursor on the requested URI, so notifyChange calls from parseJson or
        // updateForms can prompt observers to re-query.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * All external writes are refused; rows change only through updateForms or parseForm.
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
     * An inner class so its onCreate can reach the provider's getContext for the shared
     * preferences.
     */
    private class InfoDatabaseHelper extends SQLiteOpenHelper {

        private static final String FORM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + FORM_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_APIFORMID + " TEXT DEFAULT \"\","
                + KEY_LABEL + " TEXT DEFAULT \"\","
                + KEY_FORMURL + " TEXT DEFAULT \"\","
                + KEY_IMAGEURL + " TEXT DEFAULT \"\""
                + ");";

        public InfoDatabaseHelper(Context context, final String dbName, SQLiteDatabase.CursorFactory factory,
                                  int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(FORM_TABLE_CREATE);

            SharedPreferences prefs =
                    getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            prefs.edit();

            // Writes 4 under "formDataUpdating" when the database is created, and again after each
            // upgrade.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("formDataUpdating", 4);
            editor.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every stored form; rows return only after the next updateForms or
            // parseForm.
            db.execSQL("DROP TABLE IF EXISTS " + FORM_TABLE);
            onCreate(db);
        }
    }

    /**
     * Replaces every row in one transaction. On an SQLiteException the finally block rolls back,
     * the old rows stay and no notification is sent. Unlike parseJson, it writes no preferences
     * and sends no broadcasts.
     */
    public void updateForms(FormsManifestItem formList) {
        try {
            formDB.beginTransaction();
            formDB.delete(FORM_TABLE, null, null);

            for(FormsManifestItem.FormsList form : formList.getFormsLists()) {
                ContentValues values = new ContentValues();
                values.put(KEY_APIFORMID, form.getAPIFormId());
                values.put(KEY_LABEL, form.getLabel());
                values.put(KEY_FORMURL, form.getFormUrl());
                values.put(KEY_IMAGEURL, form.getImageUrl());
                formDB.insert(FORM_TABLE, null, values);
            }
            formDB.setTransactionSuccessful();
            formDB.endTransaction();
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(),
                    "Failed to save new campaign data into the db [" + se + "]");
        } finally {
            if (formDB.inTransaction()) {
                formDB.endTransaction();
            }
        }
    }

    /**
     * Does the file reading, JSON parsing and database writes synchronously on the calling thread,
     * using the database opened in onCreate.
     */
    public void parseForm() {
        parseJson(formDB);
    }
}
