/*
 * Shows one additional info entry, chosen by the "id" argument, on a details page. onAttach takes
 * the host activity as an IfLoaderIdFactory, onCreateView reads the arguments and looks up the
 * views, and onActivityCreated starts the loader. That order means the views exist before
 * populateContent fills them from the first row of the result. Empty fields hide their views, the
 * image is loaded after layout runs, and HTML text goes into a transparent WebView styled from the
 * app's assets. A non-empty call-to-action URL shows a button that opens CallToActionActivity.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.ui.CallToActionActivity;
import com.drabevex.bancapp.android.ui.HomeActivity;

public class AdditionalInfoDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private final BancappApplication bancapp = BancappApplication.getInstance();

	private IfLoaderIdFactory loaderIdFactory;

	private int infoLoaderId = 0;
	private long identifier = 0;
	private int sectionColor = 0;

	/*
	 * UI Elements
	 */
	private TextView titleView;
	private TextView subHeadingView;
	private TextView phoneView;
	private ImageView imageView;
	private WebView webView;
	private TextView ctaView;
	private LinearLayout ctaLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_additional_info_details, container, false);

		Bundle args = getArguments();
		// Arguments are set by the pager adapter that creates this fragment; a missing key keeps
		// the field's current value, 0.
		identifier = args.getLong("id", identifier);
		sectionColor = args.getInt("sectionColor", sectionColor);

		/*
		 *	Set the UI zone properties 
		 */
		ctaLayout = (LinearLayout) rootView.findViewById(R.id.cta_layout);
		ctaView = (TextView) rootView.findViewById(R.id.cta);
		titleView = (TextView) rootView.findViewById(R.id.title);
		subHeadingView = (TextView) rootView.findViewById(R.id.subheading);
		phoneView = (TextView) rootView.findViewById(R.id.phone);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		webView = (WebView) rootView.findViewById(R.id.webview);
		// Fully transparent, so the page background shows behind the HTML.
		webView.setBackgroundColor(0x00000000);
        return rootView;
	}

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	// loaderIdFactory is set in onAttach, which runs before this callback.
    	infoLoaderId = loaderIdFactory.createLoaderId();
    	getLoaderManager().initLoader(infoLoaderId, null, this);
    }

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
        	// A host that does not implement the interface fails at once with a message naming it,
        	// rather than later when the loader id is needed.
        	loaderIdFactory = (IfLoaderIdFactory) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IfLoaderIdFactory");
        }
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The up arrow goes to HomeActivity with CLEAR_TOP, and the event counts as handled even
		// if the start fails.
		if (item.getItemId() == android.R.id.home) {
			try {
				Intent in = new Intent(getActivity(), HomeActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} 			
			return true;
			}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * This is where we set the values of the views using a cursor containing the relevant data.
	 * @param cur The cursor containing the additional info data.
	 */
	private void populateContent(Cursor cur) {
		// Only the first row is used; a null or empty result leaves the views as inflated.
		if ((cur != null) && (cur.getCount() > 0) && (cur.moveToFirst())) {
			/*
			 * Get all the main content from the cursor.
			 */
			final String title = cur.getString(1);
			// Indices 1 to 7 follow the projection order in onCreateLoader, so the two lists must
			// change together.
			final String subHeading = cur.getString(2);
			final String phone = cur.getString(3);
			final String image = cur.getString(4);
			final String text = cur.getString(5);
			final String ctaLabel = cur.getString(6);
			final String ctaUrl = cur.getString(7);

			// Each text field with no value has its view hidden instead of showing an empty line.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
			else {
				titleView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(subHeading)) {
				subHeadingView.setText(subHeading);
			}
			else {
				subHeadingView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(phone)) {
				phoneView.setText(phone);
			}
			else {
				phoneView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(image)) {
				// Only values containing a "/" are loaded; anything else leaves the view as it is.
				String [] slashSeperation = image.split("/");
				if ((slashSeperation != null) && (slashSeperation.length > 1)) {
					// Loading waits for the next layout pass, when the ImageView has its size; the
					// listener removes itself first so the image is requested once.
					ViewTreeObserver vto = imageView.getViewTreeObserver(); 
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
						public void onGlobalLayout() { 
							ViewTreeObserver obs = imageView.getViewTreeObserver(); 
							obs.removeOnGlobalLayoutListener(this);
							Picasso.with(getActivity())
									.load(image)
									.into(imageView);
						} 
					});
				}
			}
			else {
				imageView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(text)) {
				// The body is wrapped in a page that links defaultWebview.css; with the base URL
				// below, that name resolves inside the app's html/css asset folder.
				final String html = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + text + "</body></html>";

				webView.loadDataWithBaseURL("file:///android_asset/html/css/", html, "text/html", "UTF-8", null);
				
			}
			else {
				// A single space is loaded, so the WebView shows an empty page.
				webView.loadData(" ", "text/html", null);
			}

			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

			// The button appears only when there is a URL; the label is shown even if it is empty.
			if (!TextUtils.isEmpty(ctaUrl)) {
				ctaLayout.setVisibility(View.VISIBLE);
				ctaView.setText(ctaLabel);
				ctaView.setBackgroundColor(sectionColor);
				ctaView.setOnClickListener(new View.OnClickListener () {

					@Override
					public void onClick(View view) {
						try {
							// The "sectionColor" extra carries this colour resource id, while
							// "sectionColor_toolbar" carries a resolved colour; the assignment
							// also changes this fragment's stored colour.
							sectionColor = R.color.section_connect_with_us;
							Intent intent = new Intent(getActivity(), CallToActionActivity.class);
							intent.putExtra("sectionColor", sectionColor);
							intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getActivity(), R.color.section_connect_with_us_toolbar));
							intent.putExtra("label", ctaLabel);
							intent.putExtra("url", ctaUrl);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} 
					}
				});
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		if (loaderId == infoLoaderId) {
			// Matches the row whose "identifier" equals the argument id, the same value the
			// activity read from column 3.
			String where = "identifier=" + identifier;
			String [] projection = new String [] {
					"_id",
					"title",
					"subHeading",
					"phone",
					"image",
					"text",
					"ctaLabel",
					"ctaUrl"
			};

			return new CursorLoader(getActivity(), LocaitorFeedProvider.ADD_CONTENT_URI, projection, where, null, null);
		}
		else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cursor is passed on even if null, since populateContent checks for that.
		if ((loader != null) && (loader.getId() == infoLoaderId)) {
			populateContent(cursor);
		}
	}

	/**
	 * Nothing is released here: the cursor is only read in populateContent and no reference to it
	 * is kept.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
