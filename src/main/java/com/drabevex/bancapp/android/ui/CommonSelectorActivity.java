/*
 * Shows a list of choices passed in the launching Intent and returns the one the user taps.
 * onCreate first marks the result as cancelled. initLayout then reads the choice list and the
 * current selection from one of three extras: strings, a Serializable list or a Parcelable list.
 * For the last two kinds it also reads a DisplayMethodMetaData, which names a method to call
 * reflectively on each item to get its label. CommonSelectorAdapter draws each row and marks the
 * current selection. Its click listener returns the tapped item under INTENT_EXTRA_SELECTED_CHOICE
 * with RESULT_OK and finishes. The adapter's constructor reads selectedChoice, so initLayout loads
 * it before building the adapter.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CommonSelectorActivity<T> extends AuthCheckerActivity {

    /**
     * Only one list extra is used. initLayout checks them in the order string, serializable,
     * parcelable and takes the first one present.
     */
    public static final String INTENT_EXTRA_STRING_CHOICE_LIST = "stringChoiceList";
    public static final String INTENT_EXTRA_SERIALIZABLE_CHOICE_LIST = "serializableChoiceList";
    public static final String INTENT_EXTRA_PARCELABLE_CHOICE_LIST = "parcelableChoiceList";

    public static final String INTENT_EXTRA_ITEM_DISPLAY_METHOD = "itemDesplayMethod";
    /**
     * Serves as the key for the preselected item passed in and as the key for the item returned in
     * the result.
     */
    public static final String INTENT_EXTRA_SELECTED_CHOICE = "selectedChoice";
    public static final String INTENT_EXTRA_SUB_HEADING = "subHeading";
    public static final String INTENT_EXTRA_PAGE_TITLE = "pageTitle";

    @BindView(R.id.commonSelectorSubHeaderTV)
    TextView subHeader;

    @BindView(R.id.commonSelectorListEmptyTV)
    TextView choiceListEmpty;

    @BindView(R.id.commonSelectorListRV)
    RecyclerView selectorList;

    private List<T> choices;
    private T selectedChoice;
    /**
     * Stays null on the string-list path, where each row uses the string itself as its label.
     */
    private DisplayMethodMetaData displayMetaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_common_selector);
        ButterKnife.bind(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        ab.setTitle(getIntent().getStringExtra(INTENT_EXTRA_PAGE_TITLE));
        initLayout();

        // Backing out without tapping a row therefore reports RESULT_CANCELED. onItemClick
        // replaces this with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    private void initLayout() {
        if (getIntent().hasExtra(INTENT_EXTRA_SUB_HEADING))
            subHeader.setText(getIntent().getStringExtra(INTENT_EXTRA_SUB_HEADING));

        // A failure while reading the extras is logged. If choices is still null afterwards, the
        // empty-list message is shown below.
        try {
            if (getIntent().hasExtra(INTENT_EXTRA_STRING_CHOICE_LIST)) {
                choices = (List<T>) getIntent().getStringArrayListExtra(INTENT_EXTRA_STRING_CHOICE_LIST);
                selectedChoice = (T) getIntent().getStringExtra(INTENT_EXTRA_SELECTED_CHOICE);

            } else if (getIntent().hasExtra(INTENT_EXTRA_SERIALIZABLE_CHOICE_LIST)) {
                choices = (List<T>) getIntent().getSerializableExtra(INTENT_EXTRA_SERIALIZABLE_CHOICE_LIST);
                selectedChoice = (T) getIntent().getSerializableExtra(INTENT_EXTRA_SELECTED_CHOICE);
                displayMetaData = getIntent().getParcelableExtra(INTENT_EXTRA_ITEM_DISPLAY_METHOD);

            } else if (getIntent().hasExtra(INTENT_EXTRA_PARCELABLE_CHOICE_LIST)) {
                choices = (List<T>) getIntent().getParcelableArrayListExtra(INTENT_EXTRA_PARCELABLE_CHOICE_LIST);
                selectedChoice = (T) getIntent().getParcelableExtra(INTENT_EXTRA_SELECTED_CHOICE);
                displayMetaData = getIntent().getParcelableExtra(INTENT_EXTRA_ITEM_DISPLAY_METHOD);

            }
        } catch (Exception e) {
            Log.e(CommonSelectorActivity.class.getSimpleName(), e.getMessage(), e);
        }

        final OnItemClickListener listener = new OnItemClickListener<T>() {

            @Override
            public void onItemClick(T item) {
                Intent selectedChoiceData = new Intent();

                selectedChoice = item;

                // String is tested first because a String is also Serializable. This way strings
                // go in through the String overload of putExtra, which matches the getStringExtra
                // read at launch.
                if (item instanceof String)
                    selectedChoiceData.putExtra(INTENT_EXTRA_SELECTED_CHOICE, String.valueOf(item));
                else if (item instanceof Parcelable)
                    selectedChoiceData.putExtra(INTENT_EXTRA_SELECTED_CHOICE, (Parcelable) item);
                else if (item instanceof Serializable)
                    selectedChoiceData.putExtra(INTENT_EXTRA_SELECTED_CHOICE, (Serializable) item);
                else finish();

                setResult(RESULT_OK, selectedChoiceData);
                finish();
            }

        };

        selectorList.setLayoutManager(new LinearLayoutManager(this));

        // No adapter is set in this case, so the RecyclerView stays blank and only the empty
        // message is visible.
        if (choices == null || choices.isEmpty()) choiceListEmpty.setVisibility(View.VISIBLE);
        else {
            CommonSelectorAdapter adapter = new CommonSelectorAdapter(choices, listener, displayMetaData);
            selectorList.setAdapter(adapter);
        }
    }

    @Override
    protected void onUserInit() {

    }

    public interface OnItemClickListener<Q> {
        void onItemClick(Q item);
    }

    /**
     * Describes how to get a label from an item: a public method name, its parameter types and the
     * arguments to pass. It is Parcelable so that it can be carried in the Intent.
     */
    public final static class DisplayMethodMetaData<Q> implements Parcelable {

        private Class<?> itemClass;
        private String displayMethod;
        private Object[] args;

        private Class<?>[] argClasses;

        public DisplayMethodMetaData(Class<?> itemClass, String displayMethod) {
            this.itemClass = itemClass;
            this.displayMethod = displayMethod;

            // If several public methods share the name, the last match from getMethods supplies
            // argClasses. If none matches, argClasses stays null, and getMethod treats null as "no
            // parameters".
            Method[] methods = itemClass.getMethods();
            for (Method method : methods) {
                if (method.getName().equals(displayMethod)) {
                    argClasses = method.getParameterTypes();
                }
            }
        }

        private DisplayMethodMetaData(Parcel source) {
            readFormParcel(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Contexts cannot be parcelled; a marker is written in their place
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Each Context argument is replaced in args itself, so this object keeps the
                    // marker after writing. For example, args of {activity, 2} are written as
                    // {Context.class, 2}.
                    if (args[i] instanceof Context || args[i] instanceof Activity)
                        args[i] = Context.class;
                }
            }

            // readFormParcel reads these four values back in this same order.
            dest.writeSerializable(itemClass);
            dest.writeString(displayMethod);
            dest.writeArray(args);
            dest.writeSerializable(argClasses);
        }

        private void readFormParcel(Parcel source) {

            itemClass = (Class<?>) source.readSerializable();
            displayMethod = source.readString();
            args = source.readArray(Object.class.getClassLoader());
            argClasses = (Class<?>[]) source.readSerializable();
        }

        public void setArgs(Object[] args) {
            this.args = args;
        }

        String getDisplayString(Q item, Context context) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Turns the Context.class marker written by writeToParcel back into the
                    // caller's context. For example, {Context.class, 2} becomes {this activity, 2}
                    // before the call.
                    if (args[i].equals(Context.class)) args[i] = context;
                }
            }

            // The method is looked up on the item's runtime class, not on itemClass.
            // String.valueOf turns the return value into a label, so a null result becomes "null".
            Object result = item.getClass().getMethod(displayMethod, argClasses).invoke(item, args);
            return String.valueOf(result);
        }

        public static final Parcelable.Creator<DisplayMethodMetaData> CREATOR = new Parcelable.Creator<DisplayMethodMetaData>() {

            @Override
            public DisplayMethodMetaData createFromParcel(Parcel source) {
                return new DisplayMethodMetaData(source);
            }

            @Override
            public DisplayMethodMetaData[] newArray(int size) {
                return new DisplayMethodMetaData[size];
            }
        };
    }

    /**
     * Holds the choices and computes the selected item's label once, in the constructor.
     * Non-string rows whose label equals that label get the check mark.
     */
    class CommonSelectorAdapter extends RecyclerView.Adapter<CommonSelectorActivity<T>.CommonSelectorAdapter.ViewHolder> {

        private List<T> choices;
        private DisplayMethodMetaData<T> metaData;
        private String displayStringSelected;
        private final OnItemClickListener<T> listener;

        CommonSelectorAdapter(List<T> choices, OnItemClickListener<T> listener, DisplayMethodMetaData<T> metaData) {
            this.choices = choices;
            this.listener = listener;
            this.metaData = metaData;

            // Non-string items are matched by label rather than by equals, so the selected item is
            // turned into its display string here. If this fails, the label is set to empty and no
            // non-string row is marked.
            if (selectedChoice != null) {
                try {
                    displayStringSelected = metaData.getDisplayString(selectedChoice, CommonSelectorActivity.this);
                } catch (Exception e) {
                    displayStringSelected = "";
                    Log.e(CommonSelectorActivity.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        @Override
        public CommonSelectorActivity<T>.CommonSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_common_selector, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(CommonSelectorActivity<T>.CommonSelectorAdapter.ViewHolder holder, int position) {

            final T choice = choices.get(position);
            holder.item = choice;

            // Strings need no display method and are compared directly with selectedChoice.
            if (choice instanceof String) {
                holder.choiceTitle.setText(String.valueOf(choice));
                holder.choiceSelected.setVisibility(choice.equals(selectedChoice) ? View.VISIBLE : View.GONE);

            } else {
                String displayString;
                try {
                    displayString = metaData.getDisplayString(choice, CommonSelectorActivity.this);
                } catch (Exception e) {
                    Log.e(CommonSelectorActivity.class.getSimpleName(), e.getMessage(), e);
                    displayString = "Error calling display method";
                }
                holder.choiceTitle.setText(displayString);

                // A match is by label, so two items with the same label would both be marked.
                if (!StringUtils.isEmpty(displayStringSelected))
                    holder.choiceSelected.setVisibility(displayString.equals(displayStringSelected) ? View.VISIBLE : View.GONE);
                else
                    holder.choiceSelected.setVisibility(View.GONE);
            }

            // The listener reads holder.item when the row is clicked. After a recycled holder is
            // rebound, it therefore reports the row's current item.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.item);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        /**
         * item is set on each bind and read by the row's click listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            final View view;
            T item;

            @BindView(R.id.csOptionTV)
            TextView choiceTitle;

            @BindView(R.id.csOptionSelectedIV)
            ImageView choiceSelected;


            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                this.view = view;
            }
        }

    }
}
