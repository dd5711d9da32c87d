/*
 * Lists the categories that have catShowInMap=1 in LocaitorFeedProvider, each with a checkbox that
 * reflects its catSelected value. Checking or unchecking a box writes the new catSelected value
 * for that category back to the provider on a new thread. Each time a new category cursor is
 * swapped in, the adapter counts the selected rows and stores whether any exist as the boolean
 * "filterOn" in the "prefs" shared preferences.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

public class FilterDialogFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FilterDialogFragment() {
	}

	private ListView filterList;
	private FilterAdapter filterAdapter;

	private LayoutInflater inflater;

	/**
	 * Private "prefs" file that receives the filterOn flag; onCreateView loads it before starting
	 * the loader, so it is set before the first cursor arrives.
	 */
	private SharedPreferences prefs;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_filterdialog,
				container, false);
		this.inflater = inflater;
		prefs = getActivity().getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		filterList = (ListView) rootView.findViewById(R.id.filter_list);
		filterList.setFastScrollEnabled(true);
		filterAdapter = new FilterAdapter(getActivity(), null, 0);
		filterList.setAdapter(filterAdapter);
		// Registers loader id 0 on the activity's loader manager rather than on the fragment's,
		// with this fragment as the callbacks.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
		final FragmentActivity activity = getActivity();
		// Column order matters: bindView and swapCursor read 0 as the row id, 2 as the name and 3
		// as the selected flag.
		final String[] projection = new String[] {
				BaseColumns._ID,
				"catIdentifier",
				"catName",
				"catSelected" };
		final String whereClause = "catShowInMap=1";
		final Loader<Cursor> loader = new CursorLoader(activity,
				LocaitorFeedProvider.CAT_CONTENT_URI, projection,
				whereClause, null, null);
		return loader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// A null cursor leaves the current list in place.
		if (cursor != null) {
			filterAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		filterAdapter.swapCursor(null);
	}

	private class FilterAdapter extends CursorAdapter {

		public FilterAdapter(final Context context, final Cursor c,
				final int flags) {
			super(context, c, flags);

		}

		@Override
		public Cursor swapCursor(final Cursor newCursor) {
			final Cursor oldCursor = super.swapCursor(newCursor);
			// Walks every row and counts those whose catSelected equals 1; rows with 1, 0, 1 give
			// 2 and set filterOn to true, while all zeros or no rows set it to false.
			if (newCursor != null) {
				int selectedCount = 0;
				if ((newCursor != null) && newCursor.moveToFirst()) {
					do {
						final boolean selected = newCursor.getInt(3) == 1 ? true
								: false;
						if (selected) {
							selectedCount++;
						}
					} while (newCursor.moveToNext());
				}
				final SharedPreferences.Editor editor = prefs.edit();
				if (selectedCount > 0) {
					editor.putBoolean("filterOn", true);
				} else {
					editor.putBoolean("filterOn", false);
				}
				// commit writes synchronously, so the flag is stored before swapCursor returns.
				editor.commit();
			}
			return oldCursor;
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			final TextView nameTextView = (TextView) view.findViewById(R.id.name);
			nameTextView.setText(cursor.getString(2));
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_filter);
			// The listener is removed before setChecked so that restoring a recycled row's state
			// does not fire a provider update.
			checkBox.setOnCheckedChangeListener(null);
			final boolean isChecked = cursor.getInt(3) == 1;
			if (isChecked) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// The tag is read at tap time, so it holds the _id of the row last bound to
					// this checkbox; with no tag, nothing is written.
					final Integer tag = (Integer) buttonView.getTag();
					if (tag != null) {
						if (isChecked) {
							// Runs on a separate thread, keeping the provider call off the main
							// thread, and sets catSelected to 1 for the row whose _id equals the
							// tag.
							new Thread(new Runnable() {

								@Override
								public void run() {
									final ContentValues values = new ContentValues();
									values.put("catSelected", 1);
									context.getContentResolver().update(
											LocaitorFeedProvider.CAT_CONTENT_URI,
											values, BaseColumns._ID + "="
													+ String.valueOf(tag),
											null);
								}
							}).start();

						} else {
							// Same update, but sets catSelected to 0.
							new Thread(new Runnable() {

								@Override
								public void run() {
									final ContentResolver contentResolver = context.getContentResolver();
									final ContentValues values = new ContentValues();
									values.put("catSelected", 0);
									contentResolver.update(LocaitorFeedProvider.CAT_CONTENT_URI, values, BaseColumns._ID + "=" + String.valueOf(tag), null);
								}
							}).start();
						}
					}
				}
			});
			// Set after the listener is attached; the listener uses it to pick which provider row
			// to update.
			checkBox.setTag(Integer.valueOf(cursor.getInt(0)));
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			return inflater.inflate(R.layout.list_item_filter, parent, false);
		}
	}
}
