/*
 * Checks the contact picker against an in-memory contacts provider registered under the contacts
 * authority, so the picker's own queries run against five fixed data rows. Each test starts the
 * picker for one contact type through start, which sets the picker up and then advances the main
 * looper while its loaders work. It then reads the list back row by row through names. The tests
 * compare those names with what the rows should yield after a filter, after a stop-and-restart
 * cycle, and after a pick that returns a result.
 */
package com.drabevex.bancapp.android.ui.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.drabevex.bancapp.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, as the contact picker lists them for a payee's mobile number or email.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    /**
     * The host's contacts provider: a few made-up rows of its data table, queried with the
     * selection the picker builds.
     */
    public static class TestContactsProvider extends ContentProvider {
        /**
         * In-memory database built in onCreate and kept for the provider's life; every query reads
         * its data table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each new provider starts with only the
            // rows added below.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data4 TEXT, mimetype TEXT)");
            // Contact 1 has a number and an email, contact 2 only an email, and contact 3 two
            // numbers. A phone list should therefore hold contacts 1 and 3, with contact 3 once,
            // and an email list should hold contacts 1 and 2.
            add(1, "Anna Lee", "0411 111 111", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            add(1, "Anna Lee", "anna@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            add(2, "Ben Cho", "ben@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            add(3, "Carl Diaz", "0422 222 222", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            add(3, "Carl Diaz", "0433 333 333", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            return true;
        }

        /**
         * Inserts one data row with the given MIME type; data4 is left null and SQLite assigns
         * _id.
         */
        private void add(long contactId, String name, String value, String mimeType) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contactId);
            row.put("display_name", name);
            row.put("data1", value);
            row.put("mimetype", mimeType);
            db.insert("data", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Names sort in plain order here; the device's locale collation is the phone's own.
            String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
            // Projection, selection and arguments pass through unchanged, so the rows returned are
            // exactly what the picker's own selection picks; a null order leaves the row order to
            // SQLite.
            return db.query("data", projection, selection, selectionArgs, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Routes content resolver calls for the contacts authority to a fresh TestContactsProvider
        // before each test.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        // Granted up front, so every test runs with contact access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Same as start, for tests that need only the activity and not its lifecycle controller.
     */
    private ContactPickerActivity open(ContactsListFragment.ContactType type) throws Exception {
        return start(type).get();
    }

    private ActivityController<ContactPickerActivity> start(ContactsListFragment.ContactType type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPickerActivity.class);
        // The type travels as a serializable extra; the tests below expect a number list for PHONE
        // and an email list for EMAIL.
        intent.putExtra(ContactPickerActivity.EXTRA_CONTACT_TYPE, type);
        ActivityController<ContactPickerActivity> picker = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup();
        // setup() only runs the lifecycle up to resume; the loaders' results reach the list after
        // run lets them finish.
        run(500);
        return picker;
    }

    /** Runs the main looper while the loaders and lookups finish on their threads. */
    private static void run(long millis) throws InterruptedException {
        // Advances the looper clock in 50 ms steps and sleeps 5 ms of real time after each, so
        // other threads can make progress. run(500) makes 10 steps; a count not divisible by 50
        // rounds up, so run(120) makes 3 steps and 150 ms.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static ContactsListFragment list(ContactPickerActivity activity) {
        // The cast fails if the container holds any other fragment, so a wrong screen shows up at
        // once.
        return (ContactsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> names(ContactPickerActivity activity) {
        ListView listView = list(activity).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // The adapter hands back its cursor moved to row i, so the name is read at that row;
            // the column name must match the provider's display_name column.
            Cursor row = (Cursor) listView.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        return names;
    }

    @Test
    public void listsEachContactWithANumberOnceAndFiltersByName() throws Exception {
        ContactPickerActivity activity = open(ContactsListFragment.ContactType.PHONE);
        assertEquals(List.of("Anna Lee", "Carl Diaz"), names(activity));

        // Calling the listener directly skips the search view; only contact 3's name contains Ca,
        // and the new query's result arrives after run.
        list(activity).onQueryTextChange("Ca");
        run(500);
        assertEquals(List.of("Carl Diaz"), names(activity));
    }

    @Test
    public void theListIsStillThereAfterComingBackToThePicker() throws Exception {
        ActivityController<ContactPickerActivity> picker = start(ContactsListFragment.ContactType.PHONE);

        // The loader hands back the cursor it delivered before, already read to its end.
        picker.pause().stop().restart().start().resume();
        run(500);
        // Expects the same two names as before the cycle, so the restarted list must show rows
        // again rather than an empty list.
        assertEquals(List.of("Anna Lee", "Carl Diaz"), names(picker.get()));
    }

    @Test
    public void pickingAContactWithOneEmailReturnsIt() throws Exception {
        ContactPickerActivity activity = open(ContactsListFragment.ContactType.EMAIL);
        // Contact 3 has no email, so only contacts 1 and 2 are listed.
        assertEquals(List.of("Anna Lee", "Ben Cho"), names(activity));

        ListView listView = list(activity).getListView();
        // Position 1 is contact 2, who has one email, so the click alone completes the pick; the
        // child at index 1 is that row because the list starts at its top.
        listView.performItemClick(listView.getChildAt(1), 1, listView.getAdapter().getItemId(1));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the email itself and the type that was asked for.
        assertEquals("ben@example.com", result.getStringExtra(ContactPickerActivity.SELECTED_VALUE));
        assertEquals(ContactsListFragment.ContactType.EMAIL, result.getSerializableExtra(ContactPickerActivity.SELECTED_TYPE));
    }
}
