/*
 * Shows a set of options as clickable tiles in a grid and passes each tap to a listener. The
 * option list travels as a Parcelable in the fragment arguments: newInstance stores it,
 * onCreateView reads it back and builds one tile per option, and addOption and updateOptions write
 * changes back into those same arguments so a rebuilt view shows them. Each tile is tagged with
 * its Option and indexed by option id in two maps, which removeItem, updateOption and getItemById
 * read. The listener comes from the activity or target fragment on attach and is dropped on
 * detach.
 */
package com.drabevex.bancapp.android.ui.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.ui.views.BaseTile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TilesFragment extends AdditionalFeatureFragment {
    /**
     * Grid index at which each option id's tile was inserted; a repeated id overwrites the earlier
     * entry.
     */
    private HashMap<Integer, Integer> myOptionsPos;
    /**
     * Last Option added for each id, which getItemById returns; an unknown id gives null.
     */
    private HashMap<Integer, Option> myOptionsById;
    SectionMainGridLayout myGridView;
    private OnOptionSelectedListener myListener;
    /**
     * Returned by removeItem when the id has no recorded tile.
     */
    private static final int OPTION_NOT_FOUND = -1;
    private static final String ARG_ITEMS = "items";

    /**
     * Keeping the options in the arguments rather than in a field lets them come back when the
     * fragment is recreated.
     */
    public static TilesFragment newInstance(Options items) {
        TilesFragment fragment = new TilesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiles, container, false);
        // addLoader may wrap the inflated layout, so the grid is looked up in the view it returns,
        // and that view is what this method returns.
        view = addLoader(view);
        myGridView
                = view.findViewById(R.id.options_grid);
        // The maps are recreated with each new view, so indexes recorded for an earlier view never
        // point into this grid.
        myOptionsPos = new HashMap<>();
        myOptionsById = new HashMap<>();
        Options items = getArguments().getParcelable(ARG_ITEMS);
        buildView(inflater.getContext(), items);
        return view;
    }

    /**
     * Tiles are appended in list order, because each position is the current child count; for
     * example, the third option of an initially empty grid goes in at index 2.
     */
    private void buildView(Context context, Options items) {
        Iterator<Option> iterator = items.myOptions.iterator();
        Option item;
        int position;
        while(iterator.hasNext()) {
            item = iterator.next();
            position = myGridView.getChildCount();
            addTile(context, item, position);
        }
    }

    /**
     * This will add a new tile with the item onto the gridview
     */
    public void addOption(Option item) {
        // The stored list is changed and put back so the new option survives a later rebuild of
        // the view; the grid must already exist, since its child count gives the position.
        Bundle args = getArguments();
        Options items = args.getParcelable(ARG_ITEMS);
        items.myOptions.add(item);
        args.putParcelable(ARG_ITEMS, items);
        int position = myGridView.getChildCount();
        addTile(getActivity(), item, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity takes precedence, and the target fragment is checked only when the activity
        // doesn't implement the interface. With neither, only a warning is logged and taps are
        // ignored.
        if (getActivity() instanceof OnOptionSelectedListener) {
            myListener = (OnOptionSelectedListener) getActivity();
        } else if (getTargetFragment() instanceof OnOptionSelectedListener) {
            myListener = (OnOptionSelectedListener) getTargetFragment();
        } else {
            Log.w(TilesFragment.class.getSimpleName(), "Inorder to get callbacks from "
                    + TilesFragment.class.getSimpleName()
                    + ", " + getActivity().getClass().getSimpleName()
                    + " or " + (getTargetFragment() != null ? getTargetFragment().getClass().getSimpleName() : null)
                    + " should implement OnOptionSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops taps after detach from reaching the old host; the click
        // handler checks for null.
        myListener = null;
    }

    /**
     * This will remove the item's tile from the view.
     *
     * @param itemId the Id passed into addOption
     * @return the position of the item that was removed. if {@link #OPTION_NOT_FOUND} then no item was removed
     */
    public int removeItem(int itemId) {
        // The index is the one recorded when the tile was added; the grid itself is not searched.
        Integer position = myOptionsPos.get(itemId);
        if (position != null) {
            myGridView.removeViewAt(position);
            return position;
        } else {
            return OPTION_NOT_FOUND;
        }
    }

    public void updateOption(Option item) {
        // The new tile takes the removed tile's index. If the id was unknown, -1 is passed on, and
        // ViewGroup.addView treats -1 as appending at the end.
        int position = removeItem(item.getId());
        addTile(getActivity(), item, position);
    }

    private void addTile(Context context, Option item, int position) {
        // Without a view no tile is added and neither map is updated, though the caller's option
        // list may already contain the option.
        if (myGridView != null) {
            myOptionsPos.put(item.getId(), position);
            myOptionsById.put(item.getId(), item);
            BaseTile tile = new BaseTile(context);
            tile.setText(item.getTitle());
            // Zero means no text color was given, so the tile keeps its default; a disabled option
            // reports the disabled color resource instead of its own color.
            if (item.getTextColor() != 0) {
                tile.setTextColor(item.getTextColor());
            }
            // Options built with a Uri load their image asynchronously through Picasso and show
            // the placeholder resource until it arrives; all others use the drawable resource
            // below.
            if(item.isUsingUri()) {
                Picasso.with(context)
                        .load(item.myDrawableUri)
                        .placeholder(item.myPlaceHolder)
                        .into(tile);
            } else {
                Drawable drawable = context.getResources().
                        getDrawable(item.getDrawableRes());
                // SRC_IN recolors the drawable's visible pixels with the disabled color and keeps
                // its shape; enabled options have any filter cleared, so the grey cannot carry
                // over.
                if(!item.isEnabled()) {
                    int color = context.getResources().getColor(R.color.bank_color_disabled);
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                } else {
                    drawable.clearColorFilter();
                }
                tile.setDrawable(drawable);
            }
            // Custom tint is applied only to enabled options, so it never replaces the disabled
            // grey.
            if(item.getTintColor() != 0 && item.isEnabled()) {
                tile.setDrawableTint(item.getTintColor());
            }
            tile.setBackgroundResource(item.getTileBackground());
            tile.setEnabled(item.isEnabled());
            // The click handler reads the option back from the view's tag, so the same listener
            // code serves every tile.
            tile.setTag(item);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Option item = (Option) v.getTag();
                    if (myListener != null) {
                        myListener.OnOptionSelected(item);
                    }
                }
            });
            // Inserting at an index shifts every later tile one place to the right.
            myGridView.addView(tile, position);
        }
    }

    public Option getItemById(int id) {
        return myOptionsById.get(id);
    }

    /**
     * The arguments are updated even when there is no view, so the next onCreateView builds from
     * the new list; if a view exists, the grid is emptied and rebuilt in list order.
     */
    public void updateOptions(Options items) {
        getArguments().putParcelable(ARG_ITEMS, items);
        if(myGridView != null) {
            myGridView.removeAllViews();
            buildView(getActivity(), items);
        }
    }

    /**
     * A single tile option with an id, a title and either a drawable resource or a
     * drawable uri. The id is used in working with the view and removing certain items
     * from the view. The onClick listener passes back the selected option.
     * The drawable res stays -1 if a drawable uri is used in the option.
     */
    public static final class Option<T extends Parcelable>  implements Parcelable {

        /**
         * Means no drawable resource was given; the Uri constructor leaves this value in place.
         */
        private static final int NO_DRAWABLE_RES = -1;
        private String myTitle;
        private int myDrawableRes = NO_DRAWABLE_RES;
        private int myDrawableDisableRes = NO_DRAWABLE_RES;
        private Uri myDrawableUri;
        private int myId;
        private T myItem;
        private int myPlaceHolder;
        private int myTileBackground;
        private int myTextColor;
        private int myTintColor;
        private boolean myIsEnabled = true;

        public Option(int id, String title, int drawableRes, T item, int tileBackground,
                      int textColor, int tintColor) {
            myId = id;
            myTextColor = textColor;
            myTintColor = tintColor;
            myTitle = title;
            myDrawableRes = drawableRes;
            myItem = item;
            myTileBackground = tileBackground;
        }

        public Option(int id, String title, Uri drawableUri, T item, int tileBackground,
                      int textColor, int tintColor) {
            myId = id;
            myTextColor = textColor;
            myTintColor = tintColor;
            myTitle = title;
            myDrawableUri = drawableUri;
            myItem = item;
            myTileBackground = tileBackground;
        }

        public String getTitle() {
            return this.myTitle;
        }

        public int getDrawableRes() {
            return this.myDrawableRes;
        }

        public void setDrawableRes(int drawableRes) {
            myDrawableRes = drawableRes;
        }

        public Uri getDrawableUri() {
            return this.myDrawableUri;
        }

        public void setDrawableUri(Uri uri) {
            myDrawableUri = uri;
        }

        public int getId() {
            return this.myId;
        }

        /**
         * While the option is disabled, this returns the resource id of the disabled color rather
         * than the stored color value.
         */
        public int getTextColor() {
            if(isEnabled()) {
                return this.myTextColor;
            } else return R.color.bank_color_disabled;
        }

        public int getTintColor() {
            return this.myTintColor;
        }

        public boolean isEnabled() {
            return myIsEnabled;
        }

        public void setEnabled(boolean enabled) {
            myIsEnabled = enabled;
        }

        public T getItem(){
            return this.myItem;
        }

        public void setItem(T item) {
            myItem = item;
        }

        public int getPlaceHolder() {
            return myPlaceHolder;
        }

        public void setPlaceHolder(int placeHolder) {
            myPlaceHolder = placeHolder;
        }

        public int getTileBackground() {
            return this.myTileBackground;
        }

        public void setTileBackground(int tileBackground) {
            this.myTileBackground = tileBackground;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match readParcel field for field; the enabled flag is
         * converted through Utils and written as an int.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(myId);
            parcel.writeInt(myTextColor);
            parcel.writeInt(myTintColor);
            parcel.writeString(myTitle);
            parcel.writeInt(myPlaceHolder);
            // Null for resource-based options, and it reads back as null, so isUsingUri gives the
            // same answer after a round trip.
            parcel.writeParcelable(myDrawableUri, flags);
            parcel.writeInt(myDrawableRes);
            parcel.writeParcelable(myItem, flags);
            parcel.writeInt(myTileBackground);
            parcel.writeInt(Utils.getIntForBoolean(myIsEnabled));
        }

        /**
         * A non-null Uri selects the Picasso path in addTile, whatever the drawable resource
         * holds.
         */
        boolean isUsingUri() {
            return myDrawableUri != null;
        }

        public Option(Parcel parcel) {
            readParcel(parcel);
        }

        private void readParcel(Parcel parcel) {
            myId = parcel.readInt();
            myTextColor = parcel.readInt();
            myTintColor = parcel.readInt();
            myTitle = parcel.readString();
            myPlaceHolder = parcel.readInt();
            myDrawableUri = parcel.readParcelable(Uri.class.getClassLoader());
            myDrawableRes = parcel.readInt();
            // The wrapped item is read back with this class's loader.
            myItem = parcel.readParcelable(Option.class.getClassLoader());
            myTileBackground = parcel.readInt();
            myIsEnabled = Utils.getBooleanForInt(parcel.readInt());
        }

        private static final int INT_BOOLEAN_FALSE = 0;
        private static final int INT_BOOLEAN_TRUE = 1;

        public static final Parcelable.Creator<Option> CREATOR =
                new Parcelable.Creator<Option>() {
                    @Override
                    public Option createFromParcel(Parcel parcel) {
                        return new Option(parcel);
                    }

                    @Override
                    public Option[] newArray(int size) {
                        return new Option[size];
                    }
                };
    }

    /**
     * Ordered, chainable builder for the options passed to newInstance, parcelled as a plain list
     * of Option.
     */
    public static final class Options<T extends Parcelable> implements Parcelable {

        private ArrayList<Option> myOptions;

        public Options() {
            myOptions = new ArrayList<>();
        }

        public Options(Parcel parcel) {
            // The list must exist before readList fills it, and each element is read back through
            // Option's creator.
            this();
            parcel.readList(myOptions, Option.class.getClassLoader());
        }

        /**
         * Each addOption variant returns this, so calls can be chained when building the list.
         */
        public Options addOption(int id, String title, int drawableRes, T item, int tileBackground,
                                 int textColor, int tintColor) {
            myOptions.add(new Option(id, title, drawableRes, item, tileBackground, textColor, tintColor));
            return this;
        }

        public Options addOption(int id, String title, Uri drawableUri, T item, int tileBackground,
                                 int textColor, int tintColor) {
            myOptions.add(new Option(id, title, drawableUri, item, tileBackground, textColor, tintColor));
            return this;
        }

        public Options addOption(Option<T> option) {
            myOptions.add(option);
            return this;
        }

        public int size() {
            return myOptions.size();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeList(myOptions);
        }

        public static final Parcelable.Creator<Options> CREATOR =
                new Parcelable.Creator<Options>() {
                    @Override
                    public Options createFromParcel(Parcel parcel) {
                        return new Options(parcel);
                    }

                    @Override
                    public Options[] newArray(int size) {
                        return new Options[size];
                    }
                };
    }

    /**
     * Implemented by the host activity or target fragment to receive the Option whose tile was
     * tapped.
     */
    public interface OnOptionSelectedListener<T extends Parcelable> {
        void OnOptionSelected(TilesFragment.Option<T> option);
    }
}
