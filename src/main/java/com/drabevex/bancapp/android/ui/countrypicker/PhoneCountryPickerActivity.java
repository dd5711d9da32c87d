/*
 * Lists countries from three parallel string-array resources in a RecyclerView, marks the row
 * whose index the caller passed, and hands the tapped country back as the activity result.
 * onCreate builds the adapter with a click callback, binds the views, attaches the adapter and
 * then marks and scrolls to the preselected index. The result stays canceled until a row is
 * tapped; the callback then puts the Country and its position into the result Intent and finishes.
 * The adapter reads all three arrays at the same position, so they must share order, and the
 * dial-code and country-code arrays must be at least as long as the names array.
 */
package com.drabevex.bancapp.android.ui.countrypicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

/**
 * The type Phone country picker activity.
 */
public class PhoneCountryPickerActivity extends AuthCheckerActivity {
    /**
     * The Selected country.
     */
    public static final String SELECTED_COUNTRY = "selectedCountry";
    /**
     * The Extra selected country index.
     */
    public static final String EXTRA_SELECTED_COUNTRY_INDEX = "extraCountry";
    /**
     * The Selected country index.
     */
    public static final String SELECTED_COUNTRY_INDEX = "selectedCountryIndex";

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * No per-user set-up is needed for this screen.
     */
    @Override
    protected void onUserInit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_phone_country_picker);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.country_selector_title);
        PhoneCountryPickerAdapter adapter = new PhoneCountryPickerAdapter(this, new PhoneCountryPickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Country country, int position) {
                Intent intent = new Intent();
                // The Country goes in as an extra, so it must be a type that an Intent can carry.
                intent.putExtra(SELECTED_COUNTRY, country);
                // This is the index into the resource arrays, the same kind of value this activity
                // reads from EXTRA_SELECTED_COUNTRY_INDEX.
                intent.putExtra(SELECTED_COUNTRY_INDEX, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Must run before mRecyclerView is used on the next lines, or that field is still null.
        ButterKnife.bind(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // A missing extra defaults to 0, so the first country is marked. Because this runs inside
        // onCreate, before the first layout pass, the first binding already sees the new
        // mSelected.
        adapter.setSelected(mLayoutManager, getIntent().getIntExtra(EXTRA_SELECTED_COUNTRY_INDEX, 0));
        // Back or Up without a tap leaves this canceled result; a tap overrides it at the listener
        // before finish.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The type Phone country picker adapter.
     */
    static class PhoneCountryPickerAdapter extends RecyclerView.Adapter<PhoneCountryPickerAdapter.PhoneCountryViewHolder> {

        private static final String CHECK_MARK = "\u2714";
        /**
         * Names, dial codes and country codes are parallel arrays indexed by list position.
         */
        private String[] mCountries;
        private String[] mDialCodes;
        private String[] mCountryCodes;
        /**
         * Position of the marked row; it stays 0 until setSelected is called.
         */
        private int mSelected;
        private final OnItemClickListener mListener;

        /**
         * Creates the adapter with the listener notified when an item is clicked.
         *
         * @param context  the context
         * @param listener the item click listener
         */
        PhoneCountryPickerAdapter(Context context, OnItemClickListener listener) {
            mCountries = context.getResources().getStringArray(R.array.country_names);
            mDialCodes = context.getResources().getStringArray(R.array.country_dial_codes);
            mCountryCodes = context.getResources().getStringArray(R.array.country_codes);
            mListener = listener;
        }

        /**
         * Sets selected.
         *
         * @param mLayoutManager the layout manager to scroll
         * @param selectedIndex  the selected index
         */
        void setSelected(RecyclerView.LayoutManager mLayoutManager, int selectedIndex) {
            // No change notification is sent, so rows that are already bound keep their old mark;
            // here the call comes before any row is bound.
            mSelected = selectedIndex;
            mLayoutManager.scrollToPosition(selectedIndex);
        }

        @Override
        public PhoneCountryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_country, parent, false);
            return new PhoneCountryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhoneCountryViewHolder holder, int position) {
            holder.countryCode.setText(mDialCodes[holder.getAdapterPosition()]);
            holder.countryName.setText(mCountries[holder.getAdapterPosition()]);
            // With mSelected 3, row 3 shows the mark and every other row hides it. INVISIBLE keeps
            // the icon's space, so the text stays aligned.
            if (holder.getAdapterPosition() == mSelected) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }

            // The listener is set again on each bind because holders are recycled. The position is
            // read at click time, so it matches the row's current place.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built from the same index in all three arrays, in the order name, country
                    // code, dial code.
                    Country country = new Country(mCountries[holder.getAdapterPosition()], mCountryCodes[holder.getAdapterPosition()], mDialCodes[holder.getAdapterPosition()]);
                    mListener.onItemClick(country, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The names array alone sets the row count.
            return mCountries.length;
        }

        /**
         * The type Phone country view holder.
         */
        static class PhoneCountryViewHolder extends RecyclerView.ViewHolder {
            /**
             * The item view.
             */
            View view;
            /**
             * The Country code.
             */
            @BindView(R.id.listItemCSCodeTV) TextView countryCode;
            /**
             * The Country name.
             */
            @BindView(R.id.listItemCSNameTV) TextView countryName;
            /**
             * The selection mark.
             */
            @BindView(R.id.listItemCSSelectedIV) ImageView selected;

            /**
             * Instantiates a new Phone country view holder.
             *
             * @param v the item view
             */
            PhoneCountryViewHolder(View v) {
                super(v);
                v.setClickable(true);
                view = v;
                // Fills the annotated fields through the generated holder binding; it needs the
                // item view passed in.
                ButterKnife.bind(this, view);
            }
        }

        interface OnItemClickListener {
            void onItemClick(Country country, int position);
        }
    }
}
