/*
 * Shows one information page in a web view, with a row of call-to-action buttons beneath it. The
 * host activity must supply loader ids and a loading-progress listener, and onAttach checks both.
 * onCreateView reads the page id and url from the activity's intent, and onActivityCreated
 * allocates two loader ids and starts both loaders. The content cursor fills the web view and can
 * redirect to another page id once, while the call-to-action cursor builds the buttons.
 */
package com.drabevex.bancapp.android.info.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.ui.IfLoadingProgress;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.InfoFeedProvider;
import com.drabevex.bancapp.android.ui.CallToActionActivity;
import com.drabevex.bancapp.android.ui.HomeActivity;

public class InformationDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "InformationDetailsFragment";

	private IfLoaderIdFactory loaderIdFactory;
	private IfLoadingProgress loadingProgressListener;

	private int contentLoaderId = 0;
	private int ctaLoaderId = 0;

	private Loader<Cursor> contentLoader = null;
	private Loader<Cursor> ctaLoader = null;

	private LayoutInflater inflater;
	private LinearLayout ctaLayout;
	private WebView webView;
	
	private boolean firstPass = true;
	private long contentId = 0;
	private String url = "";
	private int sectionColor = 0;
	private boolean myIsExternalLink;
	/**
	 * True once a tapped link or button has sent the user to another screen since the last
	 * onResume; isExternalLink returns the same value.
	 */
	public boolean getExternalLink(){ return myIsExternalLink; }

	/**
	 * Routes every link tapped inside the page away from the web view; each branch returns true,
	 * so the web view never loads the link itself.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Set before any branch, so a link whose target activity is missing still counts as
			// having left by a link.
			myIsExternalLink = true;
			// Only a plain http: prefix goes to the system browser; https: and any other scheme
			// except tel: fall to the last branch and open in CallToActionActivity.
			if (url.startsWith("http:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("tel:")) {
				try {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			} else {
				try {
					// Stores a color resource id, passed on as sectionColor, while the toolbar
					// color is passed as a resolved color value.
					sectionColor = R.color.section_information;
					Intent intent = new Intent(getActivity(), CallToActionActivity.class);
					intent.putExtra("sectionColor", sectionColor);
					intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_information_toolbar));					
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		public void onPageFinished( WebView view, String url ){
			// Reports success whenever any page finishes, whether it came from the content cursor
			// or from the url extra.
			loadingProgressListener.onLoadingDone(true);
		}
	};
	
	public boolean isExternalLink(){
		return myIsExternalLink;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information_details, container, false);
		this.inflater = inflater;
		
		Intent intent = getActivity().getIntent();
		// Keeps 0 when the intent has no id extra; this id selects both the content row and its
		// call-to-action rows.
		contentId = intent.getLongExtra("id", contentId);
		url = intent.getStringExtra("url");

		// Log some events to firebase for analytics
		BancappApplication bancappApp = (BancappApplication) getActivity().getApplication();
		String label = intent.getStringExtra("label");

		Bundle bundle = new Bundle();
		bundle.putString("category", "visits");
		bundle.putString("action", "InternalContent");
		bundle.putString("label", label);

		bancappApp.logFirebaseEvent(bundle);

		ctaLayout = (LinearLayout) view.findViewById(R.id.cta_layout);

		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient( webViewClient );
		
		return view;
	}

	@Override
	public void onResume() {
		// Cleared on each return to the screen, so the flag only reflects links followed since the
		// last resume.
		myIsExternalLink = false;
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Ids must be taken here, after onAttach stored the factory and before loadContent,
		// because onCreateLoader and onLoadFinished tell the two loaders apart by these fields.
		contentLoaderId = loaderIdFactory.createLoaderId();
		ctaLoaderId = loaderIdFactory.createLoaderId();
		loadContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts fail at attach time with a message naming the missing interface.
		try {
			loaderIdFactory = (IfLoaderIdFactory) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfLoaderIdFactory");
		}
		try {
			loadingProgressListener = (IfLoadingProgress) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfLoadingProgress");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Respond to the action bar's Up/Home button.
			try {				
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				// CLEAR_TOP returns to an existing HomeActivity in the task and finishes the
				// activities above it, instead of stacking a new one.
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		default: {
			result = super.onOptionsItemSelected(item);
		}
		}
		return result;
	}

	private void loadContent() {
		loadingProgressListener.onLoadingStart();
		// The first call creates the loaders; later calls, such as after a redirect to another
		// page id, restart them so onCreateLoader rebuilds the queries with the new contentId.
		if (contentLoader == null) {
			contentLoader = getLoaderManager().initLoader(contentLoaderId, null, this);
		} else {
			contentLoader = getLoaderManager().restartLoader(contentLoaderId, null, this);
		}
		if (ctaLoader == null) {
			ctaLoader = getLoaderManager().initLoader(ctaLoaderId, null, this);
		} else {
			ctaLoader = getLoaderManager().restartLoader(ctaLoaderId, null, this);
		}
	}

	private void populateContent(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {

			if (cursor.moveToFirst()) {
				// Column 2 is text and column 3 is url, as ordered in the content projection; text
				// wins when both are present.
				if (cursor.getString(2) != null && cursor.getString(2).length() > 0) {
					// The base URL makes the relative stylesheet link resolve to
					// html/css/defaultWebview.css in the app assets.
					String html = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + cursor.getString(2) + "</body></html>";
					webView.loadDataWithBaseURL("file:///android_asset/html/css/", html, "text/html", "UTF-8", null);
				} else if (cursor.getString(3) != null && cursor.getString(3).length() > 0) {
					webView.loadUrl(cursor.getString(3));
				} else {
					webView.loadData("<html>Sorry, no content could be found ("+ contentId +")</html>","text/html",null);
				}
			}

		}
		
		// The url extra is acted on only in the first delivery; once a redirect clears firstPass,
		// later deliveries just report onLoadingDone(false).
		if( firstPass && url != null && url.length() > 0){
			
			String [] splitUrl = url.split( ":" );
			// Example: localAction:showInfopage:42 splits into three parts, so contentId becomes
			// 42 and both loaders restart for page 42; any other part count or prefix falls
			// through to the http check.
			if( splitUrl != null && splitUrl.length == 3 && "localAction".equals( splitUrl[0] ) && "showInfopage".equals( splitUrl[1] ) ){
				
				try {
					// A non-numeric third part throws before firstPass changes, and the web view
					// then shows an error page.
					contentId = Long.valueOf(splitUrl[2]); 
					firstPass = false;
					loadContent();
				} catch (NumberFormatException e) {
					webView.loadData("<html>Not a valid content identifier ("+ contentId +")</html>","text/html",null);
				}
				
			} else if( url.toLowerCase().startsWith("http") ){
				webView.loadUrl( url );
			} else {
				loadingProgressListener.onLoadingDone(false);
			}
		} else {
			loadingProgressListener.onLoadingDone(false);
		}

	}

	private void populateCta(Cursor cursor) {
		// Cleared first so that a restarted loader replaces the buttons instead of adding to them.
		ctaLayout.removeAllViews();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				TextView textView = (TextView) inflater.inflate(R.layout.item_cta, ctaLayout, false);
				// Zero width with weight 1 gives every button an equal share of the row; the
				// margins are in pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				params.setMargins(8, 8, 8, 8);
				// Columns follow the call-to-action projection (1 label, 2 url, 3 contentId); the
				// final copies are captured by the click listener.
				final String ctaLabel = cursor.getString(1);
				final String ctaUrl = cursor.getString(2);
				final long ctaContentId = cursor.getLong(3);
				textView.setText(ctaLabel);
				textView.setLayoutParams(params);
				textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.section_information));
				textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(getActivity(), CallToActionActivity.class);
							intent.putExtra("id", ctaContentId);
							intent.putExtra("label", ctaLabel);
							intent.putExtra("url", ctaUrl);
							intent.putExtra("sectionColor", R.color.section_information);
							intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_information_toolbar));
							myIsExternalLink = true;
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Cannot handle action.
							e.printStackTrace();
						}
					}
				});
				ctaLayout.addView(textView);
			} while (cursor.moveToNext());
		}
		// With no rows the layout's visibility is left as it was.
		if (ctaLayout.getChildCount() > 0) {
			ctaLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
		Loader<Cursor> loader = null;		
		
		if (loaderId == contentLoaderId ) {
			String[] projection = new String[] { "_id", "label", "text", "url", "imageUrl" };
			// Both selections use the numeric contentId: content rows match on contentId, and
			// call-to-action rows match when their item column equals it.
			String selection = "contentId=" + contentId;
			String sortOrder = null;
			loader = new CursorLoader(getActivity(), InfoFeedProvider.INFO_CONTENT_URI, projection, selection, null, sortOrder);
		} else if (loaderId == ctaLoaderId ) {
			String[] projection = new String[] { "_id", "label", "url", "contentId" };
			String selection = "item=" + contentId;
			String sortOrder = null;
			loader = new CursorLoader(getActivity(), InfoFeedProvider.INFO_CTA_URI, projection, selection, null, sortOrder);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader != null) {
			// Results are dispatched by loader id; a cursor from any other loader is ignored.
			if (loader.getId() == contentLoaderId) {
				populateContent(cursor);
			} else if (loader.getId() == ctaLoaderId) {
				populateCta(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

}
