/*
 * Shows the products of one product type in a swipeable pager. The type comes from the launching
 * intent. One loader queries the products filtered by that type id into a cursor adapter. Each
 * cursor swap makes the pager rebuild all its pages. When there are several products, page 0 is a
 * list, and each later page is the details of one product. When there is exactly one product, the
 * pager holds only that product's details. The pager and the cursor adapter are kept in static
 * fields so the static list fragment can use them. The back button walks back to page 0 before it
 * leaves the screen.
 */
package com.drabevex.bancapp.android.product.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class WhatWeOfferDetailsActivity extends BancAppActivty
implements LoaderManager.LoaderCallbacks<Cursor>, IfLoaderIdFactory {
    private static final String TAG = "WhatWeOfferDetailsActivity";
    
    private final BancappApplication bancapp = BancappApplication.getInstance();
    private LayoutInflater inflater;
    /**
     * Loader ids are handed out from this counter, starting at 0.
     */
    private int factoryLoaderId = 0;
    private int productLoaderId = 0;
    /**
     * These are static so the static WhatWeOfferListFragment can reach them. They refer to the
     * most recently created activity until it is destroyed.
     */
    private static ViewPager productPager;
    static boolean active = false;
    /**
     * The list fragment binds this same adapter. Its cursor also decides the pager's page count
     * and which product each page shows.
     */
    private static ProductCursorAdapter productCursorAdapter;
    private ProductPagerAdapter productPagerAdapter;
    private String safeName = "";
    private String typeId = "";
    private String imageUrl = "";
    private String applyUrl = "";
    private String label = "";
    String simulatorSafeName = "";
	private Tracker v3Tracker = null;
    /**
     * Stays false until the first loader result arrives. Until then the back button is ignored.
     */
    private boolean finishedLoading = false;
    int drawableId = 0;
    int sectionColor = -1;
                
	public static Handler h;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        
        setContentView(R.layout.activity_what_we_offer_details);
        
        sectionColor = ContextCompat.getColor(this, R.color.section_products);
        setRimColor(ContextCompat.getColor(this, R.color.section_products_toolbar));
        
        inflater = getLayoutInflater();
        
        Intent intent = getIntent();
        safeName = intent.getStringExtra("safeName");
        imageUrl = intent.getStringExtra("imageUrl");
        drawableId = getResources().getIdentifier(safeName, "drawable", getPackageName());
        typeId = intent.getStringExtra("typeId");
        applyUrl = intent.getStringExtra("url");
        label = intent.getStringExtra("label");
        
        BancappApplication application = (BancappApplication) getApplication();

        simulatorSafeName = intent.getStringExtra("simulatorSafeName");

        Bundle bundle = new Bundle();
        bundle.putString("category", "visits");
		bundle.putString("action", "InternalContent");
		bundle.putString("label", label);
		application.logFirebaseEvent(bundle);
        
        // The pager adapter is created before the cursor adapter, because
        // ProductCursorAdapter.swapCursor calls notifyDataSetChanged on it. getCount returns 0
        // while productCursorAdapter is still null.
        productPagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
        
        productPager = (ViewPager) findViewById(R.id.pager);
        productPager.setAdapter(productPagerAdapter);        
        
        productCursorAdapter = new ProductCursorAdapter(this, null, 0);
        		
        getSupportActionBar().setTitle(label);

        // This is the first id taken from the counter, so it is 0.
        productLoaderId = createLoaderId();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                
    	// The cursor is swapped to null once at the start. Through
    	// ProductCursorAdapter.swapCursor, this also tells the pager that its data changed.
    	productCursorAdapter.swapCursor(null);
    	getSupportLoaderManager().initLoader(productLoaderId, null, this);
    }
         
    @Override
    public Loader<Cursor> onCreateLoader(int key, Bundle bundle) {
    	if (key == productLoaderId){
    		// sqlEscapeString quotes the value and doubles any embedded quote. For example, a'b
    		// becomes 'a''b'.
    		String selection = "type="+DatabaseUtils.sqlEscapeString(typeId);
    		// getItem reads these columns by index: 2 is the product id and 3 is the product apply
    		// URL. bindView reads column 1 as the name.
    		String[] PROJECTION =   {"_id",
				"name",
				"id",
				"productApplyUrl"
	    	};
	    	String ORDER = "_id ASC";
	
	    	return new CursorLoader(this, ProductFeedProvider.PRODUCT_CONTENT_URI,
	    			PROJECTION, selection, null, ORDER);
    	} else {
    		return null;
    	}
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	// This is set even when the cursor is null, so back navigation is enabled once any result
    	// comes in.
    	finishedLoading = true;

    	if(loader != null && cursor != null){
    		// An empty result is swapped in as well, which leaves the pager with no pages.
    		if (loader.getId() == productLoaderId){
    			productCursorAdapter.swapCursor(cursor);
    		}
    	}

    }
    
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	if(loader != null && productCursorAdapter != null){
			if (loader.getId() == productLoaderId){
	            productCursorAdapter.swapCursor(null);
			}
    	}
    }
        
    @Override
    public int createLoaderId() {
		return factoryLoaderId++;
	}

	@Override
    protected void onResume() {
        super.onResume();
        active = true;

    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only if they still point at this instance's pager. That way, a
        // newer instance's references survive the older one's destroy.
        if (productPager != null && productPager.getAdapter() == productPagerAdapter) {
            productPager = null;
            productCursorAdapter = null;
        }
    }
	
	@Override
    public void onBackPressed() {

        // Before the first load, back does nothing. On a later page it jumps to page 0 rather than
        // leaving. Only on page 0 does it leave the screen.
        if(finishedLoading) {
            if (productPager.getCurrentItem() == 0) {
                super.onBackPressed();
                finishedLoading = false;
            } else {
                productPager.setCurrentItem(0);
            }
        }
    }

    
    private class ProductCursorAdapter extends CursorAdapter {       
        public ProductCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor){
            // Every cursor change is passed on to the pager. With getItemPosition returning
            // POSITION_NONE, this makes every page be rebuilt from the new cursor.
            Cursor old = super.swapCursor(newCursor);
            productPagerAdapter.notifyDataSetChanged();
        	return old;
        }
        
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if(view != null && cursor != null){
				ImageView icon = (ImageView)view.findViewById(R.id.icon);

                // This local colour shadows the sectionColor field. Icons here take the
                // what-we-offer colour, not the products colour.
                int sectionColor = ContextCompat.getColor(WhatWeOfferDetailsActivity.this, R.color.section_what_we_offer);
                icon.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);

				TextView productName = (TextView)view.findViewById(R.id.product_name);
				productName.setText(cursor.getString(1));
				
				// Every row loads the same imageUrl, the one taken from the intent, not a value
				// from the row.
				Picasso.with(context).load(imageUrl)
					.placeholder(R.drawable.tile_ic_what_we_offer).into(icon);
	    	}
		}
		 
	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) { 
	    	final LayoutInflater inflater = WhatWeOfferDetailsActivity.this.inflater;
	
			View view;
			
			view = inflater.inflate(R.layout.list_item_what_we_offer_icon, parent, false);

			return view;
	    }
	    
	    public String getName(int position) {
	        Cursor cursor = getCursor();
	        // Returns the name in column 1 at that row, or "" when there is no cursor or the
	        // position is out of range.
	        if (cursor != null && cursor.moveToPosition(position)) {
	            return cursor.getString(1);
	        }
	        return "";
	    }
	}

    
    public static class WhatWeOfferListFragment extends Fragment {
    	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    		View rootView = inflater.inflate(
                    R.layout.fragment_what_we_offer_list, container, false);	
    		
    		ListView listView = (ListView) rootView.findViewById(R.id.product_list);
    		listView.setAdapter(productCursorAdapter);       
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    				// Page 0 is this list, so list row p is shown on pager page p + 1.
    				productPager.setCurrentItem(position+1);
    			}
    		});
    			        
            return rootView;
        }    	        
    }
    
    public class ProductPagerAdapter extends FragmentStatePagerAdapter {
    	public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    	
        @Override
        public Fragment getItem(int position) {
        	Cursor cursor = productCursorAdapter.getCursor();
        	
        	if (position == 0){
        		// With exactly one product, page 0 is that product's details. With no rows, null
        		// is returned.
        		if(cursor == null || cursor.getCount() <= 1){
                    if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                        // The product's own apply URL in column 3 is used when it is non-empty.
                        // Otherwise the type-level URL from the intent is used.
                        String url = applyUrl;
                        if (cursor.getString(3) != null) {
                            if (cursor.getString(3).length() > 0) {
                                url = cursor.getString(3);
                            }
                        }
            			Fragment fragment = new WhatWeOfferDetailsFragment();
            	        Bundle args = new Bundle();
            	        args.putString("safeName", safeName);
            	        args.putString("typeId", typeId);
            	        args.putInt("position", position);
            	        args.putString("productId", cursor.getString(2));
            	        args.putString("url", url);
            	        args.putString("label", label);
            	        args.putString("simulatorSafeName", simulatorSafeName);
            	        args.putInt("sectionColor", sectionColor);
            	        fragment.setArguments(args);
            	        return fragment;
                    } else {
                        return null;
                    }
        		}else{        			
        			// With more than one product, page 0 is the list. The args bundle is only
        			// logged as an analytics event and is never set on the fragment.
        			Fragment fragment = new WhatWeOfferListFragment();
        	        Bundle args = new Bundle();
                    BancappApplication bancappApplication = BancappApplication.getInstance();
                    args.putString("category", "product list");
                    args.putString("action", "WhatWeOffer");
                    bancappApplication.logFirebaseEvent(args);

        	        return fragment;
        		}
        	} else if (position > 0 && cursor != null && cursor.getCount() > 1){
        		// The shift by one accounts for the list on page 0. For example, page 3 shows
        		// cursor row 2.
        		cursor.moveToPosition(position-1);
                String url = applyUrl;
                if (cursor.getString(3) != null) {
                    if (cursor.getString(3).length() > 0) {
                        url = cursor.getString(3);
                    }
                }
        		Fragment fragment = new WhatWeOfferDetailsFragment();
    	        Bundle args = new Bundle();
    	        args.putString("safeName", safeName);
    	        args.putString("typeId", typeId);
    	        args.putInt("position", position);
    	        args.putString("productId", cursor.getString(2));
    	        args.putString("url", url);
    	        args.putString("label", label);
    	        args.putString("simulatorSafeName", simulatorSafeName);
    	        args.putInt("sectionColor", sectionColor);
    	        fragment.setArguments(args);

    	        Bundle bundle = new Bundle();
    	        bundle.putString("category", "visits");
    			bundle.putString("action", "WhatWeOffer");
    	        // An empty or null label is logged as "".
    	        if (!TextUtils.isEmpty(label)) {
    	        	bundle.putString("label", label);
    	        } else {
    	        	bundle.putString("label", "");
    	        }
    	        BancappApplication.getInstance().logFirebaseEvent(bundle);

    	        return fragment;
    		}
        	return null;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Every existing page is treated as stale, so each notifyDataSetChanged rebuilds all
            // pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
        	if (productCursorAdapter != null){
            	Cursor productCursor = productCursorAdapter.getCursor();
            	if (productCursor != null){
                	// Several products need one extra page for the list. For example, 3 rows give
                	// 4 pages, while 1 row gives a single details page and 0 rows give none.
                	if (productCursor.getCount() > 1){
                		return productCursor.getCount() +1 ;
                	} else {
                		return productCursor.getCount();
                	}
            	}
        	}
        	return 0;
        }
    } 
}
