package com.drabevex.bancapp.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.ui.IfLoadingProgress;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.ui.views.EasyStyleToolbar;
import com.drabevex.bancapp.android.utils.BancappColorUtils;

/***
 * Generic BancAppActivty class that uses a base layout to set another layout inside
 * useful for images and other static elements
 *
 */
public class BancAppActivty extends AppCompatActivity implements IfLoadingProgress, IfLoaderIdFactory{
	@BindView(R.id.top_rim) View myTopRim;
	@BindView(R.id.bottom_rim) View myBottomRim;
	@BindView(R.id.bancapp_flContent) ViewGroup myContent;
	@BindView(R.id.bancapp_flProgress) ViewGroup myProgressBar;
	View myCustomContent;
	Toolbar toolbar;
	// is in a loading state
	private boolean myIsLoading;
	// ID of the next loader to be returned by the factory method!
	private int factoryLoaderId = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Font scale is pinned to 1.0 before any layout is inflated, so views created afterwards
		// pick it up.
		Utils.forceFontScale(this, getResources().getConfiguration(), 1.0f);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResId) {
		// Inflated with no parent so the view can be wrapped in the base layout. Layout attributes
		// on the layout's root element are therefore ignored.
		setContentView(View.inflate(this, layoutResId, null));
	}

	@Override
	public void setContentView(View view) {
		// The view is wrapped before it reaches the framework, and binding runs afterwards because
		// the bindings search the window's decor view.
		super.setContentView(getContentView(view));
		ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(getContentView(view), params);
		ButterKnife.bind(this);
	}

	/**
	 * Skips the base layout. Binding still requires top_rim, bottom_rim, bancapp_flContent and
	 * bancapp_flProgress, so the given view must contain all four ids or bind throws.
	 */
	public void setContentNoGarrnish(View view){
		super.setContentView(view);
		ButterKnife.bind(this);
	}

	/**
	 * Inflates the base layout, adds the actual content to its content container and sets up the toolbar.
	 *
	 * @param content The content View of the activity
	 */
	protected View getContentView(View content) {
		// Kept so setLoadingState can swap it with the progress container.
		myCustomContent = content;
		View result = View.inflate(this, R.layout.activity_bancapp, null);
		// add the content
		ViewGroup contentContainer = (ViewGroup) result.findViewById(R.id.bancapp_flContent);
		contentContainer.addView(content);
		//add the toolbar
		toolbar = (Toolbar) result.findViewById(R.id.bancapp_toolbar);
		// When the logo is hidden, the layout's toolbar must be an EasyStyleToolbar or the cast
		// throws.
		if (getResources().getBoolean(R.bool.show_logo_on_toolbar))
			toolbar.setLogo(R.drawable.ic_launcher_custom);
		else
			((EasyStyleToolbar) toolbar).setVisibilityLogo(false);
		// After this, getSupportActionBar() returns this toolbar. Subclasses rely on that right
		// after setContentView.
		setSupportActionBar(toolbar);
		// set loading
		setLoadingState(myIsLoading);

		return result;
	}

	protected void setLoadingState(boolean isLoading) {
		// Visibility changes only once views are bound and the state actually changes. Before
		// binding, the state is only remembered.
		if (myProgressBar != null && myIsLoading != isLoading) {
			myProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			myCustomContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		}

		// remember loading state
		myIsLoading = isLoading;
	}

	/**
	 * Use this method to set the color on all views
	 *
	 * @param color int color
	 */
	public void setRimColor(int color) {
		if (myTopRim != null)
			myTopRim.setBackgroundColor(color);
		if (myBottomRim != null)
			myBottomRim.setBackgroundColor(color);

		setToolbarColor(color);
	}

	/** will only set the toolbar color and leaves the two rim stripes alone */
	public void setToolbarColor(int color){
		if (toolbar != null)
			toolbar.setBackgroundColor(color);

		setStatusbarColor(color);
	}

	/** will use the same color in darker on statusbar */
	private void setStatusbarColor(int color){
		// setStatusBarColor and the system bar flag exist only from API 21. Without the flag the
		// window does not draw the colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// With statusbar_dark_percentage 20, percentDarker is 1 - 20/100 = 0.8.
			float percentDarker = 1.0f - (getResources().getInteger(R.integer.statusbar_dark_percentage) / 100.0f);
			window.setStatusBarColor(BancappColorUtils.darker(color, percentDarker));
		}
	}

	/**
	 * No null check, so call only after setContentView has bound the rims.
	 */
	public void setTopRimVisibility(int visibility) {
		myTopRim.setVisibility(visibility);
	}

	public void setBottomRimVisibility(int visibility) {
		myBottomRim.setVisibility(visibility);
	}

	/**
	 * Drives the window's indeterminate progress feature, not myProgressBar.
	 */
	@Override
	@Deprecated
	public void onLoadingStart() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	@Deprecated
	public void onLoadingDone(boolean success) {
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public int createLoaderId() {
		// Post-increment, so IDs start at 0 and count up per activity instance. A recreated
		// activity starts again at 0.
		return factoryLoaderId++;
	}

	protected String getTag(String resource, int id){
		return DataCacheMgr.getInstance().getTag(this, resource, id);
	}
}
