/*
 * Shows up to five news headlines on a home tile that flips through them, and opens the shown
 * story on click. onActivityCreated starts a loader on NewsFeedProvider, and onLoadFinished
 * rebuilds the ViewFlipper's children from its rows. Each child is a styled TextView tagged with
 * its cursor position and raw title. onTileClick reads those two tags from the current child to
 * build the detail intent. An update overlay shown in onCreateView stays until a load returns
 * rows.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.news.ui.NewsDetailsActivity;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;
import com.drabevex.bancapp.android.utils.ViewStyler;

/**
 * A {@link Fragment} that displays information on the News tile. This shows the tile of on the
 * home screen. This tile is an extension of {@link FeatureBaseTile}.
 */
public class NewsTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.newTile_flipper) ViewFlipper myViewFlipper;

    /**
     * This caps both the query's LIMIT and the loop in onLoadFinished.
     */
    private static final int ARTICLE_LIMIT = 5;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        // The overlay stays up until onLoadFinished receives at least one row.
        showUpdateOverlay(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a loader with this id already exists, initLoader reuses it and delivers its last
        // result again, so a recreated view is filled without a new query.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    protected CharSequence getContentDescription() {
        // The tile itself gets an empty description because each flipper child sets its own in
        // onLoadFinished.
        return "";
    }

    @Override
    public void onTileClick() {
        // Display the News story on the current view of viewFlipper in the fragment that is open
        String content = (String) myViewFlipper.getCurrentView().getTag(R.id.item_text);

        BancappApplication.getInstance().logFirebaseScreen(getActivity(), "News");

        // The position tag is the cursor row index set in onLoadFinished and is sent as "id"; the
        // title tag holds the raw title before HTML parsing.
        int storyToDisplay = (Integer) myViewFlipper.getCurrentView().getTag(R.id.item_position);
        Intent intSingleNews = new Intent(getActivity(), NewsDetailsActivity.class);
        intSingleNews.putExtra("id", storyToDisplay);
        // A null or empty title is sent as "".
        intSingleNews.putExtra("title", TextUtils.isEmpty(content) ? "" : content);
        startActivity(intSingleNews);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] {"_id", "content_id", "title", "intro"};
        // The limit is added to the sort order string, giving "_id ASC LIMIT 5", rows ordered by
        // _id.
        return new CursorLoader(getActivity(),
                NewsFeedProvider.NE_CONTENT_URI,
                projection,
                null,
                null,
                "_id ASC LIMIT " + ARTICLE_LIMIT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Populate the loader with news data, replacing what an earlier load showed
        myViewFlipper.removeAllViews();
        data.moveToFirst();

        // The loop stops at the end of the cursor or after five rows, whichever comes first.
        for (int i = 0; !data.isAfterLast() && i < ARTICLE_LIMIT; i++) {
            String label = data.getString(data.getColumnIndex("title"));
            String subLabel = data.getString(data.getColumnIndex("intro"));

            SpannableString ss;
            if (!TextUtils.isEmpty(subLabel)) {
                // If there is a sub-label... append it with the proper location sizes
                subLabel = subLabel.trim();
                // The trimmed intro is joined to the title with a spacer string resource, and both
                // are parsed from HTML.
                ss = new SpannableString(Html.fromHtml(label) + getResources().getString(R.string.space_between_news_tile) + Html.fromHtml(subLabel));
            } else {
                ss = new SpannableString(Html.fromHtml(label));
            }

            // Length of the title as shown, after HTML parsing
            int labelLength = Html.fromHtml(label).length();

            // Spans cover only the parsed title, so for a raw title "<b>Rates</b>" they cover 5
            // characters rather than the 12 of the raw string, and the intro stays unstyled.
            if (getResources().getBoolean(R.bool.bold_news_title)){
                ss.setSpan( new StyleSpan( Typeface.BOLD ), 0, labelLength, 0 );
            }else{
                ss.setSpan( new StyleSpan( Typeface.NORMAL ), 0, labelLength, 0 );
            }

            // Change the color of formatted value
            ss.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(getActivity(), R.color.tile_news_title)), 0, labelLength,
                    0
            );

            // Each row gets a new TextView from item_news_tile, styled with the base tile's text
            // style.
            final TextView lblNews = (TextView)View.inflate(loader.getContext(), R.layout.item_news_tile, null);
            ViewStyler.setStyle(lblNews, getTextStyleRes());

            lblNews.setText(ss);
            lblNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            lblNews.setTag(R.id.item_position, Integer.valueOf(data.getPosition()));
            lblNews.setTag(R.id.item_text, label);
            lblNews.setContentDescription(getString(R.string.accessibility_tile_news, label));
            // Max lines can only be worked out after layout, when the heights are known, so the
            // listener removes itself and runs once, using the newer removal method from Jelly
            // Bean on.
            lblNews.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        lblNews.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        lblNews.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int flipperHeight = myViewFlipper.getHeight();
                    int flipperSpacing = myViewFlipper.getPaddingBottom() + myViewFlipper.getPaddingTop();
                    int textSpacing = lblNews.getPaddingBottom() + lblNews.getPaddingTop();
                    int lineHeight = lblNews.getLineHeight();
                    // Sizing is skipped while the line height or flipper height is still zero,
                    // which also avoids dividing by zero.
                    if (lineHeight > 0 && flipperHeight > 0) {
                        // For example, a flipper height of 300, flipper padding of 20, text
                        // padding of 10 and line height of 18 give 270 / 18 = 15 lines; an offset
                        // of 2 makes that 13, while an offset of 15 or more leaves it at 15.
                        int maxLines = (flipperHeight - flipperSpacing - textSpacing) / lineHeight;
                        int textOffset = getResources().getInteger(R.integer.news_tile_text_offset);
                        if (maxLines > textOffset) {
                            maxLines = maxLines - textOffset;
                        }
                        lblNews.setMaxLines(maxLines);
                    }
                }
            });

            myViewFlipper.addView(lblNews);
            data.moveToNext();
        }

        // Flipping starts even when only one child was added.
        myViewFlipper.startFlipping();

        if (data != null && data.getCount() > 0){
            showUpdateOverlay(false);
        }

        // An empty cursor gets a single placeholder child, sized the same way, so onTileClick
        // still finds a current view with both tags.
        if (myViewFlipper.getChildCount()==0){
            final TextView lblNews = (TextView)View.inflate(loader.getContext(), R.layout.item_news_tile, null);
            ViewStyler.setStyle(lblNews, getTextStyleRes());
            lblNews.setText("No news set");
            lblNews.setTag(R.id.item_position, Integer.valueOf(data.getPosition()));
            lblNews.setTag(R.id.item_text, "No news set");
            lblNews.setContentDescription("No news set");
            lblNews.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        lblNews.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        lblNews.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int flipperHeight = myViewFlipper.getHeight();
                    int flipperSpacing = myViewFlipper.getPaddingBottom() + myViewFlipper.getPaddingTop();
                    int textSpacing = lblNews.getPaddingBottom() + lblNews.getPaddingTop();
                    int lineHeight = lblNews.getLineHeight();
                    if (lineHeight > 0 && flipperHeight > 0) {
                        int maxLines = (flipperHeight - flipperSpacing - textSpacing) / lineHeight;
                        int textOffset = getResources().getInteger(R.integer.news_tile_text_offset);
                        if (maxLines > textOffset) {
                            maxLines = maxLines - textOffset;
                        }
                        lblNews.setMaxLines(maxLines);
                    }
                }
            });

            myViewFlipper.addView(lblNews);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
