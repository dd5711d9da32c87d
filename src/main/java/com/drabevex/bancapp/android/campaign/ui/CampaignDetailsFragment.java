package com.drabevex.bancapp.android.campaign.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.ui.IfLoadingProgress;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.CampaignFeedProvider;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

/** Displays Campaign WebView content from local HTML or remote URL.
 * 
 */
public class CampaignDetailsFragment extends Fragment 
    implements LoaderManager.LoaderCallbacks<Cursor> {

    private IfLoaderIdFactory loaderIdFactory;
    private IfLoadingProgress loadingProgressListener;
    private LayoutInflater inflater;
    private WebView webView;
    private LinearLayout ctaLayout;
    private int contentLoaderId = 0;
    private int ctaLoaderId = 0;
    /**
     * Keeps 1 when the intent has no "id" extra. Both loader selections filter on this value.
     */
    private int item = 1; // the item id of the content to display
    private Tracker mTracker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_campaign_details, container, false);
        this.inflater = inflater;

        Intent intent = getActivity().getIntent();
        this.item = intent.getIntExtra("id", this.item);
        String label = intent.getStringExtra("label");
        BancappApplication mApplication = (BancappApplication) getActivity().getApplication();

        Bundle params = new Bundle();
        params.putString("category", "visits");
        params.putString("action", "InternalContent");
        params.putString("label", label);
        // The label may be null when the intent lacks it; it is logged unchanged.
        mApplication.logFirebaseEvent(params);

        ctaLayout = (LinearLayout) v.findViewById(R.id.cta_layout);

        // Initialize the WebView
        webView = v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // webViewClient is a field initializer, so it is already set here. Every link click in the
        // page goes through its shouldOverrideUrlLoading.
        webView.setWebViewClient(this.webViewClient);

        return v;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);

        // The two ids must differ: onCreateLoader and onLoadFinished tell content and CTA loaders
        // apart only by these ids.
        contentLoaderId = loaderIdFactory.createLoaderId();
        ctaLoaderId = loaderIdFactory.createLoaderId();

        // Start async loading the feed and when done, display it
        loadingProgressListener.onLoadingStart();
        // initLoader reuses a loader that already has this id and redelivers its last result
        // instead of querying again.
        getLoaderManager().initLoader(contentLoaderId, null, this);
        getLoaderManager().initLoader(ctaLoaderId, null, this);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // For using a Loader, the Activity we are attached to must implement
        // the IfLoaderIdFactory interface
        try {
            loaderIdFactory = (IfLoaderIdFactory) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement IfLoaderIdFactory");
        }

        try {
            loadingProgressListener = (IfLoadingProgress) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement IfLoadingProgress");
        }
    }

    /** Populates the WebView with content from the given Cursor.
     *  @param contentCursor Provides Cursor on results set for content item
     */
    private void populateContent(Cursor contentCursor) {

        // Only the first row is used, with column indexes from the content projection: 2 = text, 3
        // = url. A null or empty cursor shows a no-content message.
        if (contentCursor != null && contentCursor.moveToFirst()) {

            // Load html from table field if present
            if (contentCursor.getString(2) != null &&
                    contentCursor.getString(2).length() > 0) {
                // Need to wrap HTML snippet in root element
                String htmlSnippet = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + contentCursor.getString(2) + "</body></html>";
                webView.loadDataWithBaseURL("file:///android_asset/html/css/", htmlSnippet, "text/html", "UTF-8", null);

                // Otherwise load url
            } else if (contentCursor.getString(3) != null &&
                    contentCursor.getString(3).length() > 0) {
                webView.loadUrl(contentCursor.getString(3));

                // If neither present display message
            } else {
                String html = "<html>No content provided.<br/>Sorry, found no content or URL ("+item+").</html>";
                webView.loadData(html, "text/html", null);
            }
        } else {
            String html = "<html>No content provided.<br/>Sorry, found no content or URL ("+item+").</html>";
            webView.loadData(html, "text/html", null);
        }
    }

    /** Populates the CTA layout with buttons from the
     *   given Cursor that was loaded from the database.
     *  @param ctaCursor Provides Cursor on results set for CTA
     */
    private void populateCta(Cursor ctaCursor) {
        Button myButton;
        // Adds one button per CTA row, with column indexes from the CTA projection: 1 = label, 2 =
        // url, 3 = contentId.
        if (ctaCursor != null && ctaCursor.moveToFirst()) {
            do {
                myButton = (Button) inflater .inflate(R.layout.item_cta, ctaLayout, false);
                // Width 0 with weight 1 makes all buttons share the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(1, 8, 1, 8);

                // If there's an error parsing the content ID, we'll just treat it as though it doesn't exist
                long parsedContentId;
                final String label = ctaCursor.getString(1);
                final String url = ctaCursor.getString(2);
                String contentIdString = ctaCursor.getString(3);
                try {
                    if (contentIdString != null && contentIdString.length() > 0) {
                        // A blank or non-numeric id becomes 0, which the click handler treats as
                        // no content id.
                        parsedContentId = Long.valueOf(contentIdString);
                    } else {
                        parsedContentId = 0;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    parsedContentId = 0;
                }
                final long contentId = parsedContentId;

                myButton.setText(label);
                myButton.setLayoutParams(params);
                myButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Check if we have either a contentId or a url
                        if (contentId > 0 || (url != null && url.length() > 0)) {

                            // Only the label "contact us", in any letter case, passes the content
                            // id. Other labels open BancappWebViewActivity with the url alone,
                            // which may be null when only a content id exists.
                            if (label.toLowerCase().equals("contact us")) {

                                Intent intent = new Intent(getActivity(), CallToActionActivity.class);
                                intent.putExtra("label", label);
                                intent.putExtra("id", contentId);
                                intent.putExtra("url", url);
                                // sectionColor is a resource id, while sectionColor_toolbar is an
                                // already resolved color value.
                                intent.putExtra("sectionColor", R.color.section_campaign);
                                intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_campaign_toolbar));
                                startActivity(intent);

                            } else {

                                Intent intent = new Intent(getActivity(), BancappWebViewActivity.class);
                                intent.putExtra("TITLE", label);
                                intent.putExtra("URL", url);
                                intent.putExtra("sectionColor", ContextCompat.getColor(getActivity(), R.color.section_campaign));
                                intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_campaign_toolbar));
                                startActivity(intent);
                            }

                        } else {
                            displayContentNotAvailableToast();
                        }
                    }
                });

                // Add the button to the layout
                ctaLayout.addView(myButton);

            } while (ctaCursor.moveToNext()); // Advance to next row
        }

        // The layout is shown only when it holds at least one button; otherwise it keeps its
        // layout-defined visibility.
        if (ctaLayout.getChildCount() > 0) {
            ctaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  Creates the loader for either the content or the CTAs,
     *  depending on the given loader id.
     * @param id    ID of the loader that has been initialized
     * @param args  Various arguments that might be provided
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader for content
        if (id == contentLoaderId) {
            String[] projection = {
                    "_id",
                    "label",
                    "text",
                    "url",
                    "imageUrl",
            };
            // item is an int, so it is inlined into the selection and no selectionArgs are needed.
            String selection = "item=" + item;

            return new CursorLoader(
                    getActivity(),
                    CampaignFeedProvider.CAMPAIGN_CONTENT_URI,
                    projection,
                    selection,
                    null, // selectionArgs
                    null);

            // Loader for CTAs
        } else if (id == ctaLoaderId) {
            // Define what columns to load and which rows to match
            String[] projection = {
                    "_id",
                    "label",
                    "url",
                    "contentId",
            };
            String selection = "item=" + item;

            // Initialize new cursor loader
            return new CursorLoader(
                    getActivity(),
                    CampaignFeedProvider.CAMPAIGN_CTA_URI,
                    projection,
                    selection,
                    null, // selectionArgs
                    null);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /** @param loader the loader (content or CTA) that finished and for
     *      which onLoadFinished has been called. We use the id of this
     *      loader to call populateContent or populateCta.
     *  @param cursor the cursor as loaded by the loader. Typically
     *      passed on to the populate function.
     */
    @Override
    public void onLoadFinished (Loader<Cursor> loader,
                    Cursor cursor) {
        if (loader != null) {
            if(loader.getId() == contentLoaderId) {
                populateContent(cursor);
                // If CTA loader finished
            } else if (loader.getId() == ctaLoaderId) {
                populateCta(cursor);
            }
        }
    }

    /**
     * Created during field initialization, before onCreateView attaches it.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        private Tracker mTracker = null;

        @Override
        public void onPageFinished(WebView webview, String url) {
            // Fires for every page that finishes loading, so onLoadingDone(true) can be called
            // more than once.
            loadingProgressListener.onLoadingDone(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String externalUrl) {
            // Links starting with "http:" get opened in the standard Browser app.
            // All other links are opened in CallToActionActivity.
            if(externalUrl.startsWith("http:")){
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(externalUrl));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    // When no app can handle the link, it is logged and the tap does nothing.
                    ex.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getActivity(), CallToActionActivity.class);
                intent.putExtra("sectionColor", R.color.section_campaign);
                intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_campaign_toolbar));
                intent.putExtra("url", externalUrl);
                startActivity(intent);
            }
            // Returning true means the WebView itself never navigates away on a link click.
            return true;
        }

    };

    private void displayContentNotAvailableToast() {
    }
}
