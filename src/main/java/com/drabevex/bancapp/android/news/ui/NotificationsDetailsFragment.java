/*
 * Shows one notification, identified by the host activity's "id" intent extra, and offers a delete
 * action in the options menu. onAttach requires the host to implement both IfLoaderIdFactory and
 * IfMessageItemDeletedListener. Loading works as in NewsDetailsFragment but reads from the
 * notifications URI. onCreateView also tints the icon with the "sectionColor" extra. Choosing
 * delete only forwards the id to the host, which performs the update.
 */
package com.drabevex.bancapp.android.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.BancappWebViewClient;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappTimeUtils;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;

public class NotificationsDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "NotificationsDetailsFragment";

	private IfLoaderIdFactory loaderIdFactory;
	private int notificationLoaderId = 0;
    private View notificationView;
	private IfMessageItemDeletedListener itemDeletedListener;
	private long notificationItemId = 0;
	private WebView webview;
	/**
	 * Tint for the icon; it falls back to the notifications section color when the intent has no
	 * "sectionColor" extra.
	 */
	private int sectionColor = 0;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Intent intent = getActivity().getIntent();

		// Read from the activity's intent, not fragment arguments; stays 0 when the extra is
		// missing.
		notificationItemId = intent.getLongExtra("id", notificationItemId);
		sectionColor = intent.getIntExtra("sectionColor", ContextCompat.getColor(getActivity(), R.color.section_notifications));

		notificationView = inflater.inflate(
				R.layout.fragment_notification_details, container, false);

		ImageView icon = (ImageView)notificationView.findViewById(R.id.icon);
		// SRC_IN keeps the icon's shape and replaces its colors with the section color.
		icon.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);
		icon.setImageResource(R.drawable.read_message);

		webview = (WebView)notificationView.findViewById(R.id.news_text);
		webview.setBackgroundColor(Color.TRANSPARENT);

		return notificationView;
	}

	@Override
	public void onCreate(Bundle savedInstance){
	  super.onCreate(savedInstance);
	  // Without this, onCreateOptionsMenu is never called and the delete action does not appear.
	  setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onAttach has already run by now, so loaderIdFactory is set.
		notificationLoaderId = loaderIdFactory.createLoaderId();
		getLoaderManager().initLoader(notificationLoaderId, null, this);
	}

	@Override
	public void onAttach(Activity iActivity) {
		super.onAttach(iActivity);

		try {
			loaderIdFactory = (IfLoaderIdFactory) iActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(iActivity.toString()
					+ " must implement IfLoaderIdFactory");
		}

		try {
			// Both casts must succeed; either failure stops the attach with a message naming the
			// missing interface.
			itemDeletedListener = (IfMessageItemDeletedListener) iActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(iActivity.toString()
					+ " must implement IfMessageItemDeletedListener");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  inflater.inflate(R.menu.notification_details_fragment_menu, menu);
	  super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem iItem) {
	  switch (iItem.getItemId()) {
	  case R.id.menu_action_delete:
		  // With NotificationDetailsActivity as host, this soft-deletes the row and finishes the
		  // activity.
		  itemDeletedListener.onMessageItemDeleted(notificationItemId);
		  break;
	  }
	  // Returns the base result even after handling delete; the Fragment default is false, so the
	  // click is not reported as consumed.
	  return super.onOptionsItemSelected(iItem);
	}

    private void populateNews(Cursor iCursor) {
        if (iCursor != null) {
            if (iCursor.moveToFirst()) {

                TextView textView = (TextView) notificationView
                        .findViewById(R.id.news_title);
                // Column indices follow this fragment's projection: 1 is title, 2 is modified, 3
                // is text.
                textView.setText(Html.fromHtml(iCursor.getString(1)));

                textView = (TextView) notificationView
                        .findViewById(R.id.news_date_time);
                textView.setText(BancappTimeUtils.getLocalModifiedDateFromIsoDate(getActivity(), iCursor.getString(2)));

                WebSettings webSettings = webview.getSettings();

                webSettings.setAllowFileAccess(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                webSettings.setPluginState(WebSettings.PluginState.OFF);
                webview.setWebViewClient(new BancappWebViewClient(getActivity()));

                // Wrap the stored notification body in a page that uses the bundled stylesheet
                String mouse = iCursor.getString(3);
                // The relative href resolves against the base URL below; the stored text is
                // inserted as HTML without escaping.
                String htmlBody = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + mouse + "</body></html>";
                webview.loadDataWithBaseURL("file:///android_asset/html/css/", htmlBody, "text/html", "UTF-8", null);
                // setLayerType exists only from API level 11 on, hence the version check.
                if (Build.VERSION.SDK_INT >= 11) {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }


            }
        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int iId, Bundle args) {
		Loader<Cursor> loader = null;
		if (iId == notificationLoaderId) {
			String[] projection = new String[] {
					"_id",
					"title",
					"modified",
					"text" };
			// A long id concatenated as a number, so no quoting is needed; at most one row is
			// expected.
			String selection = "_id="	+ notificationItemId;
			loader = new CursorLoader(getActivity(),
					NewsFeedProvider.NO_CONTENT_URI, projection, selection, null,
					"_id DESC");

		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> iLoader, Cursor iData) {
		if (iLoader != null) {
			if (iLoader.getId() == notificationLoaderId) {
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
