/*
 * Shows the additional info entries of one location, whose id arrives in the "id" intent extra, as
 * pages in a ViewPager. A CursorLoader queries those entries into AdditionalCursorAdapter. That
 * adapter's swapCursor tells AdditionalPagerAdapter to rebuild, so the page count follows each
 * load. With more than one entry, page 0 is a list fragment and each later page shows the details
 * of one row; with exactly one entry, the only page is its details. The pager and cursor adapter
 * sit in static fields so the static list fragment can use them. Back from a details page returns
 * to page 0 before leaving.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class AdditionalInfoDetailsActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>, IfLoaderIdFactory{

    /*
	 * Variables and Constants
	 */
    private AdditionalPagerAdapter additionalPagerAdapter;
	/**
	 * Taken from the activity in onCreate and used by AdditionalCursorAdapter.newView to inflate
	 * each list row.
	 */
	private LayoutInflater inflater;
	/**
	 * Static so the static AdditionalInfoListFragment can reach them. Both fields hold the objects
	 * of the most recently created instance, until that instance is destroyed.
	 */
	private static ViewPager additionalPager;
	private static AdditionalCursorAdapter additionalCursorAdapter;

	/**
	 * Fallback for the "sectionColor" intent extra when the caller passes none.
	 */
	private final static int NO_COLOUR_SELECTED = -1;

	private long headOfficeId = 0;
	private String headOfficeName = "";
	private int infoLoaderId = 0;
	/**
	 * Location id from the "id" extra; it filters the loader query and is sent back to
	 * LocaitorMainActivity on back.
	 */
	private long identifier = 0;

	/**
	 * Ends up holding a resolved colour value, which tints the list icons and is passed to each
	 * details fragment.
	 */
	int sectionColor = NO_COLOUR_SELECTED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_info_details);

		inflater = getLayoutInflater();

        Intent intent = getIntent();

        identifier = intent.getLongExtra("id", 0);
        sectionColor = intent.getIntExtra("sectionColor", NO_COLOUR_SELECTED);
        headOfficeName = intent.getStringExtra("label");
        setRimColor(ContextCompat.getColor(this, R.color.section_connect_with_us_toolbar));
        // The value just read from the intent is replaced here by the fixed section colour, so
        // that colour is what the list and details pages use.
        sectionColor = ContextCompat.getColor(this, R.color.section_connect_with_us);

        /*
         * Set up the pager view adapter.
         */
        additionalPagerAdapter = new AdditionalPagerAdapter(getSupportFragmentManager());
        // Assigned to the static field that AdditionalInfoListFragment reads when a list row is
        // clicked.
        additionalPager = (ViewPager) findViewById(R.id.pager);
        additionalPager.setAdapter(additionalPagerAdapter);

        /*
         *  Create a list adapter for additional_info content, initialise the loader.
         */
        additionalCursorAdapter = new AdditionalCursorAdapter(this, null, 0);
        // The id comes from this activity's own IfLoaderIdFactory implementation, and
        // onCreateLoader and the load callbacks match against it.
        infoLoaderId = createLoaderId();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        

        // Starts or reconnects the loader; results arrive in onLoadFinished, which swaps them into
        // the cursor adapter.
        getSupportLoaderManager().initLoader(infoLoaderId, null, this);

        // Log the screen view
        BancappApplication app = (BancappApplication)getApplication();
        app.logFirebaseScreen(this, "Locaitor > location additional info");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static fields only if they still belong to this instance; if a newer instance
		// has already replaced them, its pager has a different adapter and its objects are left
		// alone.
		if (additionalPager != null && additionalPager.getAdapter() == additionalPagerAdapter) {
			additionalCursorAdapter = null;
			additionalPager = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		if (loaderId == infoLoaderId) {
			// Selects the entries of this location; the "identifier" column, read as index 3, is
			// what each details fragment uses to load its own row.
			String where = "locationId=" + identifier;
			String [] projection = new String [] {
					"_id",
					"title",
					"subHeading",
					"identifier"
			};
			// Ascending _id order keeps cursor rows and list rows in the same order, so page n
			// shows row n-1.
			return new CursorLoader(this, LocaitorFeedProvider.ADD_CONTENT_URI, projection, where, null, "_id ASC");
		}
		else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty result is swapped in as well, so the adapter drops any earlier cursor and a
		// location with no entries gets 0 pages.
		if ((loader != null) && (cursor != null) && (loader.getId() == infoLoaderId)) {
			additionalCursorAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if ((loader != null) && (loader.getId() == infoLoaderId)) {
			additionalCursorAdapter.swapCursor(null);
		}
	}

	@Override
	public void onBackPressed() {
		/*
		 *  Close the activity.
		 */
		if (additionalPager.getCurrentItem() == 0) {
			Intent resultIntent = new Intent(this, LocaitorMainActivity.class);
			resultIntent.putExtra("id", identifier);
			resultIntent.putExtra("label", headOfficeName);
			resultIntent.putExtra("sectionColor", R.color.section_connect_with_us);
			startActivity(resultIntent);
			System.gc();
			finish();
		}
		else {
			// From any details page, back returns to page 0 instead of closing.
			additionalPager.setCurrentItem(0);
		}
	}

	public static class AdditionalInfoListFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_additional_info_list, container, false);
			ListView additionalList = (ListView) rootView.findViewById(R.id.additional_info_list);
			additionalList.setAdapter(additionalCursorAdapter);

			/*
			 * Set the on item clicked listener. This will simply change the view pager to the
			 * appropriate page with the details of the additional content.
			 */
			additionalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Page 0 holds the list itself, so row 0 opens page 1 and row k opens page
					// k+1.
					additionalPager.setCurrentItem(position+1);
				}
			});

			return rootView;
		}
	}

	public class AdditionalPagerAdapter extends FragmentStatePagerAdapter {

		public AdditionalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages map onto the cursor as getCount defines them: with three rows there are four
			// pages, page 0 is the list and page 2 shows row 1.
			AdditionalInfoDetailsFragment detailsFragment = null;
			Cursor cur = additionalCursorAdapter.getCursor();

			/*
			 * Switch on whether we should show the details fragment or otherwise.
			 */
			if (position == 0) {
				if ((cur != null) && cur.getCount() > 1) {
					return new AdditionalInfoListFragment();
				}
				/*
				 * If there is only one additional info, we just load in the details immediately.
				 */
				else if ((cur.getCount() == 1) && (cur.moveToFirst())) {
					detailsFragment = new AdditionalInfoDetailsFragment();
					Bundle args = new Bundle();
					args.putInt("position", position);
					// Column 3 is "identifier" from the projection; the details fragment queries
					// its row by this value.
					args.putLong("id", cur.getInt(3));
					args.putInt("sectionColor", sectionColor);
					detailsFragment.setArguments(args);
					return detailsFragment;
				}
			}
			else if ((position > 0) && (cur != null) && (cur.getCount() > 1)) {
				// Shifted by one because page 0 is the list, so page 1 reads row 0.
				cur.moveToPosition(position-1);
				detailsFragment = new AdditionalInfoDetailsFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				args.putLong("id", cur.getInt(3));
				args.putInt("sectionColor", sectionColor);
				detailsFragment.setArguments(args);
				return detailsFragment;
			}

			// Reached for position 0 with an empty cursor, and for positive positions unless there
			// are at least two rows.
			return null;
		}

		@Override
		public int getCount() {
			// The static adapter is null after onDestroy clears it, and no pages are shown then.
			if (additionalCursorAdapter == null) {
				return 0;
			}
			Cursor cur = additionalCursorAdapter.getCursor();
			if (cur == null) {
				return 0;
			}
			else if (cur.getCount() > 1) {
				// One extra page for the list: three rows give four pages, one row gives one page,
				// and none gives zero.
				return cur.getCount()+1;
			}
			else {
				return cur.getCount();
			}
		}
	}

	private class AdditionalCursorAdapter extends CursorAdapter{

		public AdditionalCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			// After the cursor changes, the pager adapter is told to recount, so the pages follow
			// each load or reset; the value returned is the previous cursor, which
			// CursorAdapter.swapCursor does not close.
			Cursor newCursor = super.swapCursor(cursor);

			/*
			 * Make sure to update the adapter's data set when the cursor is swapped.
			 */
			additionalPagerAdapter.notifyDataSetChanged();

			return newCursor;
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			if ((view != null) && (cur != null)) {

				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				// Icons are tinted with the resolved section colour; SRC_IN keeps the drawable's
				// shape and replaces its colour.
				icon.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);

				TextView title = (TextView) view.findViewById(R.id.additional_info_title);
				// Column 1 is "title" from the projection.
				title.setText(cur.getString(1));
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_information));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Uses the activity's inflater stored in onCreate.
			return inflater.inflate(R.layout.list_item_additional_details_icon, parent , false);
		}
	}
}
