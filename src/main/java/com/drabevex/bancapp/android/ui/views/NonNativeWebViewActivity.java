/*
 * Shows one web-view service full screen. It reads a title and an id from the launching intent,
 * fetches that service's descriptor through a background loader, and loads the returned URL into a
 * WebView with JavaScript on and caching off. The id reaches the loader through the static
 * myWebViewId, which onCreate sets before onUserInit starts loader 0. A progress dialog covers the
 * fetch and the page load, and a WebView error hides the page and puts the error description in a
 * text view. The activity finishes on pause once the user is no longer authorised.
 */
package com.drabevex.bancapp.android.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.NonNativeWebView;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;

/**
 * Holder for non native web views.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NonNativeWebViewActivity extends AuthCheckerActivity implements LoaderManager.LoaderCallbacks<NonNativeWebView>{
	public static final String INTENT_EXTRA_TITLE="TITLE";
	public static final String INTENT_EXTRA_ID="ID";
	/**
	 * Default id used when the intent carries no INTENT_EXTRA_ID.
	 */
	public static final int NO_ID=0;
	
	/**
	 * Static so that the static loader class can read it in loadInBackground; each onCreate
	 * overwrites it with the id from the latest intent.
	 */
	public static int myWebViewId;
	
	@BindView(R.id.webview)
	WebView myWebView;
	
	@BindView(R.id.webview_error)
	TextView myUrlErrorMessage;
	
	private ProgressDialog  myProgressDialog;
	
	/**
	 * Keeps the loader's error handler reachable while this activity lives, since the loader
	 * holds it only weakly.
	 */
	private ErrorHandler myLoaderErrorHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setDrawerShown(false);
		setSettingsRequired(false);
		
		setContentView(R.layout.activity_non_native_webview);
		
		Intent intent=getIntent();
		String title=intent.getStringExtra(INTENT_EXTRA_TITLE);
		myWebViewId=intent.getIntExtra(INTENT_EXTRA_ID, NO_ID);
		
		getSupportActionBar().setTitle(title);
		
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				myWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
						myWebView.setVisibility(View.GONE);
						myUrlErrorMessage.setText(description);
					}
					
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Hides the dialog shown in onCreateLoader. onLoadFinished has usually
						// dismissed it already, and in that case the isShowing check in
						// showProgress skips the second dismiss.
						showProgress(false);
					};
				});
				
				myWebView.setWebChromeClient(new WebChromeClient(){
				});
	}
	
	protected void showProgress(boolean show) {
		if (show){
			// Each call with true creates a new dialog and replaces the field, so
			// showProgress(false) can dismiss only the most recent dialog.
			myProgressDialog = ProgressDialog.show(this, "", "Processing your request...", true);
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		}
		else if (!show && myProgressDialog!=null){
			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();
		}
	}


	@Override
	protected void onUserInit() {
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<NonNativeWebView> onCreateLoader(int id, Bundle args) {
		showProgress(true);
		
		ErrorHandler errorHandler=new ErrorHandler("getWebView"){
			@Override
			public void onErrorResponse(VolleyError error) {
				NonNativeWebViewActivity.this.showProgress(false);
				
				super.onErrorResponse(error);
			}

			// Only "4406" is rewritten, to "4406_log"; other codes are returned as given.
			@Override
			public String convertErrorCode(String errorCode) {
				//map this error code to its login variant
				if (errorCode.equals("4406")){
					errorCode=errorCode + "_log";
				}
				
				return errorCode;
			}

			// Dismissing the no-action error dialog also closes this screen, which the tiles
			// screen does not do.
			@Override
			protected void onDoNothingDialogClick() {
				//close the webview
				NonNativeWebViewActivity.this.finish();
			}

			@Override
			public void onTimeOutClick() {
				//close the webview
				NonNativeWebViewActivity.this.finish();				
			}

			@Override
			public void onTryAgainPositiveClick() {
				//reattempt the load
				NonNativeWebViewActivity.this.getLoaderManager().restartLoader(0, null, NonNativeWebViewActivity.this);
			}

			@Override
			public void onTryAgainNegativeClick() {
				//close the webview
				NonNativeWebViewActivity.this.finish();				
			}
			
			@Override
			public Activity getActivity() {
				return NonNativeWebViewActivity.this;
			}
		};
		
		// Held strongly here because the loader keeps only a weak reference; if the handler were
		// collected, the API call would receive null.
		myLoaderErrorHandler=errorHandler;
		return new NonNativeWebViewLoader(errorHandler);
	}

	@Override
	public void onLoadFinished(Loader<NonNativeWebView> loader, NonNativeWebView nonNativeWebView) {
		showProgress(false);
		
		// Reached only with a non-null descriptor, since the loader's deliverResult drops null
		// results.
		myWebView.loadUrl(nonNativeWebView.getMyUrl());
	}

	@Override
	public void onLoaderReset(Loader<NonNativeWebView> loader) {
		
	}
	
	@Override
	protected void onPause() {
		// Once authorisation has lapsed, leaving this screen closes it, so the web page is not
		// shown again on return.
		if (!UserAccountMgr.getInstance().isAuthorised()){
			finish();
		}
		super.onPause();
	}

	private static class NonNativeWebViewLoader extends AsyncTaskLoader<NonNativeWebView>{
		private NonNativeWebView myNonNativeWebView;
		private WeakReference<ErrorHandler> myErrorHandler;
		
		public NonNativeWebViewLoader(ErrorHandler errorHandler) {
			super(errorHandler.getActivity());
			
			myErrorHandler=new WeakReference<>(errorHandler);
		}
		
		public ErrorHandler getErrorHandler() {
			return myErrorHandler.get();
		}
		
		@Override
		public NonNativeWebView loadInBackground() {
			NonNativeWebView webView=APIMgr.getNonNativeWebView(myErrorHandler.get(), NonNativeWebViewActivity.myWebViewId);
			
			return webView;
		}

		@Override 
	    protected void onStartLoading() { 
	        super.onStartLoading(); 
	         
	        if (myNonNativeWebView != null) { 
	            deliverResult(myNonNativeWebView); 
	        } 
	         
	        if (myNonNativeWebView == null) { //No data
	            forceLoad(); 
	        } 
	    } 
	
	    public void deliverResult(NonNativeWebView webView) { 
	    	myNonNativeWebView=webView;
	    
	    	// A null result is stored but not delivered, so a failed fetch leaves onLoadFinished
	    	// uncalled and leaves the outcome to the error handler.
	    	if (myNonNativeWebView != null)
	    		super.deliverResult(myNonNativeWebView);
	    } 
	
	    @Override 
	    protected void onStopLoading() { 
	        super.onStopLoading(); 
	    } 
		
	}
}
