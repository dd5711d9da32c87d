/*
 * Loads the web-view services available to a signed-in user, shows them as a grid of tiles, and
 * opens the chosen one in NonNativeWebViewActivity. Once the user is initialised, onUserInit
 * starts loader 0. onCreateLoader builds an error handler and a NonNativeWebViewsLoader, which
 * calls the API on a background thread. onLoadFinished turns each result into a tile option and
 * puts a new TilesFragment into the main container. The loader keeps the error handler only
 * weakly, so the activity holds it in myLoaderErrorHandler.
 */
package com.drabevex.bancapp.android.ui.views;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.NonNativeWebView;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.DrawerActivity;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as a hub for non-native services hosted in a webview. 
 * Serves as a menu and waypoint for services
 */
public class NonNativeBankingMain extends AuthCheckerActivity implements TilesFragment.OnOptionSelectedListener<NonNativeWebView>,
																				LoaderManager.LoaderCallbacks<List<NonNativeWebView>>{

	/**
	 * Keeps the loader's error handler reachable while this activity lives, since the loader
	 * holds it only weakly.
	 */
	private ErrorHandler myLoaderErrorHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_non_native_banking);
		
		setSelectedMenuItem(DrawerActivity.SelectedDrawerItem.ADDITIONAL_SERVICES);
		
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > banking services");
	}

	@Override
	protected void onResume() {
		setDrawerItemSelected(DrawerActivity.SelectedDrawerItem.ADDITIONAL_SERVICES);
		
		super.onResume();
	}
	
	
	@Override
	protected void onUserInit() {
		// Loader id 0 is also the id the error handler's try-again action restarts; initLoader
		// reuses an existing loader with that id instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void OnOptionSelected(TilesFragment.Option<NonNativeWebView> selected) {
		//retrieve the associated non-native webview
		NonNativeWebView nonNativeWebView=selected.getItem();

		//launch a view to display the webview
		Intent activity=new Intent(this, NonNativeWebViewActivity.class);

		// The label becomes the opened screen's title, and the id is what that screen fetches its
		// URL by.
		activity.putExtra(NonNativeWebViewActivity.INTENT_EXTRA_TITLE, nonNativeWebView.getLabel());
		activity.putExtra(NonNativeWebViewActivity.INTENT_EXTRA_ID, nonNativeWebView.getWebViewId());

		startActivity(activity);
	}
	
	@Override
	public Loader<List<NonNativeWebView>> onCreateLoader(int id, Bundle args) {
		// The loading state is cleared again in onLoadFinished on success, or in the handler's
		// onErrorResponse on failure.
		setLoadingState(true);

		ErrorHandler errorHandler=new ErrorHandler("getWebViews"){
			@Override
			public void onErrorResponse(VolleyError error) {
				NonNativeBankingMain.this.setLoadingState(false);
				
				super.onErrorResponse(error);
			}

			// Only code "4406" is changed, gaining a "_log" suffix, so "4406" becomes "4406_log";
			// every other code passes through unchanged.
			@Override
			public String convertErrorCode(String errorCode) {
				//map this error code to its login variant
				if (errorCode.equals("4406")){
					errorCode=errorCode + "_log";
				}
				
				return errorCode;
			}

			@Override
			public void onTimeOutClick() {
				//close the activity
				NonNativeBankingMain.this.finish();
			}

			@Override
			public void onTryAgainPositiveClick() {
				//reattempt the load
				NonNativeBankingMain.this.getLoaderManager().restartLoader(0, null, NonNativeBankingMain.this);
			}

			@Override
			public void onTryAgainNegativeClick() {
				//close the activity
				NonNativeBankingMain.this.finish();
			}
			
			@Override
			public Activity getActivity() {
				return NonNativeBankingMain.this;
			}
		};
		
		// Without this strong reference the handler could be garbage-collected while the
		// background load runs, and the loader would then pass null to the API call.
		myLoaderErrorHandler=errorHandler;
		return new NonNativeWebViewsLoader(errorHandler);
	}

	@Override
	public void onLoadFinished(Loader<List<NonNativeWebView>> loader, List<NonNativeWebView> webViews) {
		setLoadingState(false);
		
		// A null list, which the loader delivers unchanged, only clears the loading state and adds
		// no tiles.
		if (webViews == null){
			return;
		}
		
		TilesFragment.Options<NonNativeWebView> options=new TilesFragment.Options<>();
		
		for(NonNativeWebView webView : webViews){
			//add tile option for each webview
			String webViewKey = webView.getWebViewKey();
			// The icon is the drawable named after the lower-cased web view key; getIdentifier
			// returns 0 when none exists, and the next line then uses a default icon.
			int icon = getResources().getIdentifier(webViewKey.toLowerCase(), "drawable", getPackageName());
			icon = (icon == 0) ? R.drawable.ic_tile_direction : icon;
			options.addOption(webView.getWebViewId(), webView.getLabel(), 
					icon, 
					webView, R.drawable.non_native_tiles_selector, R.color.non_native_tile_text,
					R.color.non_native_tile_icon_tint);
		}
		
		//create tile fragment using options we created from webview descriptors
		TilesFragment tilesFragment=TilesFragment.newInstance(options);
		
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.nonNativeBanking_main, tilesFragment)
				.commit();
	}

	@Override
	public void onLoaderReset(Loader<List<NonNativeWebView>> loader) {
		
	}

	/**
	 * Caches the last delivered list so that a later start of loading redelivers it instead of
	 * calling the API again.
	 */
	private static class NonNativeWebViewsLoader extends AsyncTaskLoader<List<NonNativeWebView>>{
		private List<NonNativeWebView> myNonNativeWebViews;
		private WeakReference<ErrorHandler> myErrorHandler;
		
		public NonNativeWebViewsLoader(ErrorHandler errorHandler){
			super(errorHandler.getActivity());
			
			myErrorHandler=new WeakReference<>(errorHandler);
		}
		
		public ErrorHandler getErrorHandler() {
			return myErrorHandler.get();
		}
		
		@Override
		public List<NonNativeWebView> loadInBackground() { 
			List<NonNativeWebView> items=APIMgr.getNonNativeWebViews(myErrorHandler.get());
			
			return items;
		}

		@Override 
	    protected void onStartLoading() { 
	        super.onStartLoading(); 
	         
	        if (myNonNativeWebViews != null) { 
	            deliverResult(myNonNativeWebViews); 
	        } 
	         
	        // Only an empty cache triggers a background load; a null result is cached as null too,
	        // so the next start loads again.
	        if (myNonNativeWebViews == null) { //No data
	            forceLoad(); 
	        } 
	    } 


	    public void deliverResult(List<NonNativeWebView> webViews) { 
	    	myNonNativeWebViews=webViews;
	         
	        super.deliverResult(myNonNativeWebViews); 
	    } 

	    @Override 
	    protected void onStopLoading() { 
	        super.onStopLoading(); 
	    } 
		
	}

}
