/*
 * Shows one product's details by chaining three cursor loaders: product details, then summary
 * features, then footnotes. Each loader is started from the previous loader's result handler, so
 * the view is built in that order. populateDetails creates a fresh vertical layout and numbers
 * footnotes through storeFootnote, populateFeatures appends feature rows to the same layout, and
 * populateFootnotes appends the footnote texts. The layout is attached to the scroll view only at
 * the end of the chain. The footnotes array is the shared state that ties the superscript numbers
 * in the body to the rows returned by the footnote query.
 */
package com.drabevex.bancapp.android.product.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.util.Superscript;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.toolscalculators.ui.ToolsCalculatorsWebViewActivity;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

/**
 * Loader ids come from the host activity rather than from constants, and onCreateLoader and
 * onLoadFinished tell the three queries apart only by comparing against the stored ids.
 */
public class WhatWeOfferDetailsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private LayoutInflater inflater;
    private IfLoaderIdFactory loaderIdFactory;
    /**
     * onCreateLoader builds the details query only when this is non-empty.
     */
    private String productId = "";
    /**
     * All three ids stay zero until onActivityCreated draws them from the factory.
     */
    private int detailsLoaderId = 0;
    private int featuresLoaderId = 0;
    private int footnotesLoaderId = 0;
    private LinearLayout detailsLayout;
    /**
     * Set once features have been appended to the current detailsLayout, and reset by
     * populateDetails. A second features delivery for the same layout rebuilds the page instead of
     * appending rows twice.
     */
    private boolean featuresAdded;
    /**
     * Key is the displayed footnote number, starting at 1. Value is the footnote id as a decimal
     * string. Recreated on every populateDetails call.
     */
    private SparseArray<String> footnotes;
    private TextView product;
    private ScrollView scroller;
    private Button applyButton;
    private Button calculateButton;
    /**
     * Passed on to every activity this fragment starts.
     */
    private int sectionColor = 0;
    private String label = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onActivityCreated needs the factory, so a host that does not implement it fails here
            // with a clearer message.
            loaderIdFactory = (IfLoaderIdFactory) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IfLoaderIdFactory");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_what_we_offer_details, container, false);

        this.inflater = inflater;
        Bundle bundle = getArguments();
        final String applyUrl = bundle.getString("url");
        final String simulatorSafeName = bundle.getString("simulatorSafeName");
        bundle.getString("safeName");
        label = bundle.getString("label");
        sectionColor = bundle.getInt("sectionColor");

        scroller = (ScrollView) root.findViewById(R.id.scroller);
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scroller.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        applyButton = (Button) root.findViewById(R.id.button_apply);

        // The apply button appears only for a non-empty URL. Otherwise it is removed from the
        // layout.
        if (applyUrl != null && applyUrl.length() > 0) {
            applyButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showApplyForm(label, applyUrl, sectionColor);
                }
            });
            applyButton.setVisibility(ScrollView.VISIBLE);
        } else {
            applyButton.setVisibility(ScrollView.GONE);
        }

        // True when simulatorSafeName appears in the calculator list stored in preferences.
        Boolean isInConfigParam = false;

        if (simulatorSafeName != null && simulatorSafeName.length() > 0) {
            SharedPreferences prefs = getActivity().getSharedPreferences("prefs",
                    Context.MODE_PRIVATE);
            String names = prefs.getString("CALCULATORNAMES", "");
            // Both '.' and '-' act as separators, so "a.b-c" gives ["a", "b", "c"]. An empty
            // preference gives [""], which no non-empty name matches.
            String[] namesList = names.replace(".", "-").split("-");

            if (namesList != null && namesList.length > 0) {
                for (int j = 0; j < namesList.length; j++) {
                    // The comparison is case-insensitive. The loop keeps going after a match,
                    // which does not change the result.
                    if (simulatorSafeName.toLowerCase().equals(namesList[j].toLowerCase())) {
                        isInConfigParam = true;
                    }
                }
            }
        }

        calculateButton = (Button) root.findViewById(R.id.button_calculate);

        // When a name is given but is not in the stored list, neither branch touches the button,
        // so its visibility stays as the layout declares it.
        if (simulatorSafeName != null && simulatorSafeName.length() > 0) {
            if (isInConfigParam) {
                calculateButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent webViewIntent = new Intent(getActivity(), ToolsCalculatorsWebViewActivity.class);
                        webViewIntent.putExtra("title", label);
                        webViewIntent.putExtra("safeName", simulatorSafeName);
                        webViewIntent.putExtra("sectionColor", sectionColor);
                        webViewIntent.putExtra("provider", "gbst");
                        startActivity(webViewIntent);
                    }
                });
                calculateButton.setVisibility(ScrollView.VISIBLE);
            }
        } else {
            calculateButton.setVisibility(ScrollView.GONE);
        }

        // The separator is shown only when both buttons are visible. Otherwise it keeps its layout
        // visibility.
        if (applyButton.getVisibility() == Button.VISIBLE
                && calculateButton.getVisibility() == Button.VISIBLE) {
            View separator = root.findViewById(R.id.button_separator);
            separator.setVisibility(View.VISIBLE);
        }

        product = (TextView) root.findViewById(R.id.product_name);

        // Must be set before onActivityCreated starts the details loader, because onCreateLoader
        // builds its query from it.
        productId = bundle.getString("productId");

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three ids are drawn here, but only the details loader starts now. The features and
        // footnotes loaders are started from the handlers of the loader before them.
        detailsLoaderId = loaderIdFactory.createLoaderId();
        featuresLoaderId = loaderIdFactory.createLoaderId();
        footnotesLoaderId = loaderIdFactory.createLoaderId();
        getLoaderManager().initLoader(detailsLoaderId, null, this);
    }

    private void showApplyForm(final String label, final String url, final int sectionColor) {
        try {
            Intent intent = new Intent(getActivity(),
                    BancappWebViewActivity.class);
            intent.putExtra("TITLE", label);
            intent.putExtra("URL", url);
            intent.putExtra("sectionColor", sectionColor);
            // The toolbar color is always the products toolbar color, separate from the section
            // color passed in the arguments.
            int a = ContextCompat.getColor(getActivity(), R.color.section_products_toolbar);
            intent.putExtra("sectionColor_toolbar", a);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a footnote id to its displayed number, numbering ids in order of first appearance and
     * returning the number as text. For example, ids 42, 17, 42 give "1", "2", "1": 42 finds
     * nothing and is appended under key 1, 17 goes under key 2, and the second 42 is found at
     * index 0 and returns 1. An id of 0 means no footnote and returns "".
     */
    private String storeFootnote(int footnote) {
        String footnoteString = "";
        int footnoteIndex = 0;

        if (footnote != 0) {
            footnoteIndex = -1;
            String value = String.valueOf(footnote);
            // SparseArray.indexOfValue compares references, so match by content
            for (int k = 0; k < footnotes.size(); k++) {
                if (value.equals(footnotes.valueAt(k))) {
                    footnoteIndex = k;
                    break;
                }
            }
            if (footnoteIndex < 0) {
                // New keys are always size()+1, so keys run 1..n in ascending order. append
                // therefore keeps them sorted, and valueAt(k) always belongs to key k+1, which is
                // why a found index is increased by one.
                footnoteIndex = footnotes.size() + 1;
                footnotes.append(footnoteIndex, value);
            } else {
                footnoteIndex += 1;
            }
        }
        if (footnoteIndex > 0) {
            footnoteString = String.valueOf(footnoteIndex);
        }

        return footnoteString;
    }

    /**
     * Rebuilds the page from the details cursor and starts the features loader. It runs on every
     * details delivery, including the restarts triggered from populateFeatures and
     * populateFootnotes.
     */
    private void populateDetails(Cursor data) {
        // Emptying the scroller matters because populateFootnotes attaches the layout only when
        // the scroller has no children.
        scroller.removeAllViews();
        footnotes = new SparseArray<String>();
        featuresAdded = false;

        detailsLayout = new LinearLayout(getActivity(), null);
        detailsLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailsLayout.setOrientation(LinearLayout.VERTICAL);

        if (data != null) {
            if (data.moveToFirst()) {
                // The product name is set only when non-empty. Otherwise the TextView keeps
                // whatever text it had.
                if (data.getString(1) != null && data.getString(1).length() > 0) {
                    if (data.getInt(2) > 0) {
                        // The name's footnote is stored first, so when present it always gets
                        // number 1.
                        product.setText(Superscript.appendSuperscript(data.getString(1), storeFootnote(data.getInt(2)), .5f));
                    } else {
                        product.setText(data.getString(1));
                    }
                }

                TextView intro = (TextView) inflater.inflate(
                        R.layout.item_what_we_offer_details_intro, detailsLayout,
                        false);
                // prefer the normal intro, fall back to the short one
                intro.setText(data.getString(11) != null && data.getString(11).length() > 0 ? data.getString(11) : data.getString(3));
                detailsLayout.addView(intro);

                if (data.getString(4) != null && data.getString(4).length() > 0) {

                    // Rows are inflated with no parent, so the root layout_ attributes from the
                    // row XML are not applied, and detailsLayout gives them default parameters
                    // when they are added.
                    LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Each line becomes one bullet row, so "a\nb" gives two rows. Trailing empty
                    // lines are dropped by split, but empty lines in the middle still produce
                    // empty rows.
                    String[] items = data.getString(4).split("\n");
                    RelativeLayout[] sellingPoints = new RelativeLayout[items.length];
                    TextView[] bulletPoints = new TextView[items.length];

                    for (int i = 0; i < items.length; i++) {
                        sellingPoints[i] = (RelativeLayout) mInflater.inflate(
                                R.layout.item_what_we_offer_details_selling_points,
                                null);
                        // Relies on the row layout holding its text view as its second child.
                        bulletPoints[i] = (TextView) sellingPoints[i].getChildAt(1);

                        String spannableText = items[i];
                        CharSequence ss = TextUtils.concat("", new SpannableString(spannableText));
                        bulletPoints[i].setText(ss);
                        detailsLayout.addView(sellingPoints[i]);
                    }
                }

                // The rate block appears when a rate and its label are both present, or when a
                // comparison rate is present. A rate without a label is hidden.
                if ((!StringUtils.isEmpty(data.getString(5)) && !StringUtils.isEmpty(data.getString(7)))
                        || !StringUtils.isEmpty(data.getString(8))) {

                    LinearLayout interestRatesLayout = (LinearLayout) inflater
                            .inflate(
                                    R.layout.item_what_we_offer_details_interest_rate,
                                    detailsLayout, false);

                    if (!StringUtils.isEmpty((data.getString(5))) && !StringUtils.isEmpty(data.getString(7))) {

                        if (data.getInt(6) > 0) {
                            // The suffix from the string resource is appended before the
                            // superscript, so the footnote number follows the suffix.
                            String intRate = data.getString(5) + getResources().getString(R.string.customized_type_product);
                            ((TextView) interestRatesLayout.findViewById(R.id.interest_rate))
                                    .setText(Superscript.appendSuperscript(intRate, storeFootnote(data.getInt(6)), .5f));
                        } else {
                            String intRate = data.getString(5) + getResources().getString(R.string.customized_type_product);
                            ((TextView) interestRatesLayout.findViewById(R.id.interest_rate))
                                    .setText(intRate);
                        }

                        ((TextView) interestRatesLayout.findViewById(R.id.interest_rate_label))
                                .setText(data.getString(7));
                    } else {
                        ((TextView) interestRatesLayout.findViewById(R.id.interest_rate_label))
                                .setVisibility(View.GONE);
                        ((TextView) interestRatesLayout.findViewById(R.id.interest_rate))
                                .setVisibility(View.GONE);
                    }

                    // Same as the interest rate above. The comparison rate's footnote is numbered
                    // after the interest rate's.
                    if (!StringUtils.isEmpty(data.getString(8))) {

                        if (data.getInt(9) > 0) {
                            String compRate = data.getString(8) + getResources().getString(R.string.customized_type_product);
                            ((TextView) interestRatesLayout
                                    .findViewById(R.id.comparison_rate))
                                    .setText(Superscript.appendSuperscript(compRate, storeFootnote(data.getInt(9)), .5f));
                        } else {
                            String compRate = data.getString(8) + getResources().getString(R.string.customized_type_product);
                            ((TextView) interestRatesLayout
                                    .findViewById(R.id.comparison_rate))
                                    .setText(compRate);
                        }
                    } else {
                        ((TextView) interestRatesLayout
                                .findViewById(R.id.comparison_rate)).setVisibility(View.GONE);
                        ((TextView) interestRatesLayout
                                .findViewById(R.id.comparison_rate_label)).setVisibility(View.GONE);
                    }
                    detailsLayout.addView(interestRatesLayout);
                }
            }
        }
        // initLoader reuses an existing features loader and redelivers its last cursor.
        // featuresAdded was just reset, so that delivery appends to the new layout.
        getLoaderManager().initLoader(featuresLoaderId, null, this);
    }

    /**
     * Appends a header and one row per named feature, then either attaches the layout or asks for
     * the footnotes.
     */
    private void populateFeatures(Cursor data) {
        if (featuresAdded) {
            // A repeat delivery, for example after the features data changes, rebuilds the page
            // from details so footnote numbering starts again from scratch.
            getLoaderManager().restartLoader(detailsLoaderId, null, this);
            return;
        }
        featuresAdded = true;
        // The header is added only when the cursor has at least one row.
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            View header = inflater.inflate(
                    R.layout.item_what_we_offer_details_features_header,
                    detailsLayout, false);
            detailsLayout.addView(header);
            do {
                // Rows with an empty name are skipped entirely, including their footnotes.
                if (data.getString(1) != null && data.getString(1).length() > 0) {
                    View feature = inflater.inflate(
                            R.layout.item_what_we_offer_details_feature,
                            detailsLayout, false);
                    // Feature footnotes continue the numbering that populateDetails started.
                    if (data.getInt(2) > 0) {
                        ((TextView) feature.findViewById(R.id.feature_name))
                                .setText(Superscript.appendSuperscript(data.getString(1), storeFootnote(data.getInt(2)), .5f));
                    } else {
                        ((TextView) feature.findViewById(R.id.feature_name))
                                .setText(data.getString(1));
                    }

                    if (!data.isNull(3)
                            && (!TextUtils.isEmpty(data.getString(3)))) {
                        String featureValue = data.getString(3);
                        String type = data.getString(4);
                        // With no type, the value is shown unchanged. The same applies to types
                        // other than the percent forms and "$".
                        if (!TextUtils.isEmpty(type)) {

                            // append type only in case of percent
                            if (type.equals("% pa")
                                    || type.equals("%")) {

                                // The resource string replaces the raw type only when it is
                                // non-empty. Otherwise the raw type is appended, for example "5"
                                // with "%" gives "5%".
                                if (!TextUtils.isEmpty(getResources().getString(R.string.feature_type))) {
                                    type = getResources().getString(R.string.feature_type);
                                }
                                featureValue += type;
                            } else if (type.equals("$")) { // format currency
                                try {

                                    // Only whole numbers are formatted: the amount is multiplied
                                    // by 100 before formatToCurrency, and the last three
                                    // characters of the result are cut off. A value such as "2.5"
                                    // fails to parse and is shown as "$2.5".
                                    int currency = Integer.parseInt(featureValue);
                                    featureValue = StringUtils
                                            .formatToCurrency(currency * 100);
                                    featureValue = featureValue.substring(0,
                                            featureValue.length() - 3);
                                } catch (NumberFormatException exception) {
                                    // show plain numbers with $ prefix
                                    featureValue = type + featureValue;
                                }
                            }
                        }
                        ((TextView) feature.findViewById(R.id.feature_value))
                                .setText(featureValue);

                    }
                    detailsLayout.addView(feature);
                }
            } while (data.moveToNext());
        }

        // If any footnote was numbered, the footnotes loader is restarted rather than initialised,
        // so its query is rebuilt from the current ids. Otherwise the chain ends here and the page
        // is shown.
        if (footnotes.size() > 0) {
            getLoaderManager().restartLoader(footnotesLoaderId, null, this);
        } else {
            scroller.addView(detailsLayout);
        }
    }

    /**
     * Appends one footnote row per stored number, in number order, then attaches the layout to the
     * scroller.
     */
    private void populateFootnotes(Cursor data) {
        // An already attached layout means this is a repeat delivery for a finished page, so the
        // whole page is rebuilt from details.
        if (detailsLayout != null && detailsLayout.getParent() != null) {
            getLoaderManager().restartLoader(detailsLoaderId, null, this);
            return;
        }
        if (detailsLayout != null && footnotes != null && footnotes.size() > 0) {
            // For each number, the whole cursor is scanned for the matching id. If no row matches,
            // the footnote view is still added with its layout text.
            for (int i = 0; i < footnotes.size(); i++) {
                final TextView footnote = (TextView) inflater.inflate(
                        R.layout.item_footnote, detailsLayout, false);
                if (data != null && data.moveToFirst()) {
                    do {
                        // Column 1 is the footnote's id. Integer.valueOf is unboxed, so this is a
                        // numeric comparison.
                        if (Integer.valueOf(footnotes.valueAt(i)) == data.getInt(1)) {
                            // The text is prefixed with the displayed number as a 0.7-scale
                            // superscript. The leading space separates the number from the text.
                            footnote.setText(Superscript.prependSuperscript(" "
                                    + data.getString(2), String.valueOf(footnotes.keyAt(i)), .7f));
                            if (data.getString(3) != null
                                    && data.getString(3).length() > 0) {
                                // Only footnotes with a URL get a chevron and a tap action. Both
                                // values are copied into finals for the listener.
                                final String url = data.getString(3);
                                final long contentId = data.getLong(4);

                                footnote.setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0, R.drawable.ic_action_chevron_right,
                                        0);
                                footnote.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent callToActionIntent = new Intent(
                                                    getActivity(),
                                                    CallToActionActivity.class);
                                            callToActionIntent.putExtra("sectionColor", sectionColor);
                                            int a = ContextCompat.getColor(getActivity(), R.color.section_products_toolbar);
                                            callToActionIntent.putExtra("sectionColor_toolbar", a);
                                            callToActionIntent.putExtra(
                                                    "id", contentId);
                                            callToActionIntent.putExtra(
                                                    "url", url);
                                            startActivity(callToActionIntent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Stops at the first matching row.
                            break;
                        }

                    } while (data.moveToNext());
                }
                detailsLayout.addView(footnote);
            }
        }
        // The layout is attached only once, and only if the scroller was emptied by
        // populateDetails.
        if (scroller != null && scroller.getChildCount() == 0) {
            try {
                scroller.addView(detailsLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == detailsLoaderId && productId != null
                && productId.length() > 0) {
            // sqlEscapeString quotes productId as a SQL string literal.
            String selection = "id="
                    + DatabaseUtils.sqlEscapeString(productId);

            // The column order fixes the cursor indexes used in populateDetails. For example,
            // index 11 is introNormal and index 3 is introSmall.
            String[] columns = {"_id",
                    "name",
                    "footnote",
                    "introSmall",
                    "sellingPoints",
                    "interestRate",
                    "interestRateFootnote",
                    "interestRateLabel",
                    "comparisonRate",
                    "comparisonRateFootnote",
                    "productApplyUrl",
                    "introNormal"};

            return new CursorLoader(getActivity(),
                    ProductFeedProvider.PRODUCT_CONTENT_URI, columns,
                    selection, null, null);
        } else if (id == featuresLoaderId) {
            // Only this product's features marked summaryTable=1 are loaded. The column order
            // gives populateFeatures its indexes.
            String selection = "product="
                    + DatabaseUtils.sqlEscapeString(productId) + " AND "
                    + "summaryTable=1";

            String[] columns = {"_id",
                    "name",
                    "footnote",
                    "value", "type"};
            return new CursorLoader(getActivity(),
                    ProductFeedProvider.PRODUCT_FEATURE_CONTENT_URI, columns, selection, null, null);
        } else if (id == footnotesLoaderId) {
            String footnoteIds = "";

            // Joins the ids in number order. For example, {1:"42", 2:"17"} gives "id IN (42,17)".
            for (int i = 0; i < footnotes.size(); i++) {
                if (i == 0) {
                    footnoteIds += String.valueOf(footnotes.valueAt(0));
                } else {
                    footnoteIds += ("," + String.valueOf(footnotes.valueAt(i)));
                }
            }
            // The ids come from String.valueOf(int), so they are digits and can be joined without
            // quoting.
            String selection = "id IN ("
                    + footnoteIds + ")";

            String[] columns = {"_id",
                    "id", "text",
                    "url",
                    "contentId"};
            return new CursorLoader(getActivity(),
                    ProductFeedProvider.PRODUCT_FOOTNOTE_CONTENT_URI, columns, selection, null,
                    null);
        }
        // Any id not matched above gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each handler starts the next loader in the chain, so this dispatch alone drives the page
        // build.
        if (loader != null) {
            if (loader.getId() == detailsLoaderId) {
                populateDetails(data);
            } else if (loader.getId() == featuresLoaderId) {
                populateFeatures(data);
            } else if (loader.getId() == footnotesLoaderId) {
                populateFootnotes(data);
            }
        }
    }

    /**
     * Nothing to release, because the handlers copy cursor values into views and keep no cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
