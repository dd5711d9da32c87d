/*
 * Shows one news row by _id, which the pager passes in the "id" argument. onAttach requires the
 * host to implement IfLoaderIdFactory. onActivityCreated takes a loader id from the host and
 * starts a loader on this fragment's LoaderManager, and onLoadFinished fills the title, date and a
 * WebView with the row's text. The body is wrapped in a small HTML page that links a stylesheet
 * resolved against the app's asset folder.
 */
package com.drabevex.bancapp.android.news.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewClient;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappTimeUtils;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;

public class NewsDetailsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private IfLoaderIdFactory loaderIdFactory;
    private int newsLoaderId = 0;
    /**
     * Appended to the sort order as "_id ASC LIMIT 20". Because the selection matches one _id,
     * only the first row is ever shown.
     */
    private static final int ARTICLE_LIMIT = 20;
    private View newsView;
    private int newsItemId = 0;
    private WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.fragment_news_details, container, false);
        // Requires arguments to be set, as NewsPagerAdapter does; the default of 0 applies only
        // when the "id" key is missing.
        newsItemId = getArguments().getInt("id", newsItemId);
        webview = (WebView)newsView.findViewById(R.id.news_text);
        webview.setBackgroundColor(Color.TRANSPARENT);

        return newsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onAttach has already run by now, so loaderIdFactory is set.
        newsLoaderId = loaderIdFactory.createLoaderId();
        getLoaderManager().initLoader(newsLoaderId, null, this);
    }

    @Override
    public void onAttach(Activity iActivity) {
        super.onAttach(iActivity);

        try {
            // Fails at attach time with a clear message instead of at the first loader request.
            loaderIdFactory = (IfLoaderIdFactory) iActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(iActivity.toString()
                    + " must implement IfLoaderIdFactory");
        }
    }

    private void populateNews(Cursor iCursor) {
        if (iCursor != null) {
            // An empty result leaves the inflated views untouched.
            if (iCursor.moveToFirst()) {

                TextView textView = (TextView) newsView
                        .findViewById(R.id.news_title);
                // Column indices follow this fragment's projection: 1 is title, 2 is modified, 3
                // is text.
                textView.setText(Html.fromHtml(iCursor.getString(1)));

                textView = (TextView) newsView
                        .findViewById(R.id.news_date_time);
                textView.setText(BancappTimeUtils.getLocalModifiedDateFromIsoDate(getActivity(), iCursor.getString(2)));

                WebSettings webSettings = webview.getSettings();

                webSettings.setAllowFileAccess(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                webSettings.setPluginState(WebSettings.PluginState.OFF);
                webview.setWebViewClient(new BancappWebViewClient(getActivity()));
                // Wrap the stored article body in a page that uses the bundled stylesheet
                String mouse = iCursor.getString(3);
                String htmlBody = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + mouse + "</body></html>";
                webview.loadDataWithBaseURL("file:///android_asset/html/css/", htmlBody, "text/html", "UTF-8", null);
                if (Build.VERSION.SDK_INT >= 11) {
                    // setLayerType exists only from API level 11 on, hence the version check.
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }




            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int iId, Bundle args) {
        Loader<Cursor> loader = null;
        if (iId == newsLoaderId) {
            String[] projection = new String[]{
                    "_id",
                    "title",
                    "modified",
                    "text"};
            // The id is an int, so building the clause by concatenation needs no quoting.
            String selection = "_id="
                    + newsItemId;
            loader = new CursorLoader(getActivity(),
                    NewsFeedProvider.NE_CONTENT_URI, projection, selection, null,
                    "_id ASC LIMIT "
                            + ARTICLE_LIMIT);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> iLoader, Cursor iData) {
        if (iLoader != null) {
            if (iLoader.getId() == newsLoaderId) {
                populateNews(iData);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> iLoader) {
        if (iLoader != null) {
            // populateNews keeps no cursor reference, so nothing has to be released on reset.
            iLoader.getId();
        }
    }
}
