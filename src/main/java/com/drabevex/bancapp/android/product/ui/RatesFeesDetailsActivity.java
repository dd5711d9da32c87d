/*
 * Shows the products of one type with their interest and comparison rates, as a list page followed
 * by one detail page per product in a ViewPager, with numbered footnotes under the list. Intent
 * extras pick the type, and a product loader queries the product provider. Each new product cursor
 * goes to ProductCursorAdapter, which renumbers the footnote ids it references and refreshes the
 * pager. A second loader then fetches the text of those footnotes, which populateFootnotes writes
 * into the list footer. The list fragment is static, so the cursor adapter, pager and footer live
 * in static fields it shares with the activity, and onDestroy clears them.
 */
package com.drabevex.bancapp.android.product.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.drabevex.bancapp.android.core.util.Superscript;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class RatesFeesDetailsActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>, IfLoaderIdFactory {

    /**
     * Static so the static RatesFeesListFragment can bind its list to it; set in onCreate and
     * cleared in onDestroy.
     */
    private static ProductCursorAdapter productCursorAdapter;
    private ProductPagerAdapter productPagerAdapter;
    private static ViewPager productPager;
    /**
     * Footer view of the product list, created by RatesFeesListFragment; populateFootnotes does
     * nothing while it is null.
     */
    private static LinearLayout footnotesLayout;
    private LayoutInflater inflater;
    private int sectionColor = Color.WHITE;
    /**
     * Next loader id handed out by createLoaderId; onCreate draws 0 for products and 1 for
     * footnotes.
     */
    private int factoryLoaderId = 0;
    private int productLoaderId = 0;
    private int footnoteLoaderId = 0;
    /**
     * Null until the first footnote fetch, which tells fetchFootnotes whether to init or restart
     * the loader.
     */
    private Loader<Cursor> footnoteLoader = null;
    /**
     * Set by any finished load; onBackPressed ignores the back key until then.
     */
    private boolean finishedLoading = false;

    private String safeName = "", typeId = "", label = "", applyUrl = "";
    private String simulatorSafeName = "";
    /**
     * Maps display number (1, 2, ...) to footnote id, rebuilt on each product cursor swap.
     */
    private SparseIntArray footnoteIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rates_fees_details);

        sectionColor = ContextCompat.getColor(this, R.color.section_rates);
        setRimColor(ContextCompat.getColor(this, R.color.section_rates_toolbar));
        inflater = getLayoutInflater();

        Intent intent = getIntent();
        BancappApplication bancappApplication = (BancappApplication) getApplication();

        safeName = intent.getStringExtra("safeName");
        typeId = intent.getStringExtra("typeId");
        label = intent.getStringExtra("label");
        applyUrl = intent.getStringExtra("url");
        simulatorSafeName = intent.getStringExtra("simulatorSafeName");

        bancappApplication.logFirebaseScreen(this, "RatesAndFees > prod list");
        productPagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
        productPager = (ViewPager) findViewById(R.id.pager);
        productPager.setAdapter(productPagerAdapter);
        productCursorAdapter = new ProductCursorAdapter(this, null, 0);
        getSupportActionBar().setTitle(intent.getStringExtra("label"));

        // The product loader is created first, so it gets 0 and the footnote loader 1;
        // onCreateLoader and onLoadFinished tell the two apart by these ids.
        productLoaderId = createLoaderId();
        footnoteLoaderId = createLoaderId();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Swapping in null first gives footnoteIds an empty map and refreshes the pager before any
        // load finishes, so later lookups do not meet a null map.
        productCursorAdapter.swapCursor(null);
        getSupportLoaderManager().initLoader(productLoaderId, null, this);
    }

    /**
     * Gives each distinct non-zero footnote id the next display number, in order of first
     * appearance. For ids 42, 0, 17, 42 the map becomes {1: 42, 2: 17}; the zero and the repeat
     * are skipped. Keys are appended in rising order, so the SparseIntArray stays sorted.
     */
    private void storeFootnote(int footnoteId) {
        if (footnoteId != 0 && footnoteIds.indexOfValue(footnoteId) < 0) {
            int scaledIndex = footnoteIds.size() + 1;
            footnoteIds.append(scaledIndex, footnoteId);
        }
    }

    /**
     * Returns the display number of a footnote id as text, or an empty string for an id not
     * stored; with the map above, 17 gives "2".
     */
    private String getFootnote(int id) {
        int index = footnoteIds.indexOfValue(id);
        return index >= 0 ? String.valueOf(footnoteIds.keyAt(index)) : "";
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until a load has finished; from a detail page it returns to the list
        // page, and only from the list page does it leave the activity.
        if (finishedLoading) {
            if (productPager.getCurrentItem() == 0) {
                super.onBackPressed();
                finishedLoading = false;
            } else {
                productPager.setCurrentItem(0);
            }
        }
    }

    /**
     * The first call creates the footnote loader; later calls restart it so the query is rebuilt
     * from the current footnoteIds. Called after each non-empty product load and each time the
     * pager builds the list page.
     */
    private void fetchFootnotes() {
        if (footnoteLoader == null) {
            footnoteLoader = getSupportLoaderManager().initLoader(footnoteLoaderId, null, this);
        } else {
            footnoteLoader = getSupportLoaderManager().restartLoader(footnoteLoaderId, null, this);
        }
    }

    /**
     * Rebuilds the footer with one line per stored footnote, in display-number order. Each line
     * scans the whole cursor for the row whose id (column 1) matches; a footnote with no matching
     * row still gets a line, left without text.
     */
    private void populateFootnotes(Cursor cursor) {
        if (footnotesLayout == null || footnoteIds == null || footnoteIds.size() <= 0) {
            return;
        }

        footnotesLayout.removeAllViews();
        for (int i = 0; i < footnoteIds.size(); i++) {
            TextView footnoteTextView = (TextView) inflater.inflate(R.layout.item_footnote, footnotesLayout, false);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (footnoteIds.valueAt(i) == cursor.getInt(1)) {
                        // The display number is prepended as a superscript at 0.7 scale, so
                        // footnote 2 reads as a raised 2 followed by its text.
                        footnoteTextView.setText(Superscript.prependSuperscript(" " + cursor.getString(2),
                                        String.valueOf(footnoteIds.keyAt(i)),0.7f));
                        // A non-empty url (column 3) adds a chevron and makes the line open the
                        // url in any app that handles ACTION_VIEW; when none can, the exception is
                        // only printed.
                        if (cursor.getString(3) != null && cursor.getString(3).length() > 0) {
                            final String url = cursor.getString(3);
                            footnoteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_chevron_right, 0);
                            footnoteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException activityNotFound) {
                                        activityNotFound.printStackTrace();
                                    }
                                }
                            });
                        } else if (cursor.getInt(4) > 0) {
                            footnoteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_chevron_right, 0);
                            footnoteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {}
                            });
                        }
                        // Stops scanning once the match is found, since footnote ids are distinct
                        // in the map.
                        break;
                    }
                } while (cursor.moveToNext());
            }

            footnotesLayout.addView(footnoteTextView);
        }
    }

    @Override
    public int createLoaderId() {
        // Post-increment returns the current value, so ids start at 0.
        return factoryLoaderId++;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The product query keeps rows of the requested type whose interest rate is not empty and
        // not a zero written as 0, 0.0 or 0.00; the type value is escaped as an SQL literal.
        if (id == productLoaderId) {
            String typeFilter = "type=" + DatabaseUtils.sqlEscapeString(typeId);
            String requiredFilter = " AND interestRate != ''" +
                                    " AND interestRate != '0'" +
                                    " AND interestRate != '0.0'" +
                                    " AND interestRate != '0.00'";
            String sortOrder = "_id ASC";
            // Column order here fixes the indices read elsewhere: 1 name, 2 id, 3 footnote, 4
            // interest rate, 5 its footnote, 6 its label, 7 comparison rate, 8 its footnote.
            String[] projection = {"_id", "name", "id", "footnote", "interestRate", "interestRateFootnote", "interestRateLabel", "comparisonRate", "comparisonRateFootnote" };
            String filter = typeFilter + requiredFilter;
            return new CursorLoader(this, ProductFeedProvider.PRODUCT_CONTENT_URI, projection, filter, null, sortOrder);
        } else if (id == footnoteLoaderId) {
            // Joins the stored footnote ids with commas, so ids 42 and 17 give the filter id IN
            // (42,17).
            String filteredFootnoteIds = "";
            for (int i = 0; i < footnoteIds.size(); i++) {
                if (i == 0) {
                    filteredFootnoteIds = "" + footnoteIds.valueAt(i);
                } else {
                    filteredFootnoteIds += ("," + footnoteIds.valueAt(i));
                }
            }
            String footnotesFilter = "id IN (" + filteredFootnoteIds + ")";
            // Columns read by populateFootnotes: 1 id, 2 text, 3 url, 4 contentId.
            String[] projection = {"_id", "id", "text", "url", "contentId"};
            return new CursorLoader(this, ProductFeedProvider.PRODUCT_FOOTNOTE_CONTENT_URI, projection, footnotesFilter, null, null);
        }

        return null;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        finishedLoading = true;
        if (loader != null && data != null) {
            // An empty product cursor is still swapped in, because the loader closes the previous
            // one; an empty footnote cursor is dropped, which leaves the footer in place.
            if (loader.getId() == productLoaderId) {
                productCursorAdapter.swapCursor(data);
                // Footnotes are fetched only when there is at least one product; swapCursor has
                // already refreshed footnoteIds for the query.
                if (data.moveToFirst()) {
                    fetchFootnotes();
                }
            } else if (loader.getId() == footnoteLoaderId && data.moveToFirst()) {
                populateFootnotes(data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the static references only if they still belong to this activity.
        if (productPager != null && productPager.getAdapter() == productPagerAdapter) {
            productCursorAdapter = null;
            productPager = null;
            footnotesLayout = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the product cursor is held by an adapter; the footnote cursor is read once in
        // populateFootnotes and not kept.
        if (loader != null && loader.getId() == productLoaderId) {
            productCursorAdapter.swapCursor(null);
        }
    }

    private class ProductCursorAdapter extends CursorAdapter {
        public ProductCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        /**
         * Besides swapping, rebuilds footnoteIds from footnote columns 3, 5 and 8 of every row, in
         * row order, and tells the pager to recount its pages. This must come before the footnote
         * loader builds its query and before rows are bound, since both read footnoteIds.
         */
        @Override
        public Cursor swapCursor(Cursor newCursor) {
            Cursor oldCursor = super.swapCursor(newCursor);
            footnoteIds = new SparseIntArray();
            if (newCursor != null && newCursor.moveToFirst()) {
                do {
                    storeFootnote(newCursor.getInt(3));
                    storeFootnote(newCursor.getInt(5));
                    storeFootnote(newCursor.getInt(8));
                } while (newCursor.moveToNext());
            }
            productPagerAdapter.notifyDataSetChanged();
            return oldCursor;
        }

        /**
         * Name of the product at the given row, or an empty string when there is no cursor or no
         * such row.
         */
        public String getName(int index) {
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(index)) {
                return cursor.getString(1);
            }
            return "";
        }

        /**
         * Fills a row: name, interest rate and comparison rate, each with a 0.5-scale superscript
         * footnote number when its footnote id is positive, and both rates followed by the
         * customized_type_product string.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view == null || cursor == null) {
                return;
            }

            // An empty name clears the field, so a recycled view does not keep the previous name.
            if (cursor.getString(1) != null && cursor.getString(1).length() > 0) {
                if (cursor.getInt(3) > 0) {
                    ((TextView) view.findViewById(R.id.product_name))
                            .setText(Superscript.appendSuperscript(cursor.getString(1),
                                    getFootnote(cursor.getInt(3)), 0.5f));
                } else {
                    ((TextView) view.findViewById(R.id.product_name)).setText(cursor.getString(1));
                }
                ((TextView) view.findViewById(R.id.product_name)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.product_name)).setText("");
            }

            // The rate fields are only touched when the interest rate is non-empty, which the
            // product query already requires.
            if (cursor.getString(4) != null && cursor.getString(4).length() > 0) {
                if (cursor.getInt(5) > 0) {
                    ((TextView) view.findViewById(R.id.interest_rate))
                            .setText(Superscript.appendSuperscript(cursor.getString(4) +
                                            getResources().getString(R.string.customized_type_product),
                                            getFootnote(cursor.getInt(5)), 0.5f));
                } else {
                    ((TextView) view.findViewById(R.id.interest_rate))
                            .setText(cursor.getString(4) + getResources().getString(R.string.customized_type_product));
                }

                // The label is hidden when empty, so a recycled row does not show the previous
                // product's label.
                if (cursor.getString(6) != null && cursor.getString(6).length() > 0) {
                    ((TextView) view.findViewById(R.id.interest_rate_label)).setText(cursor.getString(6));
                    ((TextView) view.findViewById(R.id.interest_rate_label)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.interest_rate_label)).setVisibility(View.GONE);
                }

                // The comparison rate and its caption appear or hide together.
                if (cursor.getString(7) != null && cursor.getString(7).length() > 0) {
                    if (cursor.getInt(8) > 0) {
                        ((TextView) view.findViewById(R.id.comparison_rate))
                                .setText(Superscript.appendSuperscript(cursor.getString(7) +
                                                getResources().getString(R.string.customized_type_product),
                                                getFootnote(cursor.getInt(8)), 0.5f));
                    } else {
                        ((TextView) view.findViewById(R.id.comparison_rate))
                                .setText(cursor.getString(7) + getResources().getString(R.string.customized_type_product));
                    }
                    ((TextView) view.findViewById(R.id.comparison_rate)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.comparison_rate_label)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.comparison_rate)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.comparison_rate_label)).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.list_item_rate_fees, parent, false);
        }
    }

    public class ProductPagerAdapter extends FragmentStatePagerAdapter {
        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 is the list and page n shows the product in row n - 1, matching getCount's rows
         * plus one. Building the list page also refetches footnotes and logs a visit.
         */
        @Override
        public Fragment getItem(int position) {
            Cursor cursor = productCursorAdapter.getCursor();
            Fragment cardFragment = null;
            if (position == 0) {
                if (cursor != null && cursor.getCount() > 0) {
                    RatesFeesListFragment listFragment = new RatesFeesListFragment();
                    fetchFootnotes();
                    Bundle firebaseParams = new Bundle();
                    firebaseParams.putString("category", "visits");
                    firebaseParams.putString("action", "RatesAndFees");
                    BancappApplication.getInstance().logFirebaseEvent(firebaseParams);
                    return listFragment;
                }
            } else if (position > 0 && cursor != null && cursor.getCount() > 0) {
                // Shifts by one because page 0 is the list.
                cursor.moveToPosition(position - 1);
                cardFragment = new WhatWeOfferDetailsFragment();
                Bundle arguments = new Bundle();
                arguments.putString("safeName", safeName);
                arguments.putString("typeId", typeId);
                arguments.putString("url", applyUrl);
                arguments.putInt("position", position);
                arguments.putString("label", label);
                // Column 2, the product id, tells the detail fragment which product to show.
                arguments.putString("productId", cursor.getString(2));
                arguments.putString("simulatorSafeName", simulatorSafeName);
                arguments.putInt("sectionColor", sectionColor);
                cardFragment.setArguments(arguments);

                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("category", "visits");
                firebaseParams.putString("action", "RatesAndFees");
                firebaseParams.putString("label", !TextUtils.isEmpty(label) ? label : "");
                BancappApplication.getInstance().logFirebaseEvent(firebaseParams);
            }

            return cardFragment;
        }

        @Override
        public int getCount() {
            // One page per product plus the list page, or no pages while there is no cursor or it
            // is empty; three products give four pages.
            if (productCursorAdapter != null) {
                Cursor cursor = productCursorAdapter.getCursor();
                if (cursor != null && cursor.getCount() > 0) {
                    return cursor.getCount() + 1;
                }
            }
            return 0;
        }
    }

    /**
     * Static, so it reaches the activity's adapter, pager and footer only through the static
     * fields.
     */
    public static class RatesFeesListFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rates_fees_list, container, false);
            ListView productList = (ListView) rootView.findViewById(R.id.product_list);
            productList.setDivider(null);

            // Stores the footer in the static field so the activity's populateFootnotes can fill
            // it.
            footnotesLayout = (LinearLayout) inflater.inflate(R.layout.item_rates_fees_footer, productList, false);
            footnotesLayout.setClickable(false);

            productList.addFooterView(footnotesLayout);
            productList.setAdapter(productCursorAdapter);
            productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
                    // Positions at or past the adapter count belong to the footer and are ignored;
                    // a product row at position p opens page p + 1.
                    if(position < productCursorAdapter.getCount()) {
                        productPager.setCurrentItem(position + 1);
                    }
                }
            });

            productCursorAdapter.notifyDataSetChanged();
            return rootView;
        }
    }
}
