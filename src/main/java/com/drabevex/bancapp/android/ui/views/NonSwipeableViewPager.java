/*
 * A ViewPager whose swiping can be switched off at run time. When it is off, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and leaves them to other
 * views. While it is on, each move event also refreshes the user's session.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.drabevex.bancapp.android.accounts.UserAccountMgr;

public class NonSwipeableViewPager extends ViewPager {

	/**
	 * Starts true, so the pager swipes normally until setSwipeEnabled(false) is called.
	 */
	private boolean myIsSwipeEnabled=true;
	
	public NonSwipeableViewPager(Context context) {
		super(context);
	}
	
	public NonSwipeableViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//block intercept touch event when swipes blocked
		if (!myIsSwipeEnabled){
			return false;
		}
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (myIsSwipeEnabled){
        	//refresh the session while the user swipes
        	if (ev.getAction() == MotionEvent.ACTION_MOVE){
				UserAccountMgr.getInstance().updateSessionWithBat(getContext(),null,null);
			}
			return super.onTouchEvent(ev);
		}
        return false;
    }
    
    /**
     * Permits and blocks the viewpager from being swiped
     */
    public void setSwipeEnabled(boolean enabled){
    	myIsSwipeEnabled=enabled;
    }
}
