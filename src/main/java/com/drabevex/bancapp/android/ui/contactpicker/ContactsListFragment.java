/*
 * Shows the device contacts in a searchable, fast-scroll list and reports one chosen phone number
 * or email address to the host activity. Once the contacts permission is held, a loader queries
 * the contacts data table, filtered by the requested ContactType and the search prefix.
 * onLoadFinished then collapses those rows into one row per contact for ContactListAdapter. As
 * each row binds, a PhoneNumberLookupTask queries that contact's values off the main thread, marks
 * the row as single- or multi-valued and sets its photo. A tap passes a single value straight to
 * OnContactSelectedListener, or opens a dialog that lists every value of that contact.
 */
package com.drabevex.bancapp.android.ui.contactpicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.ui.dialogs.PermissionRationaleDialog;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The {@link ListFragment} that presents device contacts to the user and lets the user select a single
 * phone number or email address from the device contacts
 */
public class ContactsListFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
  /**
   * Request code used when requesting the contacts permission
   */
  public static final int PERMISSION_REQUEST_CODE = 0;
  /**
   * Bundle key for the ContactType set by newInstance and read back in onCreateView.
   */
  public static final String ARG_CONTACT_TYPE = "ContactType";
  /**
   * Columns read by the three per-contact queries; for email rows, Phone.NUMBER and Email.DATA
   * name the same generic data column, so NUMBER also yields the address.
   */
  private static final String[] CONTACT_PROJECTION =
      new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
          ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
          ContactsContract.CommonDataKinds.Phone.MIMETYPE };
  /**
   * The data table holds one row per phone number or email address, so a contact with several
   * values appears on several rows.
   */
  private final Uri mBaseUri = ContactsContract.Data.CONTENT_URI;
  /**
   * Set in onAttach from the host context; every selection path reports through it.
   */
  private OnContactSelectedListener mContactsListener;
  private SimpleCursorAdapter mAdapter;
  private SearchView mSearchView;
  /**
   * Current search prefix, kept null rather than empty so that onQueryTextChange can compare old
   * and new queries.
   */
  private String mSearchString = null;
  private ContactType mContactType = ContactType.PHONE;
  private String mLastAlphabet = " ";

  /**
   * The fragment must be created here, since onCreateView reads the contact type from these
   * arguments.
   */
  public static ContactsListFragment newInstance(ContactType contactType) {
    ContactsListFragment f = new ContactsListFragment();
    Bundle b = new Bundle();
    b.putSerializable(ContactsListFragment.ARG_CONTACT_TYPE, contactType);
    f.setArguments(b);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle state) {
    Bundle args = this.getArguments();
    // Without arguments from newInstance, args is null and this line throws.
    mContactType = (ContactType) args.getSerializable(ARG_CONTACT_TYPE);
    return li.inflate(R.layout.fragment_contacts_list, vg, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // let the fragment add items to options menu
    setHasOptionsMenu(true);

    // check and request for contacts permission
    final Activity activity = this.getActivity();
    // Without permission the loader is not started here; onRequestPermissionsResult starts it once
    // the user grants access.
    if (checkPermissions(activity)) {
      getLoaderManager().initLoader(0, null, this);
    }

    // adapter for binding phone book contact list
    String[] projection = { ContactsContract.Contacts.DISPLAY_NAME };
    // Starts with no cursor and maps the collapsed cursor's DISPLAY_NAME column to the row's
    // display_name view; rows fill in when onLoadFinished swaps a cursor in.
    mAdapter = new ContactListAdapter(getActivity(),
        R.layout.item_contact_list, null, projection, new int[] { R.id.display_name });
    setListAdapter(mAdapter);

    // setup fast-scroll view
    getListView().setFastScrollEnabled(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.contacts_list_menu, menu);

    final MenuItem item = menu.findItem(R.id.action_search);
    // The search action's view becomes a SearchView, and this fragment receives its text and close
    // events.
    mSearchView = (SearchView) MenuItemCompat.getActionView(item);
    mSearchView.setOnQueryTextListener(this);
    mSearchView.setOnCloseListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // Home finishes the whole activity; the item is still passed on to the superclass
        // afterwards.
        getActivity().finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The tag is the ViewHolder set in getView; its flags come from the latest lookup, or from the
    // defaults set in bindView if the lookup has not finished yet.
    final ViewHolder holder = (ViewHolder) v.getTag();

    if (holder.multipleValues) {
      // show alert
      showContactPicker(id);
    } else {
      // forward contact to listener
      if (mContactType == ContactType.ALL) {
        // In ALL mode the holder keeps only the value and not whether it is a phone or an email,
        // so the single row is queried again to read its mimetype.
        Cursor cursor = getContactFromId(id);
        PhoneBookContact contact = null;

        try {
          if (cursor != null) {
            cursor.moveToFirst();
            contact = new PhoneBookContact(cursor.getString(cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.NUMBER)), cursor.getString(
                cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)));
          }
        } finally {
          if (cursor != null && !cursor.isClosed()) {
            cursor.close();
          }
        }

        if (contact != null) {
          mContactsListener.onContactNumberSelected(contact);
        }
      } else if (mContactType == ContactType.PHONE) {
        // In PHONE and EMAIL modes the mimetype follows from the mode, so the value the lookup
        // cached in the holder is used directly.
        mContactsListener.onContactNumberSelected(
            new PhoneBookContact(holder.contactValue, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
      } else {
        // forward selected contact to listener
        mContactsListener.onContactNumberSelected(
            new PhoneBookContact(holder.contactValue, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Verify that the host activity implements the callback interface
    try {
      // Cast the Activity into OnContactSelectedListener, this allows us to send events to the Activity
      mContactsListener = (OnContactSelectedListener) context;
    } catch (ClassCastException e) {
      // The hosting Activity does not implement the listener ? Then it will throw an exception
      throw new ClassCastException(context.toString() + " must implement OnContactSelectedListener");
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    String selection;
    String[] selectionArgs;

    // Each type matches on the data row's mimetype; with a search string, a LIKE on the display
    // name with a trailing % gives a prefix match, so "an" matches "Anna" and "Andre".
    if (mContactType == ContactType.PHONE) {
      if (!TextUtils.isEmpty(mSearchString)) {
        selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        selectionArgs = new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mSearchString + "%" };
      } else {
        selection = ContactsContract.Data.MIMETYPE + "=?";
        selectionArgs = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
      }
    } else if (mContactType == ContactType.EMAIL) {
      if (!TextUtils.isEmpty(mSearchString)) {
        selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        selectionArgs = new String[] {
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, mSearchString + "%" };
      } else {
        selection = ContactsContract.Data.MIMETYPE + "=?";
        selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
      }
    } else {
      if (!TextUtils.isEmpty(mSearchString)) {
        // The parentheses keep the name filter applying to both mimetypes; without them AND would
        // bind tighter and filter only phone rows.
        selection =
            "(" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?) AND " +
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mSearchString + "%" };
      } else {
        selection = ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?";
        selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
      }
    }

    // Sorting by display name in the locale's collation puts all rows of a contact next to one
    // another when names differ, which the collapsing in onLoadFinished relies on.
    final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    // A null projection returns every column, including CONTACT_ID, which onLoadFinished reads.
    return new CursorLoader(getActivity(), mBaseUri, null, selection, selectionArgs, sortOrder);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {

    // The runnable is invoked directly on the thread that delivers the load result, and the cursor
    // swap is posted to the UI thread.
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        long cId = 0;

        // updated matrix cursor
        final MatrixCursor mMatrixCursor = new MatrixCursor(new String[] {
            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });

        // the returned data may hold several rows for a single contact, keep only the first row of each contact
        // in the matrix cursor
        data.moveToPosition(-1);
        while (data.moveToNext()) {
          long mCId =
              data.getLong(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
          String mName =
              data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

          // Only consecutive rows of the same contact collapse: for contact ids 7, 7, 9 the matrix
          // gets rows 7 and 9. The isFirst check also keeps a first contact whose id equals the
          // starting value of 0.
          if (data.isFirst() || mCId != cId) {
            mMatrixCursor.addRow(new String[] { String.valueOf(mCId), mName });
            cId = mCId;
          }
        }

        // update the list on UI thread
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mAdapter.swapCursor(mMatrixCursor);
          }
        });
      }
    };

    runnable.run();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor stops the adapter from reading data that the loader is about to release.
    mAdapter.swapCursor(null);
  }

  @Override
  public boolean onClose() {
    // Clearing the text reaches onQueryTextChange, which reloads the unfiltered list if a search
    // was active; returning false lets the SearchView also collapse as usual.
    mSearchView.setQuery("", false);
    mSearchView.clearFocus();
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    Utils.closeKeyboard(getActivity());
    // Returning true marks the submit as handled, so the SearchView takes no default action;
    // filtering already happens as the text changes.
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Empty text is turned into null, so clearing an empty search does not restart the loader.
    newText = !TextUtils.isEmpty(newText) ? newText : null;

    // An unchanged query, such as null to null or "ab" to "ab", returns early and skips the
    // reload.
    if ((mSearchString == null && newText == null) || (mSearchString != null && mSearchString.equals(newText))) {
      return true;
    }

    mSearchString = newText;
    // Restarting recreates the loader through onCreateLoader, which reads the new mSearchString.
    getLoaderManager().restartLoader(0, null, this);

    return true;
  }

  /**
   * Shows the picker {@link AlertDialog} that lets the user select a value from multiple
   * values belonging to a single selected contact.
   *
   * @param mContactId The id of the selected contact
   */
  public void showContactPicker(long mContactId) {
    final ArrayAdapter<PhoneBookContact> arrayAdapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);
    Cursor phones = null;

    // The query matches the fragment's mode, so an ALL list offers both phone numbers and email
    // addresses in the dialog.
    switch (mContactType) {
      case PHONE:
        // get only phone contacts list
        phones = getPhoneContactFromId(mContactId);
        break;
      case EMAIL:
        // get only the email contacts list
        phones = getEmailContactFromId(mContactId);
        break;
      case ALL:
        // get all (both phone and email) contacts list
        phones = getContactFromId(mContactId);
        break;
      default:
        throw new IllegalArgumentException("Unknown type: " + mContactType);
    }

    // The cursor is closed in finally, even if reading a row throws.
    try {
      if (phones != null) {
        phones.moveToFirst();
        do {
          // add this contact to list
          arrayAdapter.add(
              new PhoneBookContact(phones.getString(phones.getColumnIndex(
                  ContactsContract.CommonDataKinds.Phone.NUMBER)), phones.getString(
                  phones.getColumnIndex(ContactsContract.Data.MIMETYPE))));
        } while (phones.moveToNext());
      }
    } finally {
      if (phones != null && !phones.isClosed()) {
        phones.close();
      }
    }

    // show the list of selected contact in a dialog
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Each item's label is the PhoneBookContact's toString, that is, its raw value; tapping one
    // reports that contact object and lets the dialog close.
    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        mContactsListener.onContactNumberSelected(arrayAdapter.getItem(which));
      }
    });

    builder.show();
  }

  /**
   * Gets a list of all phone numbers for the specified contact id
   *
   * @param id the contact id
   */
  private Cursor getPhoneContactFromId(long id) {
    final String selection = ContactsContract.Data.MIMETYPE + "=?  AND " + ContactsContract.Data.CONTACT_ID + "=?";
    final String[] selectionArgs = new String[] {
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(id) };
    return getActivity().getContentResolver()
        .query(mBaseUri, CONTACT_PROJECTION, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.NUMBER + " ASC");
  }

  /**
   * Gets a list of all email addresses for the specified contact id
   *
   * @param id the contact id
   */
  private Cursor getEmailContactFromId(long id) {
    final String selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?";
    final String[] selectionArgs = new String[] {
        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, String.valueOf(id) };
    return getActivity().getContentResolver()
        .query(mBaseUri, CONTACT_PROJECTION, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.NUMBER + " ASC");
  }

  /**
   * Returns both phone and email rows of one contact, sorted by the shared data column.
   */
  private Cursor getContactFromId(long id) {
    final String selection = "(" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?) AND " +
        ContactsContract.Data.CONTACT_ID + "=?";
    final String[] selectionArgs = new String[] {
        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(id) };
    return getActivity().getContentResolver()
        .query(mBaseUri, CONTACT_PROJECTION, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.NUMBER + " ASC");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {

    // An empty grantResults, which a cancelled request can give, is treated as not granted, and
    // nothing loads.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case PERMISSION_REQUEST_CODE:
          // restartLoader is used because no loader was started while the permission was missing.
          getLoaderManager().restartLoader(0, null, this);
          break;
      }
    }
  }

  /**
   * Checks and requests for contacts permission
   *
   * @param activity The parent application activity holding this fragment
   * @return {@code true} if the contacts permission has been granted, {@code false} otherwise
   */
  private boolean checkPermissions(Activity activity) {

    final int hasPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);

    // If the user has denied before, a rationale dialog comes first and the request is made only
    // after the positive button. Otherwise the system request is made at once. Either way this
    // returns false, so the caller waits for the permission result.
    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
          Manifest.permission.READ_CONTACTS)) {
        new PermissionRationaleDialog(activity, R.drawable.icon_info,
            getString(R.string.rational_dialog_title), getString(R.string.rational_read_contacts),
            new PermissionRationaleDialog.DialogEventListeners() {
              @Override
              public void onPositiveButtonClick(DialogInterface dialog) {
                // The fragment's own requestPermissions sends the result to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, PERMISSION_REQUEST_CODE);
              }

              @Override
              public void onNegativeButtonClick(DialogInterface dialog) {
                Log.e(this.getClass()
                    .getName(), "User denied the permission : " + Manifest.permission.READ_CONTACTS);
              }
            }).show();
      } else {
        requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, PERMISSION_REQUEST_CODE);
      }

      return false;
    }

    return true;
  }

  public enum ContactType {
    ALL, PHONE, EMAIL
  }

  static class ViewHolder {
    /**
     * The single phone number or email of the contact, set by the lookup task only when exactly
     * one value was found.
     */
    String contactValue;
    @BindView(R.id.display_name)
    TextView contactName;
    @BindView(R.id.pic)
    ImageView contactPic;
    @BindView(R.id.alphabet_name)
    TextView alphabet_tag;
    /**
     * True while the lookup is running and when the contact has zero or several values; a tap then
     * opens the picker dialog.
     */
    boolean multipleValues;
    /**
     * The lookup started for the row's current contact; getView cancels it when the row view is
     * reused.
     */
    PhoneNumberLookupTask phoneNumberLookupTask;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  /**
   * Structure to hold a contact value (phone number or email address) and its mimetype
   */
  static class PhoneBookContact {
    public String data;
    public String mimeType;

    PhoneBookContact(String mData, String mMimeType) {
      data = mData;
      mimeType = mMimeType;
    }

    @NonNull
    @Override
    public String toString() {
      // ArrayAdapter uses toString for each dialog row, so the dialog shows the value itself.
      return data;
    }
  }

  /**
   * Definition of the contract for the main Activity for our fragment.
   */
  public interface OnContactSelectedListener {

    /**
     * Callback for when a phone number or email address for a contact has been selected.
     */
    void onContactNumberSelected(PhoneBookContact contact);
  }

  /**
   * Subclass of {@link SimpleCursorAdapter} that starts a lookup task for each bound contact row
   */
  class ContactListAdapter extends SimpleCursorAdapter {
    ContactListAdapter(Context context, @LayoutRes int layout, Cursor c, String[] from, int[] to) {
      super(context, layout, c, from, to, 0);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
      return super.swapCursor(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;

      if (v == null) {
        // A new row gets its ViewHolder here, which Butterknife binds once; reused views keep
        // their tag.
        final LayoutInflater li = ContactsListFragment.this.getLayoutInflater(null);
        v = li.inflate(R.layout.item_contact_list, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
      } else {
        final ViewHolder holder = (ViewHolder) v.getTag();
        // Cancelling the earlier lookup keeps its onPostExecute from running, so an older
        // contact's value and photo do not reach the reused row.
        holder.phoneNumberLookupTask.cancel(true);
      }

      // The superclass moves the cursor to this position and calls bindView with v.
      return super.getView(position, v, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      super.bindView(view, context, cursor);

      // This _ID is the contact id that onLoadFinished wrote into the collapsed cursor.
      long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
      final ViewHolder holder = (ViewHolder) view.getTag();
      // Until the lookup finishes, a tap opens the picker, which queries this contact directly.
      holder.multipleValues = true;
      // The value is cleared so that a reused row never keeps the previous contact's value.
      holder.contactValue = null;

      // schedule the async task to fetch phone number for this contact
      holder.phoneNumberLookupTask = new PhoneNumberLookupTask(view);
      // Each bound row starts its own task, with the contact id as the only parameter.
      holder.phoneNumberLookupTask.execute(id);


    }
  }

  /**
   * The {@link AsyncTask} for querying phone/number for a contact
   */
  private class PhoneNumberLookupTask extends AsyncTask<Long, Void, Void> {
    /**
     * Held weakly so that a pending task does not keep a row view alive after the list drops it.
     */
    final WeakReference<View> mViewReference;
    private String mValue;
    String mAlphabet;
    private Uri mContactPicUri;

    PhoneNumberLookupTask(View view) {
      mViewReference = new WeakReference<>(view);
    }

    @Override
    protected Void doInBackground(Long... params) {
      // The contact id passed to execute in bindView.
      final long cId = params[0];
      Cursor cursor = null;

      try {
        final Activity activity = ContactsListFragment.this.getActivity();
        // Once the fragment has been detached there is no content resolver to query, so the task
        // ends with no result.
        if (activity == null) {
          return null;
        }
        // Each branch selects this contact's rows of the mimetypes the mode allows; the queries
        // have no sort order because only the row count and the first row are used.
        if (mContactType == ContactType.PHONE) {
          final String[] projection =
              new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                  ContactsContract.CommonDataKinds.Phone.MIMETYPE };
          final String selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?";
          final String[] selectionArgs = new String[] {
              ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(cId) };
          cursor =
              activity.getContentResolver().query(mBaseUri, projection,
                  selection, selectionArgs, null);
        } else if (mContactType == ContactType.EMAIL) {
          String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.DATA,
              ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
              ContactsContract.CommonDataKinds.Email.MIMETYPE };
          final String selection =
              ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?";
          final String[] selectionArgs = new String[] {
              ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, String.valueOf(cId) };
          cursor =
              activity.getContentResolver().query(mBaseUri, projection,
                  selection, selectionArgs, null);
        } else {
          String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.DATA,
              ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
              ContactsContract.CommonDataKinds.Email.MIMETYPE };
          final String selection =
              "(" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?) AND " +
                  ContactsContract.Data.CONTACT_ID + "=?";
          final String[] selectionArgs = new String[] {
              ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
              ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(cId) };
          cursor =
              activity.getContentResolver().query(mBaseUri, projection,
                  selection, selectionArgs, null);
        }

        // Exactly one row fills mValue, so onPostExecute marks the row as single-valued; with zero
        // or several rows, mValue stays null.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
          // a single row means the contact has a single value that can be selected directly
          mValue =
              cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
          mAlphabet =
              cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        } else if (cursor != null && cursor.moveToFirst()) {
          mAlphabet =
              cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }

        // The URI names the contact's full-size display photo; whether the contact has one is
        // checked only in onPostExecute.
        mContactPicUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
            cId), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        return null;
      } catch (Exception e) {
        Log.e(ContactsListFragment.class.getSimpleName(), e.getMessage(), e);
        // A failed query is logged and reported, and the task ends with mValue null, so the row
        // stays multi-valued.
        ErrorHandler.saveExceptionToHockey(e, null);
      } finally {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      final View view = mViewReference.get();

      // The row is updated only if its view is still alive and the fragment is still attached to
      // an activity.
      if (view != null && ContactsListFragment.this.getActivity() != null) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        if (mValue != null) {
          holder.multipleValues = false;
          holder.contactValue = mValue;
        } else {
          // Zero, several or unreadable values all lead to the picker dialog on tap.
          holder.multipleValues = true;
        }

        try {
          // an exception is thrown when there is no image associated with this contact
          AssetFileDescriptor fd =
              ContactsListFragment.this.getActivity().getContentResolver().openAssetFileDescriptor(mContactPicUri, "r");
          // The descriptor is opened only to test whether the photo exists, and it is closed again
          // at once.
          fd.close();
          holder.contactPic.setImageURI(mContactPicUri);
        } catch (IOException e) {
          // set default picture
          holder.contactPic.setImageResource(R.drawable.ic_launcher);
        }
      }
    }
  }
}
