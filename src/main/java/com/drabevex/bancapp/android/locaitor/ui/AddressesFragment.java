/*
 * Shows a location's street address, postal address and trading hours as a list. The location id
 * comes from the host activity's "id" intent extra. The host must implement IfLoaderIdFactory;
 * once it supplies a loader id, one row is loaded from the location provider. That row is reshaped
 * into a MatrixCursor with up to three entries, one per non-empty field. AddressesAdapter binds
 * each entry's title, subtitle and icon resource into a list row, tinted with the section colour.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

public class AddressesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/*
	 * Variables and Constants
	 */
	private IfLoaderIdFactory loaderIdFactory;

	private LayoutInflater inflater;

	private long identifier = 0;
	private int addressesLoaderId = 0;
	private int sectionColor = 0;

	private AddressesAdapter adapter;
	private ListView addressesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so AddressesAdapter.newView can inflate rows.
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_addresses, container, false);

		// Read from the host activity's intent rather than from fragment arguments; 0 if the extra
		// is missing.
		identifier = getActivity().getIntent().getLongExtra("id", identifier);
		sectionColor = ContextCompat.getColor(getActivity(), R.color.section_connect_with_us);

		addressesList = (ListView) rootView.findViewById(R.id.addresses_list);

		/*
		 * Initialise the CursorAdapter.
		 */
		adapter = new AddressesAdapter(getActivity(), null, 0);
		addressesList.setAdapter(adapter);

        return rootView;
	}

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs loaderIdFactory, which onAttach set earlier.
        addressesLoaderId = loaderIdFactory.createLoaderId();
        getLoaderManager().initLoader(addressesLoaderId, null, this);
    }

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
        	// A host that cannot supply loader ids fails at attach time with a message naming it.
        	loaderIdFactory = (IfLoaderIdFactory) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IfLoaderIdFactory");
        }
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		
		if (loaderId == addressesLoaderId) {

			String [] projection = new String [] {
					"_id",
					"name",
					"tradingHours",
					"address",
					"suburb",
					"state",
					"postcode",
					"postalAddress",
					"postalSuburb",
					"postalState",
					"postalPostcode"
			};

			// Filters on the "id" column, which is separate from "_id".
			String where = "id=" + identifier;

			return new CursorLoader(getActivity(), LocaitorFeedProvider.LOC_CONTENT_URI, projection, where , null, null);
		}
		else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first matching row is read; if none matches, the list keeps whatever it showed.
		if ((loader != null) && (loader.getId() == addressesLoaderId) && (cursor != null) && (cursor.moveToFirst())) {

			// Indices follow the projection in onCreateLoader; index 1, the name, is not used
			// here.
			final String tradingHours = cursor.getString(2);

			final String address = cursor.getString(3);
			final String suburb = cursor.getString(4);
			final String state = cursor.getString(5);
			final String postcode = cursor.getString(6);

			final String postalAddress = cursor.getString(7);
			final String postalSuburb = cursor.getString(8);
			final String postalState = cursor.getString(9);
			final String postalPostcode = cursor.getString(10);

			// CursorAdapter needs an "_id" column; "key" and "icon" carry a type tag and a
			// drawable resource id.
			final MatrixCursor matrixCursor = new MatrixCursor(new String [] { "_id", "title", "subtitle", "key", "icon" });

			// Ids run from 1 without gaps over the rows added: with no street address but a postal
			// address and hours, those two get ids 1 and 2.
			int count = 1;

			// The subtitle is the street line, a line break, then suburb, state and postcode
			// joined by single spaces.
			if (address != null && address.length() > 0) {
				matrixCursor.addRow(new Object [] {
						Integer.valueOf(count),
						new String(getString(R.string.street_address)),
						new String(address + "\n" + suburb + " " + state + " " + postcode),
						new String("address"),
						Integer.valueOf(R.drawable.ic_tile_addresses) });
				count++;
			}

			if (postalAddress != null && postalAddress.length() > 0) {
				matrixCursor.addRow(new Object [] {
						Integer.valueOf(count),
						new String(getString(R.string.postal_address)),
						new String(postalAddress + "\n" + postalSuburb + " " + postalState + " " + postalPostcode),
						new String("address"),
						Integer.valueOf(R.drawable.ic_tile_addresses) });
				count++;
			}

			// This is the last possible row, so count is not advanced afterwards.
			if (tradingHours != null && tradingHours.length() > 0) {
				matrixCursor.addRow(new Object [] {
						Integer.valueOf(count),
						new String(getString(R.string.opening_hours)),
						new String(tradingHours),
						new String("opening"),
						Integer.valueOf(R.drawable.ic_tile_opening_hours) });
			}

			// Replaces the adapter's cursor; swapCursor returns the old one without closing it.
			adapter.swapCursor(matrixCursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the rows when the loader is reset.
		adapter.swapCursor(null);
	}

	private class AddressesAdapter extends CursorAdapter implements View.OnClickListener {

		public AddressesAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			if (cur != null) {
				
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				
				TextView title = (TextView) view.findViewById(R.id.title);
				// Titles use the resolved section colour set in onCreateView.
				title.setTextColor(sectionColor);
				title.setText(cur.getString(1));
				
				TextView description = (TextView) view.findViewById(R.id.sub_title);
				description.setText(cur.getString(2));
				
				// Column 4 holds a drawable resource id, not an image, so it is resolved through
				// the resources.
				icon.setImageDrawable(getResources().getDrawable(cur.getInt(4)));
				icon.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);
			}
			// Each row's clicks are routed to this adapter's onClick.
			view.setOnClickListener(this);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.list_item_address, parent , false);
		}

		@Override
		public void onClick(View v) {
		}
	}
}
