/*
 * Shows product types as a three-column grid of tiles loaded from the product feed in ascending
 * "ordering", and opens a details screen when a tile is tapped. Each tile keeps its row's values
 * in view tags, and onClick copies them into the intent extras. A 450 ms delay after each resume
 * and a one-shot flag gate taps, so at most one details screen is launched between resumes.
 */
package com.drabevex.bancapp.android.product.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class WhatWeOfferMainActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Fixed column count for the grid. The row count is derived from it in onLoadFinished.
     */
    private static final int COLUMNS = 3;

    private final BancappApplication bancapp = BancappApplication.getInstance();
    private static final int TYPES = R.layout.activity_what_we_offer_main;

    /**
     * Stays false until 450 ms after each resume. Taps made before then only animate.
     */
    private boolean timerOn = false;
    private Handler mHandler = new Handler();

    private LayoutInflater inflater;
    /**
     * Cleared when a details screen is launched, so further taps do nothing until the next
     * onResume.
     */
    private Boolean tileClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tileClick = true;

        setContentView(R.layout.activity_what_we_offer_main);
        setRimColor(ContextCompat.getColor(this, R.color.section_products_toolbar));
        BancappApplication app = (BancappApplication) getApplication();
        app.logFirebaseScreen(this, "WhatWeOffer");
        getIntent();
        inflater = getLayoutInflater();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout resource id doubles as the loader id, and onCreateLoader matches the same
        // value.
        getSupportLoaderManager().initLoader(R.layout.activity_what_we_offer_main, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        tileClick = true;
        // Reset on every resume. Because it was just set to false, the check below always passes
        // and the delayed runnable is always posted.
        timerOn = false;
        if(!timerOn) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerOn = true;
                }
            }, 450);
        }
    }

    private View newTile(Context context, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.main_tile_what_we_offer, viewGroup, false);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.layout.activity_what_we_offer_main) {
            // Column k is stored in tag_(k-1), so the tag order in onLoadFinished follows this
            // array.
            String[] columns = new String[] {"_id", "label", "safeName", "id", "imageUrl", "applyUrl", "name", "simulatorSafeName" };
            return new CursorLoader(this, ProductFeedProvider.PRODUCT_TYPE_V_CONTENT_URI, columns, null, null, "ordering" + " ASC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        SectionMainGridLayout grid = (SectionMainGridLayout) findViewById(R.id.grid);
        if (grid != null) {
            grid.removeAllViews();
            if (data != null && data.moveToFirst()) {
                // Rows are rounded up. For example, 7 tiles give 7/3 = 2 with remainder 1, so 3
                // rows, while 6 tiles give exactly 2.
                int rows = ((data.getCount() / COLUMNS));
                int modulo = data.getCount() % COLUMNS;
                grid.mNumColumns = COLUMNS;
                if (modulo == 0) {
                    grid.mNumRows = rows;
                } else {
                    grid.mNumRows = rows + 1;
                }
                do {
                    View view = newTile(this, grid);
                    ((TextView) view.findViewById(R.id.tile_text)).setText(data.getString(1));
                    view.setOnClickListener(this);
                    view.setTag(R.id.tag_0, data.getString(1));
                    view.setTag(R.id.tag_1, data.getString(2));
                    view.setTag(R.id.tag_2, data.getString(3));
                    view.setTag(R.id.tag_3, data.getString(4));
                    view.setTag(R.id.tag_4, data.getString(5));
                    view.setTag(R.id.tag_5, data.getString(6));
                    view.setTag(R.id.tag_6, data.getString(7));

                    // A drawable named after safeName serves as the placeholder while the remote
                    // image loads. getIdentifier returns 0 when no such drawable exists, and then
                    // the default tile icon is used.
                    int resId = getResources().getIdentifier(data
                            .getString(2), "drawable", getPackageName());
                    ImageView icon = (ImageView) view
                            .findViewById(R.id.tile_icon);
                    String iconUrl = data.getString(4);
                    // With no image URL, the default icon is set directly and nothing is fetched.
                    if (StringUtils.isEmpty(iconUrl)) {
                        icon.setImageDrawable(getResources().getDrawable(
                                R.drawable.tile_ic_what_we_offer));
                    } else {
                        RequestCreator request = Picasso.with(this).load(
                                iconUrl);
                        if (resId == 0) {
                            resId = R.drawable.tile_ic_what_we_offer;
                        }
                        request.placeholder(resId).into(icon);
                    }
                    grid.addView(view);

                } while (data.moveToNext());
            }
            grid.invalidate();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(final View view) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_click);
        view.startAnimation(animation);
        // The animation and the logging run on every tap, even when the tap is then ignored.
        BancappApplication.getInstance().logFirebaseScreen(this, "WhatWeOffer > prod list");
        if (tileClick) {
            try {
                Intent detailsIntent = new Intent(WhatWeOfferMainActivity.this,
                        WhatWeOfferDetailsActivity.class);
                detailsIntent.putExtra("label", (String) view.getTag(R.id.tag_0));
                detailsIntent.putExtra("safeName", (String) view.getTag(R.id.tag_1));
                detailsIntent.putExtra("typeId", (String) view.getTag(R.id.tag_2));
                detailsIntent.putExtra("imageUrl", (String) view.getTag(R.id.tag_3));
                detailsIntent.putExtra("url", (String) view.getTag(R.id.tag_4));
                // The simulator name is added only when the row had one, so the extra can be
                // absent.
                if (view.getTag(R.id.tag_6) != null) {
                    detailsIntent.putExtra("simulatorSafeName", (String) view.getTag(R.id.tag_6));
                }
                String simulatorSafeName;
                simulatorSafeName = (String) view.getTag(R.id.tag_6);
                // The launch happens only after the delay has elapsed, and tileClick is cleared
                // only when a launch actually happens.
                if (timerOn) {
                    tileClick = false;
                    startActivity(detailsIntent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
