package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {


	public LoopViewPager(Context context) {
		super(context);
	}
	
	public LoopViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * The call to setCurrentItem goes through the override below.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter.getCount() > 0){
			//start at the first item of the middle set, so paging backwards works at once
			this.setCurrentItem(adapter.getCount() / 2);
		}
	}
	
	/**
	 * Item is taken modulo the adapter count, e.g. count 5000 and item 5003 give 3. Calls made
	 * while the count is 0 are ignored.
	 */
	@Override
	public void setCurrentItem(int item) {
		if (this.getAdapter().getCount() > 0){
			//converts the given item into a virtual position based on size of underlying adapter and sets it
			super.setCurrentItem(item % this.getAdapter().getCount());
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (this.getAdapter().getCount() > 0){
			//converts the given item into a virtual position based on size of underlying adapter and sets it
			super.setCurrentItem(item % this.getAdapter().getCount(), smoothScroll);
		}
	}
}
