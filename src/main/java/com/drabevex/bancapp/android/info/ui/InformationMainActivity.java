/*
 * Builds a grid of information tiles for one page list from the info content provider, and opens a
 * tile's details, web link or call-to-action screen when it is tapped. onCreate stores the page
 * list from the intent and starts one loader. onLoadFinished counts the matching tiles, sizes the
 * grid, and adds a view per matching row through InfoCursorAdapter, which also handles tile taps
 * against the same cursor. When exactly one tile matches the page list, it is opened at once, as
 * if tapped.
 */
package com.drabevex.bancapp.android.info.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.AppTourActivity;
import com.drabevex.bancapp.android.core.ui.BancAppTourActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.providers.InfoFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

import java.io.IOException;

public class InformationMainActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Serves as the loader id, and onCreateLoader checks for it.
	 */
	private static final int TYPES = R.layout.activity_information_main;
	private static final int COLUMNS = 3; // number of columns on the grid
	private LayoutInflater inflater;
	private InfoCursorAdapter adapter;
	/**
	 * Row of the last tile whose label starts with pList, found while counting; read only when
	 * exactly one such tile exists.
	 */
	private int soleTilePosition;

	/**
	 * Are we in superinfo menu, seminar menu, or other menu
	 */
	private static String pList = "pageList0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_main);
		setRimColor(ContextCompat.getColor(this, R.color.section_information_toolbar));

		Intent intent = getIntent();
		// pList is static, so without a pagelist extra it keeps the value left by the previous
		// instance; newView and the tile filters read it.
		if( intent.getStringExtra("pagelist") != null ){
			pList = intent.getStringExtra("pagelist");
		}
		
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Info");
		
		inflater = getLayoutInflater();
		adapter = new InfoCursorAdapter(this, null, 0);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(intent.getStringExtra("informationextratitle"));
		getSupportLoaderManager().initLoader(TYPES, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (id == TYPES) {
			// Column order sets the indices used below: 1 label, 2 text, 3 url, 4 imageUrl, 6
			// contentId, 8 isTour.
			String[] projection = new String[] { "_id", "label", "text", "url", "imageUrl", "ordering", "contentId", "apiContentId", "isTour" };
			String selection = null;
			// All rows are loaded in ordering order; filtering by page list happens in
			// onLoadFinished.
			String sortOrder = "ordering ASC";
			loader = new CursorLoader(this, InfoFeedProvider.INFO_CONTENT_URI, projection, selection, null, sortOrder);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		SectionMainGridLayout grid = (SectionMainGridLayout) findViewById(R.id.grid);
		// The adapter keeps this cursor so onClick can later move it to a tapped tile's position.
		adapter.swapCursor(cursor);
		if (grid != null) {
			grid.removeAllViews();
			int superTileCount = 0;
			int seminarTileCount = 0;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Log.d("plist", "cursor.getString(1):" + cursor.getString(1));
					// Page membership is a label prefix: with pList pageList1, a label such as
					// pageList1Loans counts as a tile of that page.
					if( cursor.getString(1).startsWith(pList) ){
						superTileCount++;
						soleTilePosition = cursor.getPosition();
					}
						
					// Tour tiles are counted here for every page list, not only pageList0.
					if (cursor.getString(1).startsWith(pList) || cursor.getString(1).equals("App Tour") || cursor.getString(1).equals("Banking Tour") ){
						seminarTileCount++;
					}
				} while (cursor.moveToNext());

				cursor.moveToFirst();

				// Opening the sole tile moves the cursor to its row, and the grid loop below then
				// starts from that row rather than the first.
				if( superTileCount == 1 && cursor != null && cursor.moveToPosition(soleTilePosition) ) {
					String tileUrl = cursor.getString(3);

					// Only one tile on this page: open it as if it was
					// clicked on directly
					if (cursor.getString(2) != null && cursor.getString(2).length() > 0) {
						Intent intent = new Intent(this, InformationDetailsActivity.class);
						intent.putExtra("id", cursor.getLong(6));
						// substring(9) drops the nine-character page list prefix, so
						// pageList1Loans becomes the title Loans.
						intent.putExtra("label", cursor.getString(1).substring(9, cursor.getString(1).length() ));
						intent.putExtra("pagelist", pList);
						startActivity(intent);
						// finish removes this one-tile list from the back stack; the
						// call-to-action branch below does not call finish.
						finish();
					} else if (tileUrl != null && tileUrl.length() > 0) {
						if (tileUrl.startsWith("http")) {
							// Launch the external URL
							// Log some events to firebase for analytics

							Bundle bundle = new Bundle();
							bundle.putString("category", "visits");
							bundle.putString("action", "externalContent");
							bundle.putString("label", tileUrl);

							BancappApplication bancappApp = BancappApplication.getInstance();
							bancappApp.logFirebaseEvent(bundle);

							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tileUrl));
								startActivity(intent);
								finish();
							} catch (ActivityNotFoundException e) {
								// Cannot handle action.
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						} else {
							// Assume we should launch a CallToActionActivity
							// View
							try {
								Intent intent = new Intent(this, CallToActionActivity.class);
								intent.putExtra("url", tileUrl);
								intent.putExtra("sectionColor", R.color.section_information);
								intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(this, R.color.section_information_toolbar));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// Cannot handle action.
								e.printStackTrace();
							}
						}
					} else {
						Toast.makeText(InformationMainActivity.this, "No information found to display", Toast.LENGTH_LONG).show();
					}
				}

				try {
					// Each html asset folder named apptour or bankapptour adds one to the tile
					// count, whatever the page list.
					String[] driveableClusters = getAssets().list("html");
					for (String cluster : driveableClusters) {
						if (cluster.equalsIgnoreCase("apptour") || cluster.equalsIgnoreCase("bankapptour")) {
							seminarTileCount++;
						}
					}
				} catch (IOException ioException) {
					Log.e(InformationMainActivity.class.getSimpleName(), "Failed to check if this build should show the app tour and bank tour icons. [" + ioException +"]");
				}
				
				// Example: 7 tiles over 3 columns give 2 full rows with 1 tile left over, so the
				// grid gets 3 rows; 6 tiles give exactly 2.
				int fullRows = seminarTileCount / COLUMNS;
				int partialRows = seminarTileCount % COLUMNS;
				grid.mNumColumns = COLUMNS;
				if (partialRows == 0) {
					grid.mNumRows = fullRows;
				} else {
					grid.mNumRows = 1 + fullRows;
				}

				do {
					// Tour rows are added to the grid only on pageList0, though they were counted
					// for every page list.
					if ( cursor.getString(1).startsWith(pList) || (pList.equals("pageList0") &&( cursor.getString(1).equals("App Tour") || cursor.getString(1).equals("Banking Tour") ))) {
						View view = adapter.newView(this, cursor, grid);
						adapter.bindView(view, this, cursor);
						grid.addView(view);
					}
				} while (cursor.moveToNext());
				
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	private class InfoCursorAdapter extends CursorAdapter implements View.OnClickListener {

		public InfoCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			final String label = cursor.getString(1);

			// Tour rows are matched by exact label and get a fixed tour icon; their listener opens
			// AppTourActivity for App Tour and BancAppTourActivity otherwise.
			if (label.equals("App Tour") || label.equals("Banking Tour")) {
				// Hard code App Tour Icon and set the click listener to launch
				// an AppTourActivity
				ImageView tileImage = (ImageView) view.findViewById(R.id.tile_icon);
				TextView tileText = (TextView) view.findViewById(R.id.tile_text);

				tileImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tint_color_information_main));				
				tileImage.setImageResource(R.drawable.tile_ic_tour);
				tileText.setText(cursor.getString(1));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (label.equals("App Tour")) {
							Intent intent = new Intent(InformationMainActivity.this, AppTourActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(InformationMainActivity.this, BancAppTourActivity.class);
							startActivity(intent);
						}
					}
				});

			} else {
				// Otherwise we attempt to get the image from the server and set
				// its title based on what is returned from the server
				((TextView) view.findViewById(R.id.tile_text)).setText(cursor.getString(1).substring(9, cursor.getString(1).length() ));
				view.setOnClickListener(this);
				view.setTag(R.id.tag_0, cursor.getPosition());
				ImageView imageView = (ImageView) view.findViewById(R.id.tile_icon);
				String areaPage = cursor.getString(4);
				cursor.getInt(8);
				cursor.getString(1);
				imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tint_color_information_main));
				// Picasso loads the imageUrl column into the icon and shows the information
				// placeholder until the image arrives.
				Picasso.with(context).load(areaPage).placeholder(R.drawable.tile_ic_info).into(imageView);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The tile layout depends on the current page list; pageList4 and any unknown value
			// both use the information tile.
			if( pList.equals("pageList4") ){
				return inflater.inflate(R.layout.main_tile_information, parent, false);
			} else if( pList.equals("pageList3") ){
				return inflater.inflate(R.layout.main_tile_investment, parent, false);
			} else if( pList.equals("pageList2") ){
				return inflater.inflate(R.layout.main_tile_seminars, parent, false);
			} else if( pList.equals("pageList1") ){
				return inflater.inflate(R.layout.main_tile_superinfo, parent, false);
			} else {
				return inflater.inflate(R.layout.main_tile_information, parent, false);
			}
			
		}

		@Override
		public void onClick(View v) {
			// The tag set in bindView gives the cursor row; with no tag, no cursor, or a row the
			// cursor cannot reach, the tap does nothing.
			Integer position = (Integer) v.getTag(R.id.tag_0);
			Cursor cursor = getCursor();
			if (position != null && cursor != null && cursor.moveToPosition(position)) {
				String url = cursor.getString(3);

				// Same routing as the single-tile case: text opens the details screen, an http url
				// opens the browser after an analytics event, any other url opens
				// CallToActionActivity, and no text or url shows a toast; this activity stays
				// open.
				if (cursor.getString(2) != null && cursor.getString(2).length() > 0) {
					Intent intent = new Intent(InformationMainActivity.this, InformationDetailsActivity.class);
					intent.putExtra("id", cursor.getLong(6));
					intent.putExtra("label", cursor.getString(1).substring(9, cursor.getString(1).length() ));
					intent.putExtra("pagelist", pList);
					startActivity(intent);
				} else if (url != null && url.length() > 0) {
					if (url.startsWith("http")) {
						// Log some events to firebase for analytics

						Bundle bundle = new Bundle();
						bundle.putString("category", "visits");
						bundle.putString("action", "externalContent");
						bundle.putString("label", url);

						BancappApplication bancappApp = BancappApplication.getInstance();
						bancappApp.logFirebaseEvent(bundle);

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Cannot handle action.
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Intent intent = new Intent(InformationMainActivity.this, CallToActionActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("sectionColor", R.color.section_information);
							intent.putExtra("sectionColor_toolbar", ContextCompat.getColor(getApplicationContext(), R.color.section_information_toolbar));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Cannot handle action.
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(InformationMainActivity.this, "No information found to display", Toast.LENGTH_LONG).show();
				}
			}
		}

	}
}
