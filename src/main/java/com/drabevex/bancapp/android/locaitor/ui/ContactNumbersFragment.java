/*
 * Shows the contact numbers of one location record as a list the user can tap. The record id comes
 * from the host activity's intent extra "id". Once the activity exists, a loader registered under
 * an id from the host's IfLoaderIdFactory queries LocaitorFeedProvider for that record's number
 * columns. onLoadFinished turns the first result row into a MatrixCursor with one row per
 * non-empty number, and NumbersAdapter draws those rows in the section colour. Tapping a phone row
 * opens the dialer with that number; tapping a fax row does nothing.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.net.Uri;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

public class ContactNumbersFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Values of the "call" column in the built rows; onClick compares a row's value against
     * IS_PHONE to decide whether a tap dials.
     */
    private static final int IS_FAX = 0;

    private static final int IS_PHONE = 1;

    @BindView(R.id.numbers_list)
    ListView numbersList;

    private LayoutInflater inflater;

    /**
     * Row id of the record to show, read from the intent in onCreateView; it stays 0 when the "id"
     * extra is absent.
     */
    private long identifier = 0;

    private Unbinder unbinder;

    private NumbersAdapter adapter;

    private int sectionColor = 0;

    /**
     * Id under which the numbers loader is registered; it is set in onActivityCreated and used to
     * match loader callbacks to this loader.
     */
    private int numbersLoaderId = 0;

    private IfLoaderIdFactory loaderIdFactory;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        this.inflater = inflater;
        final View view = inflater.inflate(R.layout.fragment_contact_numbers, container, false);
        unbinder = ButterKnife.bind(this, view);
        identifier = getActivity().getIntent().getLongExtra("id", identifier);
        // Resolved once here and reused for every title colour and icon tint in bindView.
        sectionColor = ContextCompat.getColor(getActivity(), R.color.section_connect_with_us);
        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        adapter = new NumbersAdapter(getActivity(), null, 0);
        numbersList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding so numbersList no longer points at the destroyed view.
        unbinder.unbind();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement IfLoaderIdFactory; otherwise attaching fails with a
        // ClassCastException that names the activity class.
        try {
            loaderIdFactory = (IfLoaderIdFactory) getActivity();
        } catch (final ClassCastException cce) {
            throw new ClassCastException(
                    getActivity().getClass().getSimpleName() + " must implement " +
                            IfLoaderIdFactory.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host activity taken in onAttach.
        loaderIdFactory = null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id comes from the host rather than from a constant; onCreateLoader and
        // onLoadFinished act only on this id.
        numbersLoaderId = loaderIdFactory.createLoaderId();
        getLoaderManager().initLoader(numbersLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        // Only the id stored in numbersLoaderId gets a loader; any other id yields null.
        if (i == numbersLoaderId) {
            // Column order matters: onLoadFinished reads by index, with 1 to 5 being phone,
            // international, stolen-card, international stolen-card and fax.
            final String[] projection = new String[] {"_id", "phone",
                    "internationalNumber", "stolenCardsHotline",
                    "internationalStolenCardsHotline", "fax"};
            // Restricts the query to the record whose id column equals identifier, for example
            // "id=42".
            final String selection = "id=" + identifier;
            return new CursorLoader(getActivity(), LocaitorFeedProvider.LOC_CONTENT_URI, projection,
                    selection, null, null);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Only the first result row is used; with a null or empty cursor the adapter keeps
        // whatever it showed before.
        if (loader != null && loader.getId() == numbersLoaderId && (cursor != null) &&
                (cursor.moveToFirst())) {
            final String phone = cursor.getString(1);
            final String international = cursor.getString(2);
            final String stolenCardNumber = cursor.getString(3);
            final String internationalStolenCardNumber = cursor.getString(4);
            final String fax = cursor.getString(5);
            // offset becomes each row's _id. It is raised to 1 before the first row and again
            // after each added row, so ids run 1, 2, 3 over the rows actually added; with phone
            // empty and international and fax set, international gets _id 1 and fax gets _id 2.
            int offset = 0;
            final MatrixCursor matrixCursor = new MatrixCursor(
                    new String[] {"_id", "title",
                            "subtitle", "key", "icon",
                            "call"});
            offset = offset + 1;
            // A null or empty number produces no row.
            if (phone != null && phone.length() > 0) {
                matrixCursor.addRow(new Object[] {offset, getString(R.string.phone_number),
                        phone, "phone",
                        R.drawable.ic_tile_phone_numbers, IS_PHONE});
                offset = offset + 1;
            }
            if (international != null && international.length() > 0) {
                matrixCursor.addRow(new Object[] {offset,
                        getString(R.string.international_number),
                        international, "phone",
                        R.drawable.ic_tile_phone_numbers, IS_PHONE});
                offset = offset + 1;
            }
            if (stolenCardNumber != null && stolenCardNumber.length() > 0) {
                matrixCursor.addRow(new Object[] {offset,
                        getString(R.string.stolen_card_number),
                        stolenCardNumber, "phone",
                        R.drawable.ic_tile_phone_numbers, IS_PHONE});
                offset = offset + 1;
            }
            if (internationalStolenCardNumber != null && internationalStolenCardNumber.length() > 0) {
                matrixCursor.addRow(new Object[] {offset,
                        getString(R.string.stolen_international_card_number),
                        internationalStolenCardNumber, "phone",
                        R.drawable.ic_tile_phone_numbers, IS_PHONE});
                offset = offset + 1;
            }
            // Fax comes last and is marked IS_FAX, so its row is shown but tapping it does
            // nothing; no increment follows because no row comes after it.
            if (fax != null && fax.length() > 0) {
                matrixCursor.addRow(new Object[] {offset,
                        getString(R.string.fax_number), fax,
                        "fax", R.drawable.ic_tile_fax, IS_FAX});
            }
            // The adapter receives the built rows, not the loader's own cursor.
            adapter.swapCursor(matrixCursor);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Clears the list when the loader's data goes away.
        adapter.swapCursor(null);
    }

    /**
     * Draws rows of the MatrixCursor built in onLoadFinished and handles taps on them, reading
     * columns by index: 1 is the title, 2 the number, 4 the icon resource and 5 the call type.
     */
    private class NumbersAdapter extends CursorAdapter implements View.OnClickListener {
        public NumbersAdapter(final Context context, final Cursor c, final int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            if (cursor != null) {
                final ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
                final TextView titleTextView = (TextView) view.findViewById(R.id.title);
                titleTextView.setTextColor(sectionColor);
                titleTextView.setText(cursor.getString(1));
                final TextView subTitleTextView = (TextView) view.findViewById(R.id.sub_title);
                subTitleTextView.setText(cursor.getString(2));
                // Column 4 holds a drawable resource id, not image data.
                final int imageResID = cursor.getInt(4);
                iconImageView.setImageDrawable(
                        ContactNumbersFragment.this.getResources().getDrawable(imageResID));
                // SRC_IN keeps the icon's shape and fills it with the section colour.
                iconImageView.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);
            }
            view.setOnClickListener(this);
            // Stores the row position on the view so onClick can move the adapter's cursor back to
            // the tapped row; each bind overwrites the tag on a recycled view.
            view.setTag(R.id.tag_0, Integer.valueOf(cursor.getPosition()));
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // Uses the inflater saved in onCreateView.
            return inflater.inflate(R.layout.list_item_contact, parent, false);
        }

        @Override
        public void onClick(final View view) {

            final Cursor cursor = adapter.getCursor();
            final Integer position = (Integer) view.getTag(R.id.tag_0);

            if (cursor != null) {

                // A missing tag, or a position the cursor can no longer reach, ends the tap with
                // no effect.
                if ((position != null) && cursor.moveToPosition(position)) {
                    final boolean isPhone = (cursor.getInt(5) == IS_PHONE);
                    if (isPhone) {
                        try {
                            // ACTION_DIAL opens the dialer with "tel:" plus the column 2 number
                            // filled in, without placing the call.
                            final Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + cursor.getString(2)));
                            startActivity(intent);
                        } catch (final ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
