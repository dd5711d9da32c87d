/*
 * Shows a grid of tiles for the rates and fees section, built from two content-provider queries
 * that are loaded one after the other. The product-type loader runs first. When it finishes, the
 * fee-tile loader starts, and the two results are merged into one cursor that fills the grid. Each
 * tile records in its view tags which source it came from and the values a click needs. A type
 * tile opens the details screen only after a short delay following each resume, and only once per
 * resume. A fee tile opens its link either in an external viewer or in the in-app call-to-action
 * screen.
 */
package com.drabevex.bancapp.android.product.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

public class RatesFeesMainActivity extends BancAppActivty 
implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    
    private final BancappApplication bancapp = BancappApplication.getInstance();
    private Tracker mGaTracker;
    /**
     * Becomes true 450 ms after each onResume. Until then, type tiles ignore clicks.
     */
    private boolean timerOn = false;
    private Handler mHandler = new Handler();
    private LayoutInflater inflater;
    /**
     * Holds the type result until the fees arrive. Its row count is what populateGrid uses to tell
     * type rows from fee rows in the merged cursor.
     */
    private Cursor typesCursor = null;
    private Cursor feesCursor = null;
    private MergeCursor mergedCursor = null;
    private int sectionColor;
    /**
     * Set false when a type tile launches the details screen, so further taps do nothing until
     * onResume sets it true again.
     */
    private Boolean tileClick;
    
    /**
     * These serve both as loader ids and as the tag_0 value that marks which kind of tile a view
     * is.
     */
    private static final int TYPES = 1;
    private static final int FEES = 2;
    
    private static final int COLUMNS = 3;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tileClick = true;

        BancappApplication application = (BancappApplication) getApplication();
        sectionColor = R.color.section_rates;
        setContentView(R.layout.activity_rates_fees_main);
        setRimColor(ContextCompat.getColor(this, R.color.section_rates_toolbar));
        
        inflater = getLayoutInflater();
        
        application.logFirebaseScreen(this, "RatesAndFees");
            
        //Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                
        // Only the type loader starts here. onLoadFinished starts the fee loader once types
        // arrive, so typesCursor is set before the merge happens.
        getSupportLoaderManager().initLoader(TYPES, null, this);
    }
    
    @Override
    public void onResume() {
    	//Tiles only start activities once the delay below has passed

        super.onResume();

        tileClick = true;
		// The flag is reset on every resume, so each return to this screen reopens the 450 ms
		// window in which type tiles cannot be clicked.
		timerOn = false;
		if (!timerOn){
			mHandler.postDelayed(new Runnable() {
	    		@Override
	    	 	public void run() {
	    			timerOn = true;
	    		}
			}, 450);
		}
    }
   
    private void populateGrid(Cursor cursor){
    	//This clears the grid and fills it with the appropriate tiles
    	SectionMainGridLayout grid = (SectionMainGridLayout) findViewById(R.id.grid);
    	// If the layout has no grid, nothing is drawn.
    	if (grid == null) { return; }
    	grid.removeAllViews();
    	
    	if(cursor != null && cursor.moveToFirst()){
    		int count = cursor.getCount();
    		
    		// The row count is rounded up. For example, 7 tiles give 7/3 = 2 with remainder 1, so
    		// there are 3 rows.
    		int rows = count/COLUMNS;
    		int remainder = count % COLUMNS;
    		grid.mNumColumns = COLUMNS;
    		if(remainder == 0){
    			grid.mNumRows = rows;
    		} else {
    			grid.mNumRows = rows + 1;
    		}
    		
    		do {
    			// The tile is inflated without being attached. grid.addView at the end of the loop
    			// adds it.
    			View tile = newTile(this, grid);

	    		TextView textView = (TextView)tile.findViewById(R.id.tile_text);
	    		// Column 1 is "label" in both projections, so the same index works for both kinds
	    		// of tile.
	    		textView.setText(cursor.getString(1));
	    		
	    		tile.setOnClickListener(this);
	    		
	    		// MergeCursor positions run on from one cursor into the next. With 4 types and 3
	    		// fees, positions 0 to 3 are type rows and 4 to 6 are fee rows.
	    		if (typesCursor != null && cursor.getPosition() < typesCursor.getCount()){
		    		tile.setTag(R.id.tag_0, TYPES);
	    			tile.setTag(R.id.tag_1, cursor.getString(1));
	    			// The tags map to type columns as follows: tag_2 is id, tag_3 is safeName,
	    			// tag_4 is name, tag_5 is applyUrl and tag_6 is simulatorSafeName. onClick
	    			// reads them back under the same keys.
	    			tile.setTag(R.id.tag_2, cursor.getString(3));
	    			tile.setTag(R.id.tag_3, cursor.getString(4));
	    			tile.setTag(R.id.tag_4, cursor.getString(5));
	    			tile.setTag(R.id.tag_5, cursor.getString(6));
	    			tile.setTag(R.id.tag_6, cursor.getString(7));

					// getIdentifier returns 0 when no drawable has the safeName. The placeholder
					// then falls back to tile_ic_rates.
					int drawableId = getResources().getIdentifier(cursor.getString(4), "drawable", getPackageName());
	    			
		    		ImageView icon = (ImageView)tile.findViewById(R.id.tile_icon);
	
		    		String imageUrl = cursor.getString(2);
		    		
		    		if (StringUtils.isEmpty(imageUrl)){
		    			//if there is no image url, then use default drawable resource
		    			icon.setImageDrawable(getResources().getDrawable(R.drawable.tile_ic_rates));
		    		} else {
		    			//if there is an image url, then use Picasso and default drawable until image is downloaded
		    			Picasso.with(this).load(imageUrl)
		    			.placeholder((drawableId == 0) ? R.drawable.tile_ic_rates : drawableId).into(icon);
		    		}
	    			
				} else {
		    		// A fee row has only four columns, so a fee tile keeps just its label and
		    		// column 3, its "url".
		    		tile.setTag(R.id.tag_0, FEES);
					tile.setTag(R.id.tag_1, cursor.getString(1));
					tile.setTag(R.id.tag_2, cursor.getString(3));

		    		ImageView icon = (ImageView)tile.findViewById(R.id.tile_icon);
	
		    		String imageUrl = cursor.getString(2);
		    		
		    		if (StringUtils.isEmpty(imageUrl)){
		    			//if there is no image url, then use default drawable resource
		    			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_rates_fees));
		    		} else {
		    			//if there is an image url, then use Picasso and default drawable resource until
		    			//image is downloaded	    			
		    			
		    			Picasso.with(this).load(imageUrl).placeholder(R.drawable.ic_tile_rates_fees).into(icon);
		    		}
				}
	    		
	    		grid.addView(tile);
	    		
	    	} while (cursor.moveToNext());
    	}
    	grid.invalidate();
    }
    private View newTile(Context context, ViewGroup parent) {
    	final LayoutInflater li = inflater;
		return li.inflate(R.layout.main_tile_rates_fees, parent, false);
    }
    
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	if (id == TYPES){
    		// populateGrid and onClick read these columns by index, so their order must stay in
    		// step with those index reads.
    		String[] PROJECTION = {"_id",
    				"label",
    				"imageUrl",
    				"id",
    				"safeName",
    				"name",
    				"applyUrl",
					"simulatorSafeName"};

        	String ORDER = "ordering ASC";
        	
        	return new CursorLoader(this, ProductFeedProvider.PRODUCT_TYPE_FEE_V_CONTENT_URI,
        			PROJECTION, null, null, ORDER);
        } else if (id == FEES){
        	String[] proj={
        			"_id",
                	"label", 
                	"imageUrl",
                	"url"
                	};
        	
        	return new CursorLoader(this, ProductFeedProvider.PRODUCT_FEETILE_CONTENT_URI,
        			proj, null, null, null);
        } else {
        	return null;
        }
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	if(loader != null){
    		if (loader.getId() == TYPES){
    			typesCursor = cursor;
    			
            	// The fee query starts only after the type query has finished.
            	getSupportLoaderManager().initLoader(FEES, null, this);
            	
    		} else if (loader.getId() == FEES){
    			feesCursor = cursor;
    			
    			// Types go first, so their rows come before the fee rows, as the position check in
    			// populateGrid expects.
    			mergedCursor = new MergeCursor(new Cursor[] {typesCursor, feesCursor});
    			
    			populateGrid(mergedCursor);
    		}
    	}
    }
    
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
        
	@Override
	public void onClick(View view){
		// tag_0 holds an Integer set in populateGrid. Every tile gets one, either TYPES or FEES.
		if((Integer)view.getTag(R.id.tag_0) == TYPES){
			String imageString = (String) view.getTag(R.id.tag_4);

			if (tileClick){
				Intent intent = new Intent(this, RatesFeesDetailsActivity.class);
				intent.putExtra("label", (String) view.getTag(R.id.tag_1));
				intent.putExtra("typeId", (String) view.getTag(R.id.tag_2));
				intent.putExtra("safeName", (String) view.getTag(R.id.tag_3));
				intent.putExtra("url", (String) view.getTag(R.id.tag_5));
				intent.putExtra("simulatorSafeName", (String) view.getTag(R.id.tag_6));
				// A tap during the 450 ms window is dropped without a launch. After a launch,
				// tileClick is false, which blocks a second details screen from a double tap.
				if (timerOn){
					tileClick = false;
					startActivity(intent);
				}
			}
		} else if((Integer)view.getTag(R.id.tag_0) == FEES){
	        BancappApplication.getInstance().logFirebaseScreen(this, "content");
	        
			String url = (String) view.getTag(R.id.tag_2);	
			if (url != null){
				// URLs that start with "http", https included, go to whatever app handles
				// ACTION_VIEW. Any other value is passed to CallToActionActivity, along with the
				// section colours.
				if (url.startsWith("http")){
					try {
						Intent tileIntent = new Intent(Intent.ACTION_VIEW);
						tileIntent.setData(Uri.parse(url));
						startActivity(tileIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Intent tileIntent = new Intent(this, CallToActionActivity.class);
						tileIntent.putExtra("sectionColor", sectionColor);
						tileIntent.putExtra("sectionColor_toolbar", ContextCompat.getColor(this, R.color.section_rates_toolbar));
						tileIntent.putExtra("url", url);
						tileIntent.putExtra("label", (String) view.getTag(R.id.tag_1));
						startActivity(tileIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
        	}
		}
	}	
}
