package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SummaryListFragment} is a static list fragment that once populated is readonly.
 * To create items use {@link Item}.
 * To populate and display use {@link #newInstance(ArrayList)}.
 *
 */
public class SummaryListFragment extends AdditionalFeatureListFragment {

    private static final String ARG_ITEMS = "ITEMS";
    private static final String ARG_NO_ITEMS_TO_DISPLAY = "NO_ITEMS_TO_DISPLAY";

    /**
     * Layout weight given to the value view inside each row. It applies with zero width when the
     * inflated view has no layout params of its own.
     */
    private static final float LAYOUT_WEIGHT_VALUES = 0.7f;

    private ListAdapter myAdapter;

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment SummaryListFragment.
     */
    public static SummaryListFragment newInstance(ArrayList<Item> items) {
        SummaryListFragment fragment = new SummaryListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment SummaryListFragment.
     */
    public static SummaryListFragment newInstance(ArrayList<Item> items, String noItemsToDisplay) {
        SummaryListFragment fragment = newInstance(items);
        // The arguments bundle was just set by newInstance(items), so it is never null here.
        fragment.getArguments().putString(ARG_NO_ITEMS_TO_DISPLAY,noItemsToDisplay);
        return fragment;
    }

    /**
     * Default, empty constructor
     */
    public SummaryListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        ArrayList<Item> items = args.getParcelableArrayList(ARG_ITEMS);

        myAdapter = new Adapter(items);
        View rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        setListAdapter(myAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setActivated(false);

        // The empty text is only replaced when a message was supplied; otherwise the layout's own
        // text stays.
        if (getArguments().containsKey(ARG_NO_ITEMS_TO_DISPLAY)) {
            setEmptyText(getArguments().getString(ARG_NO_ITEMS_TO_DISPLAY));
        }
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // Only a TextView empty view receives the text. Any other empty view is left as it is, and
        // super is not called.
        View emptyView = getListView().getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView)emptyView).setText(text);
        }
    }

    /**
     * Each distinct description layout gets its own view type. A recycled row therefore always
     * holds the same description layout as the item it is reused for.
     */
    private class Adapter extends BaseAdapter {

        private List<Item> myItems;
        private SparseArray<Integer> myViewTypes;

        public Adapter(ArrayList<Item> items) {
            myItems = items;

            // Loop through the items and allocate a ViewType ID per view resource
            myViewTypes = new SparseArray<>();
            int vewID = 0;
            for (Item item : items) {
                int vewRes = item.getDescViewRes();
                if (myViewTypes.indexOfKey(vewRes) < 0) {
                    myViewTypes.put(vewRes, vewID);
                    vewID++;
                }
            }
        }

        @Override
        public int getCount() {
            return myItems.size();
        }

        @Override
        public Object getItem(int position) {
            return myItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = (Item)getItem(position);
            ListViewHolder viewHolder = getViewHolder(parent.getContext(), convertView, item);
            viewHolder.lblTitle.setText(item.getTitle());
            // The default layout is a single TextView that shows the description. Custom layouts
            // get each custom value by view id; ids not found, or not on a TextView, are skipped.
            if (item.getDescViewRes() == R.layout.lsv_item_default_list_value) {
                ((TextView)viewHolder.vewValue).setText(item.getDesc());
            }
            else {
                for (int pos = 0; pos < item.myCustomValues.size(); pos++) {
                    int key = item.myCustomValues.keyAt(pos);
                    String value = item.myCustomValues.get(key);
                    View vew = viewHolder.vewValue.findViewById(key);
                    if ((vew != null) && vew instanceof TextView) {
                        ((TextView)vew).setText(value);
                    }
                }
            }
            return viewHolder.mainView;
        }

        private ListViewHolder getViewHolder(Context context, View convertView, Item item) {
            ListViewHolder holder;
            // A new row inflates the template and appends the item's description layout. A reused
            // row takes its holder from the tag, which is only correct because view types match
            // description layouts.
            if (convertView == null) {
                // Create new view holder
                holder = new ListViewHolder();
                ViewGroup mainView = (ViewGroup)View.inflate(context, R.layout.lsv_item_list_fragment_template, null);
                holder.mainView = mainView;
                holder.lblTitle = (TextView)mainView.findViewById(R.id.listFrag_title);
                View vewDesc = View.inflate(context, item.getDescViewRes(), null);
                // Inflating with a null parent usually leaves the layout params null. If params
                // are present, they must be LinearLayout.LayoutParams or the cast fails.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vewDesc.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                params.weight = LAYOUT_WEIGHT_VALUES;
                vewDesc.setLayoutParams(params);
                mainView.addView(vewDesc);
                holder.vewValue = vewDesc;
                mainView.setTag(holder);
            }
            else { // Reuse existing view holder
                holder = (ListViewHolder)convertView.getTag();
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Unboxes the type registered in the constructor for this item's description layout.
            return myViewTypes.get(myItems.get(position).getDescViewRes());
        }

        @Override
        public int getViewTypeCount() {
            return myViewTypes.size();
        }
    }

    private static class ListViewHolder {
        public ViewGroup mainView;
        public TextView lblTitle;
        public View vewValue;
    }

    /**
     * Use {@link Item} to create items for the {@link SummaryListFragment}.
     * Each item has a title and then a value.
     * The value can be a single text value, or a customized view.
     * To use a customized view for an item, set it via {@link #setDescViewRes(int)}.
     * To add new mappings from pass through {@link #addCustomValue(int, String)}.
     * The value set via {@link #addCustomValue(int, String)}, will be assumed to be of type {@link TextView}.
     *
     */
    public static final class Item implements Parcelable {

        private String myTitle;
        private String myDesc;
        private SparseArray<String> myCustomValues;
        private int myDescViewRes = R.layout.lsv_item_default_list_value;

        /**
         * Constructs a new instance. The values should be set via {@link #setTitle(String)} and {@link #setDesc(String)}.
         * Use in case where you don't want users to see two values. If not this will initialize a list instance
         * that uses a default view for the description via {@link R.layout.lsv_item_default_list_value}.
         * Constructor requires for minimum a title.
         *
         * @param title Title of the item.
         */
        public Item(String title) {
            super();
            myCustomValues = new SparseArray<>();
            myTitle = title;
        }

        /**
         * Constructs a new instance from the values stored in a parcel.
         *
         * @param parcel The source parcel.
         */
        public Item(Parcel parcel) {
            // Created before readParcel because readParcel puts values into it.
            myCustomValues = new SparseArray<>();
            readParcel(parcel);
        }

        /**
         * Adds values to be set for a customized view.
         * The view should have an id. The value provided will be set on that view.
         * This is in case that value is broken into multiple views.
         *
         * @param resourceID The id of the underlying view.
         * @param value String value to be set.
         */
        public void addCustomValue(int resourceID, String value) {
            // Adding a value for an id that already has one replaces it.
            myCustomValues.put(resourceID, value);
        }

        /**
         * Removes a previously set custom value by a specific view.
         *
         * @param vewID The id of the underlying view.
         */
        public void removeCustomValue(int vewID) {
            myCustomValues.remove(vewID);
        }

        /**
         * Returns the title of the {@link Item}.
         *
         * @return Returns the title of the {@link Item}.
         */
        public String getTitle() {
            return myTitle;
        }

        /**
         * Sets the title of the {@link Item}.
         *
         * @param title Sets the title of the {@link Item}.
         */
        public void setTitle(String title) {
            this.myTitle = title;
        }

        /**
         * Returns the description of the {@link Item}.
         *
         * @return Returns the description of the {@link Item}.
         */
        public String getDesc() {
            return myDesc;
        }

        /**
         * Sets the description of the {@link Item}.
         *
         * @param desc Sets the description of the {@link Item}.
         */
        public void setDesc(String desc) {
            this.myDesc = desc;
        }

        /**
         * Returns the description view resource id.
         * In case a custom view was set, then this will return the custom view. Use {@link #addCustomValue(int, String)} to set values on the custom view.
         * Otherwise this will return {@link R.layout.lsv_item_default_list_value}.
         * @return Returns the description view resource id.
         */
        public int getDescViewRes() {
            return myDescViewRes;
        }

        /**
         * Sets the description view resource id.
         * @param descViewRes The view resource id.
         */
        public void setDescViewRes(int descViewRes) {
            this.myDescViewRes = descViewRes;
        }

        public static final Parcelable.Creator<Item> CREATOR
                = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(myTitle);
            dest.writeString(myDesc);
            dest.writeInt(myDescViewRes);
            dest.writeInt(myCustomValues.size());
            for (int pos = 0; pos < myCustomValues.size(); pos++) {
                int vewID = myCustomValues.keyAt(pos);
                String value = myCustomValues.get(vewID);
                dest.writeInt(vewID);
                dest.writeString(value);
            }
        }

        private void readParcel(Parcel parcel) {
            myTitle = parcel.readString();
            myDesc = parcel.readString();
            myDescViewRes = parcel.readInt();
            int customValues = parcel.readInt();
            for (int pos = 0; pos < customValues; pos++) {
                int vewID = parcel.readInt();
                String value = parcel.readString();
                myCustomValues.put(vewID, value);
            }
        }
    }
}
