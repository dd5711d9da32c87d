/*
 * Shows the forms from FormFeedProvider as a three-column grid of tiles, and opens a tapped form
 * in BancappWebViewActivity. onCreate sets the section colors and starts a loader under an id from
 * createLoaderId. onCreateLoader answers only that id, with a CursorLoader over five columns.
 * onLoadFinished rebuilds the grid from the cursor and stores each row's values as view tags.
 * onClick reads the label and URL tags back to build the web view intent, so the tag keys used in
 * both methods must stay in step.
 */
package com.drabevex.bancapp.android.applyonthego.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.providers.FormFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

/**
 * Creates a loader to get all the forms and adds them to the grid view.
 * When a form is clicked an intent is launched to load the url into a web view
 *
 */
public class ApplyOnTheGoMainActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Fixed column count; onLoadFinished derives the grid's row count from it.
	 */
	private static final int COLUMNS = 3;
	private LayoutInflater inflater;	
	private final BancappApplication bancapp = BancappApplication.getInstance();
	private int sectionColor = -1;
	private int sectionToolbarColor = -1;
	/**
	 * Set in onCreate; onCreateLoader and onLoadFinished act only when a loader's id matches this
	 * value.
	 */
	private int formsLoaderId = 0;

	private GoogleAnalytics mGaInstance = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		
	setContentView(R.layout.activity_apply_on_the_go_main);
	sectionToolbarColor = ContextCompat.getColor(this, R.color.section_apply_on_the_go_toolbar);
	sectionColor = ContextCompat.getColor(this, R.color.section_apply_on_the_go);
	setRimColor(ContextCompat.getColor(this, R.color.section_apply_on_the_go_toolbar));
 
	inflater = getLayoutInflater();

	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
	formsLoaderId = createLoaderId();
	// initLoader reuses an existing loader with this id, or creates one through onCreateLoader,
	// and delivers results to onLoadFinished.
	getSupportLoaderManager().initLoader(this.formsLoaderId, null, this);

	((BancappApplication) getApplication()).logFirebaseScreen(this, "ApplyOnTheGo");
	}

	/**
	 * Returns an inflated tile for the grid view
	 * @param ctx
	 * @param root
	 * @return
	 */
	private View newTile(Context ctx, ViewGroup root) {
		return inflater.inflate(R.layout.main_tile_apply_on_the_go, root, false);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
	    if (id == this.formsLoaderId) {
	    	// Cursor for the root query
	    	final String[] PROJECTION = new String[] { 
					"_id", 
					"apiFormId", 
					"label", 
					"formUrl",
					"imageUrl"};
			
			return new CursorLoader(this, FormFeedProvider.CONTENT_URI, PROJECTION, null, null, null);
	    }
		// Any other id gets no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    	SectionMainGridLayout grid = (SectionMainGridLayout) this.findViewById(R.id.grid);
	    	
	    	if (grid != null && loader != null && loader.getId() == this.formsLoaderId) {
	    		// add all of the children from the database to the grid
	    		grid.removeAllViews();
	    		
	    		// With a null or empty cursor, the grid stays cleared and keeps its previous row
	    		// and column counts.
	    		if (cursor != null && cursor.moveToFirst()) {
	    			
	    			int count = cursor.getCount();
					int rows = count / COLUMNS;
					int partialRow = count % COLUMNS;


					grid.mNumColumns = COLUMNS;
					// Rounds up: 7 forms give 2 full rows plus a partial one, so 3 rows.
					if (partialRow == 0) {
						grid.mNumRows = rows;
					} else {
						grid.mNumRows = rows + 1;
					}

				    do {
						View tile = newTile(this, grid);
						((TextView) tile.findViewById(R.id.tile_text)).setText(cursor.getString(2));
				    
						tile.setOnClickListener(this);
						String imageUrl = cursor.getString(4);
						
						// Cursor indexes 1 to 4 follow the PROJECTION order, so the tags hold
						// apiFormId, label, formUrl and imageUrl; onClick reads tag_1 and tag_2.
						tile.setTag(R.id.tag_0, cursor.getString(1));
						tile.setTag(R.id.tag_1, cursor.getString(2));
						tile.setTag(R.id.tag_2, cursor.getString(3));
						tile.setTag(R.id.tag_3, imageUrl);
						
						ImageView icon = (ImageView) tile.findViewById(R.id.tile_icon);
						
						// set the image for a tile.  If no imageUrl then bank default
						if (StringUtils.isEmpty(imageUrl)) {
							icon.setImageDrawable(getResources().getDrawable(R.drawable.tile_ic_apply_on_the_go));
						} else {
							// Picasso loads the remote icon asynchronously and shows the default
							// tile icon until it arrives.
							Picasso.with(this)
								.load(imageUrl)
                                .placeholder(R.drawable.tile_ic_apply_on_the_go)
								.into(icon);
						}
						
						
				    	grid.addView(tile);
				    } while (cursor.moveToNext());
	    		}
	    		
	    		grid.invalidate();
	    	}
	}
		
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	    	
	}

	@Override
	public void onClick(View v) {
		// Both values come from tags set on the tile in onLoadFinished.
		String title = (String) v.getTag(R.id.tag_1);
		String url = (String) v.getTag(R.id.tag_2);
	
		((BancappApplication) getApplication()).logFirebaseScreen(this, "ApplyOnTheGo -> Content");
		
		// If no activity matches the intent, the exception is caught and only its stack trace is
		// printed.
		try {
			Intent intent = new Intent(this, BancappWebViewActivity.class);
			intent.putExtra("TITLE", title);
			intent.putExtra("URL", url);
			intent.putExtra("sectionColor", sectionColor );
			intent.putExtra("sectionColor_toolbar", sectionToolbarColor );
			
			startActivity(intent);
		} catch (ActivityNotFoundException ae) {
		    ae.printStackTrace();
		}
	}
	
}
