package com.drabevex.bancapp.android.ui.views;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter that wraps around another PagerAdapter to handle paging forwards and backwards 
 * infinitely
 */
public class LoopPagerAdapter extends PagerAdapter {
	private static final String TAG="LoopPagerAdapter";
	private PagerAdapter adapter;
	/**
	 * A real count of 5 gives 5000 virtual positions, and position 1234 maps to 1234 % 5 = 4.
	 */
	public static final int NUM_OF_SETS=1000;

	public LoopPagerAdapter(PagerAdapter adapter) {
		this.adapter=adapter;
	}

	/**
	 * The number of items in the virtual paging set 
	 */
	@Override
	public int getCount() {
		int realCount=getRealCount();
		// An empty inner adapter reports 0, so the pager creates no pages at all.
		return realCount == 0 ? 0 : realCount * NUM_OF_SETS;
	}
	
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		//"convert" virtual to real position and instantiate the view
		int realPosition=position % getRealCount();

		debug("instantiateItem: real position: " + position);
		debug("instantiateItem: virtual position: " + realPosition);

		return adapter.instantiateItem(container, realPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int size=getRealCount();
		
		//if the count is 0 then the adapter is empty and should not/cannot destroy item
		if (size != 0) {
			int realPosition=position % getRealCount();

			debug("destroyItem: real position: " + position);
			debug("destroyItem: virtual position: " + realPosition);

			adapter.destroyItem(container, realPosition, object);
		}
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Delegated because the objects here come from the inner adapter's instantiateItem.
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	private void debug(String message){
	}
}
