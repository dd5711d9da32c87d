/*
 * Shows location rows from a content provider as clustered markers on a Google map and as a list
 * sorted by distance, with a suburb or postcode search that recentres the map. Each camera move
 * calls reloadMarkers, which stores the visible bounds in fields and starts or restarts the marker
 * loader, whose selection is built from those fields. onLoadFinished hands the cursor to
 * displayLocations; it either shows a warning (no rows, or more than 300) or starts a
 * ClusteringTask. That task groups rows into ClusterPoints off the main thread, posts a
 * distance-sorted MatrixCursor to the list adapter, and passes the clusters to drawMarkers, which
 * fills currentClusterPoints keyed by marker id. The info window renderer and the click handlers
 * use that map to find the data behind a tapped marker. The map arrives asynchronously, so
 * map-dependent paths check mMap before using it.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfDrawableLoading;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.locaitor.util.ClusterPoint;
import com.drabevex.bancapp.android.locaitor.util.LocaitorLocation;
import com.drabevex.bancapp.android.locaitor.util.MarkerOptionsChooser;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.providers.LocaitorPostcodeProvider;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity;
import com.drabevex.bancapp.android.ui.dialogs.PermissionRationaleDialog;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;
import com.drabevex.bancapp.android.utils.BancappColorUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

// Activity to display a location maps
public class LocaitorMapActivity extends BancAppAuthenticatorActivity implements IfLoaderIdFactory,
        // interfaces for loader managers
        LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMyLocationButtonClickListener, IfDrawableLoading {

    /**
     * Request code for the fine location request; onRequestPermissionsResult enables the
     * my-location layer only when this code comes back granted.
     */
    private static final int PERMISSION_REQUEST_CODE = 12;
    /**
     * Passed to the Play services error dialog; when that flow returns, onActivityResult sets
     * currentlyInstalling so onResume does not show the dialog again.
     */
    private static final int SERVICES_REQUEST_CODE = 4;
    /**
     * FILTER is an options menu item id and MAP and LIST are tab ids. FILTER and MAP share the
     * value 1 without clashing, because they are only compared in separate switches (menu ids
     * versus tab ids).
     */
    private static final int FILTER = 1;
    private static final int LIST = 2;
    private static final int MAP = 1;
    private static final int FILTER_REQUEST_CODE = 3;
    /**
     * ClusteringTask merges nearby rows only when the camera zoom is at or below this level; above
     * it each row gets its own marker. For example, zoom 15.0 still clusters and zoom 15.5 does
     * not.
     */
    private static final float CLUSTERZOOMLEVEL = 15;
    /**
     * Default for the sectionColor extra; when the extra holds this value, no rim colour is
     * applied.
     */
    private static final int NO_COLOUR_SELECTED = -1;

    private final BancappApplication bancapp = BancappApplication.getInstance();

    /**
     * Backs the list tab; it starts with no cursor and is filled by ClusteringTask with rows
     * sorted by distance.
     */
    private LocationAdapter locationAdapter;
    /**
     * Backs the search suggestions; it is filled from the postcode loader and emptied when a
     * suggestion is tapped or the search view collapses.
     */
    private PostcodeAdapter postcodeAdapter;
    private LayoutInflater inflater;
    /**
     * Applied to each new marker's options in drawMarkers, so icons depend on the ClusterPoint
     * being drawn.
     */
    private MarkerOptionsChooser markerOptionsChooser;
    /**
     * Null until onMapReady fires, and set only there.
     */
    private GoogleMap mMap;
    private ListView locationList;
    private ListView postcodeList;
    private FrameLayout mapFrame;
    private TextView warningView;
    private LinearLayout tabBar;
    private View barList;
    private View barMap;
    private TextView tabMap;
    private TextView tabList;

    // unique ids for loader managers
    private int factoryLoaderId = 0;
    /**
     * These three ids come from createLoaderId in onCreate (1, 2 and 3 in that order), and
     * onCreateLoader, onLoadFinished and onLoaderReset dispatch on them.
     */
    private int filterLoaderId = 0;
    private int markerLoaderId = 0;
    private int postcodeLoaderId = 0;

    /**
     * Null until the first load. After that, reloadMarkers and loadPostcodes restart the loader
     * instead of initialising it, so a new bounds or query takes effect.
     */
    private Loader<Cursor> markerLoader = null;
    private Loader<Cursor> postcodeLoader = null;

    /**
     * Read by onCreateOptionsMenu; search and layer items are only added while this is MAP.
     */
    private int currentTab = MAP;

    private MenuItem mySearchItem;
    private SearchView mySearchView;
    /**
     * Number of selected categories, from the filter loader. When no markers are found, it chooses
     * between the "no filters" warning and the hint message.
     */
    private int filtersSelected = 0;

    /**
     * Search text read by onCreateLoader when the postcode loader is created. An empty value
     * matches every suburb or postcode through the like '%%' pattern.
     */
    private String query = "";
    /**
     * Kept so onActivityResult can dismiss it when the Play services resolution returns.
     */
    private Dialog servicesDialog = null;
    /**
     * Once set, onResume no longer shows the Play services error dialog, even if services are
     * still unavailable.
     */
    private boolean currentlyInstalling = false;
    private boolean backtoHome = false;
    private boolean doInBackground = false;

    /**
     * Initial camera centre, replaced by intent extras and later by my-location updates.
     * ClusteringTask measures each row's distance from these fields, so they are also the origin
     * for sorting the list.
     */
    private double lat = -33.87360;
    private double lon = 151.20689;
    /**
     * Initial camera zoom, from the "zoom" extra when it is present.
     */
    private float zoom_for_branch = 15;
    /**
     * Id of a location whose marker should open its info window on the first draw that contains
     * it; drawMarkers resets it to 0 so later redraws don't reopen it.
     */
    private long identifier = 0;
    /**
     * Visible-region bounds captured by reloadMarkers immediately before the marker loader is
     * created, because onCreateLoader builds its selection from these fields.
     */
    private double north = 0, south = 0, west = 0, east = 0;
    private String temp_label = "";
    private int sectionColor = 0;
    /**
     * Background colour for the tab underline bar that is not active.
     */
    private int translucent = 0;

    // store the current active clusters in the map
    private HashMap<String, ClusterPoint> currentClusterPoints = null;
    /**
     * The only clustering task allowed to run. It is cancelled before a new one starts and in
     * onPause, so stale results don't redraw the map after a newer load.
     */
    private ClusteringTask clusterTask = null;


    /**
     * Builds the views, reads the target position, zoom, id and colour from the intent, requests
     * the map, wires up the tabs, and starts the filter loader. Marker loading itself waits for
     * the first camera change after the map is ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locaitor_map);

        final BancappApplication application = (BancappApplication) getApplication();
        // use to create views manually
        inflater = getLayoutInflater();
        // bean to build custom marker icons
        markerOptionsChooser = new MarkerOptionsChooser(this);

        // initialise loader ids. I use an id factory here to increment ids from zero.
        // this is not necessary if you just want to assign
        // any numeric value to the loader id
        filterLoaderId = createLoaderId();
        // Ids are handed out in call order, so the filter, marker and postcode loaders get 1, 2
        // and 3.
        markerLoaderId = createLoaderId();
        postcodeLoaderId = createLoaderId();

        // Adapters start with a null cursor; until a load finishes, the lists show nothing.
        locationAdapter = new LocationAdapter(this, null, 0);
        locationList = (ListView) this.findViewById(R.id.location_list);
        tabBar = (LinearLayout) this.findViewById(R.id.tab_bar);
        locationList.setAdapter(locationAdapter);

        postcodeAdapter = new PostcodeAdapter(this, null, 0);
        postcodeList = (ListView) this.findViewById(R.id.postcode_list);
        postcodeList.setAdapter(postcodeAdapter);
        // Tapping a suggestion moves the camera to that suburb. The resulting camera change
        // reloads markers for the new area through onCameraChange.
        postcodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Null when the row can't be reached, which skips the camera move below.
                LatLng pos = postcodeAdapter.getLatLng(position);
                application.logFirebaseScreen(LocaitorMapActivity.this, "Locaitor > filter");

                if (mySearchView != null && mMap != null && pos != null) {

                    // Rebuilds the options menu, so onCreateOptionsMenu inflates a fresh search
                    // view and the previous query text is discarded.
                    supportInvalidateOptionsMenu();
                    postcodeAdapter.swapCursor(null);
                    // The animated move triggers onCameraChange, which re-queries markers inside
                    // the new bounds.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
                }
            }
        });
        mapFrame = (FrameLayout) findViewById(R.id.map_frame);
        warningView = (TextView) this.findViewById(R.id.warning);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Missing extras keep the field defaults, so a plain launch opens at the default
        // coordinates and zoom 15.
        lat = intent.getDoubleExtra("lat", lat);
        lon = intent.getDoubleExtra("lon", lon);
        zoom_for_branch = intent.getFloatExtra("zoom", zoom_for_branch);

        if (zoom_for_branch > 15) {
            backtoHome = false;
        } else {
            backtoHome = true;
        }


        // A position of exactly 0,0 from the caller is treated as no position and replaced by the
        // default coordinates.
        if (lat == 0 && lon == 0) {
            lat = -33.87360;
            lon = 151.20689;
        }
        identifier = intent.getLongExtra("id", identifier);

        /*read section color and use it as the rim colour*/
        if (intent.hasExtra("sectionColor")) {
            // The extra carries a colour resource id, not a colour value, so it is resolved
            // through ContextCompat.getColor before setRimColor.
            sectionColor = intent.getIntExtra("sectionColor", NO_COLOUR_SELECTED);

            if (sectionColor != NO_COLOUR_SELECTED) {
                int buildSpotlightColorId = ContextCompat.getColor(this, sectionColor);
                setRimColor(buildSpotlightColorId);
            }
        }

        // A resource flag chooses between deriving the tab bar colour by darkening the section
        // colour and using a fixed tab bar colour.
        if (getResources().getBoolean(R.bool.calculate_locaitor_tabbar_colour)) {
            sectionColor = ContextCompat.getColor(this, R.color.section_locaitor);

            int percent = getResources().getInteger(R.integer.statusbar_dark_percentage);

            // The percentage becomes a factor for BancappColorUtils.darker. For example, 20 gives
            // 1.0 - 0.2 = 0.8.
            float factor =  1.0f - ((float)percent) / 100.0f;
            int statusbarColour = BancappColorUtils.darker(ContextCompat.getColor(this, R.color.section_locaitor), factor);

            tabBar.setBackgroundColor(statusbarColour);
        }
        else {
            tabBar.setBackgroundColor(ContextCompat.getColor(this, R.color.section_locaitor_tabbar));
        }

        temp_label = intent.getStringExtra("label");

        application.logFirebaseScreen(this, "Locaitor > map");


        translucent = getResources().getColor(R.color.translucent);

        // Only requests the map; mMap stays null until onMapReady runs setUpMap.
        setUpMapIfNeeded();

        barMap = this.findViewById(R.id.bar_tab1);
        tabMap = (TextView) this.findViewById(R.id.header_tab1);
        tabMap.setText(getString(R.string.map_tab));

        barList = this.findViewById(R.id.bar_tab2);
        tabList = (TextView) this.findViewById(R.id.header_tab2);
        tabList.setText(R.string.list_tab);

        tabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                application.logFirebaseScreen(LocaitorMapActivity.this, "Locaitor > map");
                setActiveTab(MAP);
            }
        });

        tabList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                application.logFirebaseScreen(LocaitorMapActivity.this, "Locaitor > list");
                setActiveTab(LIST);
            }
        });

        // Highlights the map tab to match the initial currentTab, without the visibility changes
        // and marker reload that setActiveTab performs.
        setBar(MAP);

        // Counts the selected categories once at start; the result lands in filtersSelected
        // through onLoadFinished.
        getSupportLoaderManager().initLoader(this.filterLoaderId, null, this);
    }


    /**
     * Switches between the map with its suggestion list and the location list. Returning to the
     * map reloads markers for the current bounds, and the menu is rebuilt because its items depend
     * on the tab. Without the views, only the tab bar highlight changes.
     */
    protected void setActiveTab(int tab) {

        if (locationList != null && mapFrame != null) {
            currentTab = tab;

            if (currentTab == MAP) {
                locationList.setVisibility(View.GONE);
                postcodeList.setVisibility(View.VISIBLE);
                mapFrame.setVisibility(View.VISIBLE);
                reloadMarkers();

            } else if (currentTab == LIST) {
                mapFrame.setVisibility(View.GONE);
                postcodeList.setVisibility(View.GONE);
                locationList.setVisibility(View.VISIBLE);
                // The marker warning belongs to the map view, so it is hidden on the list tab.
                warningView.setVisibility(View.GONE);
            }

            invalidateOptionsMenu();
        }

        setBar(tab);
    }


    /**
     * Highlights the underline of the chosen tab and makes the other translucent; any other value
     * leaves both unchanged.
     */
    protected void setBar(int tab) {
        switch (tab) {
            case MAP:
                barMap.setBackgroundColor(ContextCompat.getColor(this, R.color.locaitor_tab_color));
                barList.setBackgroundColor(translucent);
                break;
            case LIST:
                barList.setBackgroundColor(ContextCompat.getColor(this, R.color.locaitor_tab_color));
                barMap.setBackgroundColor(translucent);
                break;
        }
    }


    /**
     * Checks Play services on each resume and shows the resolution dialog unless a resolution has
     * already returned, then retries getting the map if it is still missing.
     */
    @Override
    public void onResume() {
        super.onResume();

        int error = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Google Play services was not available for some reason - check if in process of installation response
        if (error != ConnectionResult.SUCCESS && !currentlyInstalling) {
            // Get the error dialog from Google Play services
            servicesDialog = GooglePlayServicesUtil.getErrorDialog(error, this, SERVICES_REQUEST_CODE);
            servicesDialog.show();
        }
        setUpMapIfNeeded();
    }


    @Override
    public void onPause() {

        // Cancelling the task means its onPostExecute won't run, so it can't draw markers or post
        // a list cursor after the activity is paused.
        if (this.clusterTask != null) {
            clusterTask.cancel(true);
            clusterTask = null;
        }

        super.onPause();
    }


    // called from startActivityForResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        doInBackground = false;

        // Handles returns from the Play services resolution and from the filter screen.
        switch (requestCode) {
            case SERVICES_REQUEST_CODE:
                // Stops onResume from showing the services dialog again after the user has been
                // through it.
                currentlyInstalling = true;
                if (servicesDialog != null) {
                    servicesDialog.dismiss();
                }
                break;

            // Category selections may have changed in the filter screen; reloadMarkers re-runs the
            // marker query, which only returns rows in selected categories.
            case FILTER_REQUEST_CODE:

                // update the map
                reloadMarkers();
                break;
        }
    }


    /**
     * The search action and the Layers item are only added on the map tab. The method returns true
     * either way, so on the list tab a menu is still created but contains none of these items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add menu items based on tab selected
        if (currentTab == MAP) {
            int searchIconId;
            int textId;

            super.onCreateOptionsMenu(menu);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.map_search, menu);

            // Its id FILTER is matched in onOptionsItemSelected to open the filter screen.
            MenuItem filterItem = menu.add(0, FILTER, 0, "Layers");
            filterItem.setIcon(R.drawable.ic_action_layers);
            filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            mySearchItem = menu.findItem(R.id.map_search);
            mySearchView = (SearchView) MenuItemCompat.getActionView(mySearchItem);

            if (mySearchView != null) {

                // Looks up the platform ids of the search view's button and text field by name at
                // runtime, then swaps the search button's icon for the app's own.
                searchIconId = getResources().getIdentifier("android:id/search_button", null, null);
                ImageView closeIcon = (ImageView) mySearchView.findViewById(searchIconId);
                closeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_search));

                textId = getResources().getIdentifier("android:id/search_src_text", null, null);

                View textView = (View) mySearchView.findViewById(textId);


                // Uses reflection to reach the text field's getTextSize and setHint. If any step
                // fails, the error is logged and the default hint stays.
                try {
                    // set hint text
                    // allows the text size to be changed - e.g. for phones etc
                    Class autoCompleteClass = Class.forName("android.widget.SearchView$SearchAutoComplete");
                    // The hint starts with three spaces. The span below covers the character at
                    // index 1 only, so the icon replaces the middle space and keeps one space on
                    // each side.
                    SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
                    stopHint.append(getString(R.string.search_locaitor_hint));

                    // Add the icon as an spannable
                    Drawable searchIcon = getResources().getDrawable(R.drawable.ic_action_search);

                    Method textSizeMethod = autoCompleteClass.getMethod("getTextSize");
                    Float rawTextSize = (Float) textSizeMethod.invoke(textView);
                    // The icon is drawn 25% larger than the text. For example, a 40px text size
                    // gives a 50px by 50px icon.
                    int textSize = (int) (rawTextSize * 1.25);
                    searchIcon.setBounds(0, 0, textSize, textSize);
                    stopHint.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Method setHintMethod = autoCompleteClass.getMethod("setHint", CharSequence.class);
                    setHintMethod.invoke(textView, stopHint);


                } catch (ClassNotFoundException e) {
                    Log.e(FeatureBaseTile.class.getSimpleName(), "The class 'SearchView$SearchAutoComplete' does not exist. Please check the correct fully qulified class path is used\n" + e);
                } catch (NoSuchMethodException e) {
                    Log.e(FeatureBaseTile.class.getSimpleName(), "The class 'SearchView$SearchAutoComplete' must have a default constructor to be used as a customiser\n" + e);
                } catch (IllegalAccessException e) {
                    Log.e(FeatureBaseTile.class.getSimpleName(), "Illegal acces to textSizeMethod: " + e);
                } catch (InvocationTargetException e) {
                    Log.e(FeatureBaseTile.class.getSimpleName(), "TargetException on setHintMethod: " + e);
                }


                // Submitting, or typing a non-empty query, stores the text and reloads the
                // postcode suggestions. Clearing the text to empty returns false and starts no
                // reload.
                mySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String text) {

                        query = text;
                        loadPostcodes();

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {

                        boolean valid = true;

                        if (query.isEmpty()) {
                            valid = false;
                        } else {
                            LocaitorMapActivity.this.query = query;
                            loadPostcodes();
                        }
                        return valid;
                    }
                });

                // Expanding the search clears the query, so the postcode loader matches every row.
                // Collapsing removes the suggestions.
                MenuItemCompat.setOnActionExpandListener(mySearchItem, new MenuItemCompat.OnActionExpandListener() {

                    public boolean onMenuItemActionExpand(MenuItem item) {

                        query = "";
                        loadPostcodes();
                        return true;
                    }


                    public boolean onMenuItemActionCollapse(MenuItem item) {

                        postcodeAdapter.swapCursor(null);
                        return true;
                    }
                });
            }
        }
        return true;
    }


    /**
     * Layers opens FilterDialogActivity for a result; when it returns, onActivityResult reloads
     * the markers. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case FILTER:
                try {
                    doInBackground = true;
                    startActivityForResult(new Intent(this, FilterDialogActivity.class), FILTER_REQUEST_CODE);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // requests the map if it has not been obtained yet and calls setUpMap once it is ready
    private void setUpMapIfNeeded() {

        // The callback both sets mMap and configures it, so setUpMap never runs with a null map.
        if (mMap == null) {
            // obtain the map asynchronously from the MapFragment
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setUpMap();
                }
            });
        }
    }


    // prepares view for map
    private void setUpMap() {


        // Gets to GoogleMap from the MapView and does initialization stuff
        UiSettings uiSettings = mMap.getUiSettings();
        // Turns every gesture off and then re-enables only scroll and zoom, so rotate and tilt
        // stay disabled.
        uiSettings.setAllGesturesEnabled(false);

        // allow the user to move around and zoom
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);

        // check the location permission, asking for it if needed
        checkPermissionToReadPhoneState();

        // set call back functions for this class that implement certain map functionalities

        // Handles camera change events
        mMap.setOnCameraChangeListener(this);
        // Use a custom info window adapter to handle multiple lines of text in the info window contents
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // Handles map clicks
        mMap.setOnMapClickListener(this);
        // Handles marker and info window clicking
        mMap.setOnMarkerClickListener(this);
        // This activity handles camera changes (to reload markers), marker taps and info window
        // taps. Map taps do nothing.
        mMap.setOnInfoWindowClickListener(this);

        // Location updates move the distance origin used by ClusteringTask. The my-location button
        // first prompts for location providers.
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnMyLocationButtonClickListener(this);


        // set teh default camera center and zoom
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom_for_branch));
    }


    /**
     * Creates the postcode loader on first use and restarts it afterwards, because onCreateLoader
     * reads the current query only when the loader is created.
     */
    private void loadPostcodes() {

        // load the postcodes matching the current query
        // NB use a loader so that the provider can be contacted asynchronously to avoid performance problems
        if (postcodeLoader == null) {
            postcodeLoader = getSupportLoaderManager().initLoader(this.postcodeLoaderId, null, this);
        } else {
            postcodeLoader = getSupportLoaderManager().restartLoader(this.postcodeLoaderId, null, this);
        }

    }

    /**
     * Enables the my-location layer right away if fine location is already granted. Otherwise it
     * asks for the permission, showing the rationale dialog first when the platform says to; the
     * grant then arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionToReadPhoneState() {

        // check whether the fine location permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // explain to the user why the permission is needed before asking for it
                new PermissionRationaleDialog(this, R.drawable.icon_info, getString(R.string.rational_dialog_title),
                        getString(R.string.rational_user_location), new PermissionRationaleDialog.DialogEventListeners() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {

                        // requestPermissions is only available on API 23 and up. On lower versions
                        // the dialog's positive button does nothing more.
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                        }
                    }


                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {

                        // Declining only logs; the my-location layer stays off and distances are
                        // measured from the stored coordinates.
                        Log.w(LocaitorMapActivity.class.getSimpleName(), "User denied the permission : " + Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }).show();
            } else {
                // ask for the permission directly
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                }
            }
        } else {
            // if permission has already been granted in previous setup or by checking in the main settings app
            enableMapCurrentLocation();
        }
    }


    /**
     * Only the first grant result is checked, as a single permission is requested. Denials log
     * each requested permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // only the first result is checked, as a single permission is requested
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    enableMapCurrentLocation();
                    break;
            }
        } else {
            for (int i = 0; i < permissions.length; i++){
                Log.w(LocaitorMapActivity.class.getSimpleName(), "User denied the permission : " + permissions[i]);
            }
        }
    }


    // initialise location in maps
    private void enableMapCurrentLocation() {

        // Checks the permission again, as setMyLocationEnabled requires it. Any exception, for
        // example from a missing provider, is logged and the camera stays where it is.
        if (ActivityCompat.checkSelfPermission(LocaitorMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // turn on location tracking
            try {
                mMap.setMyLocationEnabled(true);

                // get the last known location and move the map to that location
                final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // Only enabled providers are considered, so this can be null when location is
                // switched off.
                final String bestProvider = locationManager.getBestProvider(new Criteria(), true);

                // the last known location may be null
                Location currentLocation = locationManager.getLastKnownLocation(bestProvider);

                if (currentLocation != null) {
                    double lat_ = currentLocation.getLatitude();
                    double lngitute = currentLocation.getLongitude();
                    LatLng latlng = new LatLng(lat_, lngitute);
                    // This camera move triggers onCameraChange, which loads markers around the
                    // user's last known position.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                }
            } catch (Exception e) {
                Log.e(LocaitorMapActivity.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }


    /**
     * Copies the visible region into north, south, east and west, then starts or restarts the
     * marker loader, whose selection reads those fields. Nothing happens until the map and its
     * projection exist.
     */
    private void reloadMarkers() {

        if (mMap != null) {

            // get the current map bounds (stored as a projection here)
            Projection projection = mMap.getProjection();
            if (projection != null) {

                // convert to lat/lng coordinates
                LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
                LatLng northeast = bounds.northeast;
                LatLng southwest = bounds.southwest;

                north = northeast.latitude;
                south = southwest.latitude;
                east = northeast.longitude;
                west = southwest.longitude;

                // load the locations to display in a cluster
                // NB use a loader so that the provider can be contacted asynchronously to avoid performance problems
                if (markerLoader == null) {
                    // The first call creates the loader. Later calls restart it so the query runs
                    // again with the new bounds.
                    markerLoader = getSupportLoaderManager().initLoader(this.markerLoaderId, null, this);
                } else {
                    markerLoader = getSupportLoaderManager().restartLoader(this.markerLoaderId, null, this);
                }
            }
        }
    }

    // draws clusters of markers onto the map to indicate location datapoints - clusters single datapoints and uses a summary icon for clusters of 2 or more datapoints
    private void drawMarkers(ArrayList<ClusterPoint> allClusters) {


        // erase all the current markers
        mMap.clear();

        long tic = System.currentTimeMillis();

        // A fresh map from marker id to cluster replaces the old one, since the markers just
        // cleared get new ids when re-added. A null list, which ClusteringTask returns for no rows
        // or a failed build, leaves the map empty.
        if (mMap != null && allClusters != null) {

            // restart a fresh list
            currentClusterPoints = new HashMap<String, ClusterPoint>(allClusters.size());

            MarkerOptions opts;
            // marker holder
            Marker marker;

            // add a marker for each cluster
            for (ClusterPoint currentPoint : allClusters) {

                // For each cluster: set the position, let markerOptionsChooser style the marker,
                // add it, and record the cluster under the new marker's id for render and
                // onInfoWindowClick.
                opts = new MarkerOptions();

                // set the mandatory options for a marker
                opts.position(currentPoint.getMapPosition());

                if (markerOptionsChooser != null) {
                    // apply the custom defaults
                    markerOptionsChooser.choose(opts, currentPoint);
                }

                // marker holder
                marker = mMap.addMarker(opts);

                // keep a temporary store for this marker
                currentClusterPoints.put(marker.getId(), currentPoint);

                // Opens the info window of the location passed in the intent, once. Because
                // identifier is reset, later redraws after camera moves don't reopen it.
                if (identifier != 0 && identifier == currentPoint.id) {
                    identifier = 0;
                    marker.showInfoWindow();
                }
            }
        }

        long toc = System.currentTimeMillis();
    }


    // render a selected cluster. The cluster must have been parsed from the mapped point input data to have a valid entry in the current cluster map
    private void render(Marker tappedMarker, View view) {

        // Fills the single shared info window view from the cluster found by the marker's id. A
        // cluster of one shows the location name and the arrow, which signals that a tap opens
        // details. A larger cluster hides the arrow and shows getTypeSummary as the title.
        if (view != null && tappedMarker != null) {

            String title = null, summary = null, snippet = null;

            if (currentClusterPoints != null && currentClusterPoints.containsKey(tappedMarker.getId())) {

                ClusterPoint currentCluster = currentClusterPoints.get(tappedMarker.getId());
                if (currentCluster != null) {
                    summary = currentCluster.address;
                    snippet = currentCluster.suburb;

                    title = currentCluster.name;

                    TextView textViewTitle = ((TextView) view.findViewById(R.id.title));
                    TextView textViewSubTitle = ((TextView) view.findViewById(R.id.subtitle));

                    // only show the up facing arrow if only a single item has been selected to be displayed in the infoWindow
                    if (currentCluster.size == 1) {

                        textViewTitle.setText(title);

                        ((LinearLayout) view.findViewById(R.id.arrow_layout)).setVisibility(View.VISIBLE);

                    } else {

                        ((LinearLayout) view.findViewById(R.id.arrow_layout)).setVisibility(View.GONE);

                        title = currentCluster.getTypeSummary();
                        textViewTitle.setText(title);
                    }

                    // The subtitle is the address unless it repeats the title, in which case the
                    // suburb is shown. For example, name "Mall" and address "Mall" give the suburb
                    // as subtitle.
                    if (title != null && summary != null && title.equals(summary)) {
                        textViewSubTitle.setText(snippet);
                    } else {
                        textViewSubTitle.setText(summary);
                    }


                }
            }
        }
    }

    // Handles camera change
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Every camera move, including programmatic ones from search, location and onCreate,
        // re-queries markers for the new bounds.
        reloadMarkers();
    }

    // callback for marker info window click
    @Override
    public void onInfoWindowClick(Marker marker) {

        // Only a cluster of exactly one location opens the details screen; taps on the window of a
        // larger cluster are ignored.
        if (marker != null) {
            String markerId = marker.getId();

            if (markerId != null && currentClusterPoints != null && currentClusterPoints.containsKey(markerId)) {
                try {
                    ClusterPoint currentCluster = currentClusterPoints.get(markerId);
                    if (currentCluster != null && currentCluster.size == 1) {

                        Intent mLocaitorDetailsIntent = new Intent(this, LocaitorMainActivity.class);
                        mLocaitorDetailsIntent.putExtra("id", currentCluster.id);
                        mLocaitorDetailsIntent.putExtra("label", currentCluster.name);
                        mLocaitorDetailsIntent.putExtra("frommaps", "from_map_page");
                        // Passes the colour as a resource id, in the same form this activity
                        // expects for its own sectionColor extra.
                        mLocaitorDetailsIntent.putExtra("sectionColor", R.color.section_locaitor);

                        Bundle bundle = new Bundle();
                        bundle.putString("category", "visits");
                        bundle.putString("action", "Locaitor");
                        bundle.putString("label", currentCluster.name);

                        // Logs a visit event named after the location before opening its details.
                        BancappApplication.getInstance().logFirebaseEvent(bundle);
                        startActivity(mLocaitorDetailsIntent);
                    }
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // callback for markerclick
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning true suppresses the map's default marker handling, which would also move the
        // camera and so trigger a marker reload; the info window is opened here instead.
        marker.showInfoWindow();

        return true;
    }

    // user has clicked the 'my location' button
    @Override
    public boolean onMyLocationButtonClick() {

        // ask the user to turn on network / gps if they are disabled
        checkProviders();

        // Returning false lets the map carry out its default move to the user's location after the
        // provider check.
        return false;
    }

    // register for native map location callbacks
    @Override
    public void onMyLocationChange(Location location) {

        // Becomes the origin for distances in the next clustering run. A 0,0 fix is replaced by
        // the default coordinates, as in onCreate.
        lat = location.getLatitude();
        lon = location.getLongitude();
        if (lat == 0 && lon == 0) {
            lat = -33.87360;
            lon = 151.20689;
        }
    }


    /*
	 * prompt for enabling a location provider when none is enabled, or for enabling GPS for improved location
	 * when only the network provider is enabled and the user has not opted out of this prompt
	 */
    private void checkProviders() {

        // With no provider enabled, shows the dialog to turn on location services. With network
        // but no GPS, shows the improve-location dialog unless the user has opted out. With GPS
        // on, shows nothing.
        final LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        final SharedPreferences prefs = getSharedPreferences("prefs", 0);

        // Defaults to true, so the improve-location prompt appears until onDontShowAgain stores
        // false.
        boolean keypref = prefs.getBoolean("showImproveLocationDialog", true);

        boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {

            showLocServDisabledDialog();
        } else if (!gps_enabled && keypref) {
            showImpLocDialog();
        }
    }


    /**
     * Shown as a DialogFragment so the dialog is managed by the fragment manager under this tag.
     */
    void showLocServDisabledDialog() {

        LocServDisabledDialogFragment newFragment = LocServDisabledDialogFragment.newInstance();
        newFragment.show(getSupportFragmentManager(), "showLocServDisabledDialog");
    }


    void showImpLocDialog() {

        ImpLocDialogFragment improveLocFragment = ImpLocDialogFragment.newInstance();
        improveLocFragment.show(getSupportFragmentManager(), "showImpLocDialog");
    }


    // update the remember me status
    public void onDontShowAgain(View view) {

        // Stores the inverse of the check box state, so checking it suppresses the
        // improve-location prompt in checkProviders. commit writes the change synchronously.
        SharedPreferences prefs = getSharedPreferences("prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();

        boolean keycheckedPref = ((CheckBox) view).isChecked();

        if (keycheckedPref) {
            editor.putBoolean("showImproveLocationDialog", false);
        } else {
            editor.putBoolean("showImproveLocationDialog", true);
        }

        editor.commit();
    }


    /**
     * Opens the system location source settings; it is reached from the positive buttons of both
     * location dialogs.
     */
    private void showProviderSettings() {

        try {
            // load location settings screen to allow the user to set which providers can be contacted
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Chooses what the map shows from the row count. Zero rows clear the map and list and show one
     * of two warnings. More than 300 rows also clear both and show the count; for example, 301
     * rows give "301 " plus the warning text. From 1 to 300 rows, the warning is hidden and
     * clustering starts.
     */
    private void displayLocations(Cursor data) {

        if (data != null) {

            int count = data.getCount();
            if (count == 0) {
                if (mMap != null) {
                    mMap.clear();
                }
                locationAdapter.swapCursor(null);

                // No selected categories means the filter is why nothing shows; otherwise the
                // general hint is used.
                if (filtersSelected == 0) {
                    warningView.setText(getString(R.string.message_marker_filter_warning));
                } else {
                    warningView.setText(getString(R.string.message_marker_hint));
                }

                warningView.setVisibility(View.VISIBLE);
            } else if (count > 300) {

                if (mMap != null) {
                    mMap.clear();
                }
                locationAdapter.swapCursor(null);

                warningView.setText(count + " " + getString(R.string.message_marker_count_warning));
                warningView.setVisibility(View.VISIBLE);
            } else {
                warningView.setVisibility(View.GONE);

                if (mMap != null) {

                    // Drops any clustering run still in progress so its older result can't replace
                    // the markers for the newer cursor.
                    if (clusterTask != null) {
                        clusterTask.cancel(true);
                        clusterTask = null;
                    }

                    // With no camera position the zoom stays 0, which is at or below
                    // CLUSTERZOOMLEVEL, so rows get clustered.
                    float zoom = 0;
                    if (mMap.getCameraPosition() != null) {
                        zoom = mMap.getCameraPosition().zoom;
                    }

                    // The projection is captured now, so screen positions in the task match the
                    // camera when this cursor arrived.
                    clusterTask = new ClusteringTask(data, mMap.getProjection(), zoom);
                    clusterTask.execute();

                }
            }
        }
    }


    /**
     * Builds the query for the requested loader id: markers inside the stored bounds, postcodes
     * matching the query, or the selected categories. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        if (id == markerLoaderId) {

            // select the columns to return
            final String[] projection = new String[]{
                    "_id",
                    "id",
                    "lat",
                    "lng",
                    "name",
                    "address",
                    "suburb",
                    "state",
                    "pin",
                    "catPin",
                    "catName"
            };


            // For example, bounds south 10.0, north 10.5, west 20.0 and east 20.5 give:
            // catSelected=1 AND catShowInMap=1 AND lat > 10.0 AND lat < 10.5 AND lng > 20.0 AND
            // lng < 20.5. ClusteringTask reads the result columns by position, so the projection
            // order above must stay as it is.
            String selection = "catSelected=1" + " AND "
                    + "catShowInMap=1" + " AND "
                    + "lat > " + south + " AND "
                    + "lat < " + north + " AND "
                    + "lng > " + west + " AND "
                    + "lng < " + east;

            loader = new CursorLoader(this, LocaitorFeedProvider.LOC_CONTENT_URI, projection, selection, null, null);
        } else if (id == postcodeLoaderId) {

            // select the columns to return
            final String[] projection = new String[]{
                    "_id",
                    "suburb",
                    "state",
                    "postcode",
                    "lat",
                    "lng"
            };


            // Single quotes become % wildcards before the text goes into the quoted pattern; for
            // example o'neil becomes o%neil. This also rewrites the stored query field.
            query = query.replaceAll("'", "%");

            // For example, the query ab gives: suburb like '%ab%' OR postcode like '%ab%'.
            String selection = "suburb like '%" + query + "%'" + " OR "
                    + "postcode like '%" + query + "%'";

            loader = new CursorLoader(this, LocaitorPostcodeProvider.CONTENT_URI, projection, selection, null, null);
        } else if (id == filterLoaderId) {

            // select the columns to return
            final String[] projection = new String[]{
                    "catIdentifier"
            };

            // Only the row count is used, so a single column is enough.
            String selection = "catSelected=1";

            loader = new CursorLoader(this, LocaitorFeedProvider.CAT_CONTENT_URI, projection, selection, null, null);
        }

        return loader;
    }


    // data has been loaded call back
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Sends each result to its consumer: marker rows go to displayLocations, postcode rows to
        // the suggestion adapter, and the category count to filtersSelected.
        if (loader != null) {
            if (loader.getId() == markerLoaderId) {
                displayLocations(data);

            } else if (loader.getId() == postcodeLoaderId) {
                postcodeAdapter.swapCursor(data);
            } else if (loader.getId() == filterLoaderId && data != null) {
                filtersSelected = data.getCount();

            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Releases the reset loader's data: the relevant adapter drops its cursor, or the category
        // count returns to 0.
        if (loader != null) {
            if (loader.getId() == markerLoaderId) {
                locationAdapter.swapCursor(null);
            } else if (loader.getId() == postcodeLoaderId) {
                postcodeAdapter.swapCursor(null);
            } else if (loader.getId() == filterLoaderId) {
                filtersSelected = 0;
            }
        }
    }


    /**
     * Pre-increment makes the first id 1 and each later call one higher.
     */
    @Override
    public int createLoaderId() {

        return ++factoryLoaderId;
    }


    // handles tap
    @Override
    public void onMapClick(LatLng arg0) {

    }


    /**
     * Clusters marker rows by screen position off the main thread, builds the list cursor sorted
     * by distance, and draws the clusters on the main thread. Both inputs are held weakly; if
     * either has been collected, build returns null and the map is left empty.
     */
    private class ClusteringTask extends AsyncTask<Void, Integer, ArrayList<ClusterPoint>> {

        /**
         * Camera zoom when the task was created; it decides whether clustering happens at all.
         */
        private float zoomLevel = 0;

        // use a weak reference so that  the cursor does not have to exist once it's asychronous method has been called
        private final WeakReference<Cursor> cursorReference;

        // use a weak reference so that  the map retrieval object does not have to exist once it's asychronous method has been called
        private final WeakReference<Projection> projectionReference;

        /**
         * Stores weak references to the cursor and projection plus the zoom captured in
         * displayLocations.
         */
        public ClusteringTask(Cursor cursor, Projection projection, float zoomLevel) {

            this.cursorReference = new WeakReference<Cursor>(cursor);
            this.projectionReference = new WeakReference<Projection>(projection);
            this.zoomLevel = zoomLevel;
        }

        /**
         * Any exception during build is printed and null is returned, which drawMarkers treats as
         * nothing to draw.
         */
        @Override
        protected ArrayList<ClusterPoint> doInBackground(Void... params) {

            ArrayList<ClusterPoint> allClusters = null;

            try {
                allClusters = build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return allClusters;
        }

        /**
         * Runs on the main thread, where map changes are allowed.
         */
        @Override
        protected void onPostExecute(ArrayList<ClusterPoint> allClusters) {

            // draw the clusters as markers onto the current map
            drawMarkers(allClusters);
        }


        // build clusters for the current map
        private ArrayList<ClusterPoint> build() {

            // Stays null when the projection or cursor is gone or the cursor is empty, so
            // drawMarkers gets null.
            ArrayList<ClusterPoint> clusterPoints = null;

            Projection projection = projectionReference.get();
            Cursor cursor = cursorReference.get();
            if (projection != null && cursor != null && cursor.moveToFirst()) {

                clusterPoints = new ArrayList<ClusterPoint>();
                LatLng latLng = null;
                ClusterPoint clusterPoint = null;
                Point screenPosition;

                boolean gotCluster = false;
                double lat = 0, lon = 0;
                String catName = "";

                int count = cursor.getCount();
                int index = 0;

                // One entry per cursor row, filled in order by the loop below.
                LocaitorLocation[] locations = new LocaitorLocation[count];

                // retrieve the lat/lon and some descriptive details about each location and also calculate screen coordinates
                do {

                    // first column is the auto generated identifier so won't display anything
                    long id = cursor.getLong(1);

                    // Column positions follow the marker projection in onCreateLoader: 1 id, 2
                    // lat, 3 lng, 4 name, 5 address, 6 suburb, 7 state, 8 pin, 9 catPin, 10
                    // catName.
                    lat = cursor.getDouble(2);
                    lon = cursor.getDouble(3);

                    latLng = new LatLng(lat, lon);

                    // strings to display in the info window when the cluster is tapped
                    String name = cursor.getString(4);
                    String address = cursor.getString(5);
                    String suburb = cursor.getString(6);
                    String state = cursor.getString(7);

                    String pin = "";

                    // Uses the location's own pin if it is non-empty, else the category pin, else
                    // an empty string.
                    if (cursor.getString(8) != null && cursor.getString(8).length() > 0) {
                        pin = cursor.getString(8);
                    } else if (cursor.getString(9) != null && cursor.getString(9).length() > 0) {
                        pin = cursor.getString(9);
                    }

                    catName = cursor.getString(10);

                    // distance from the current position
                    float[] results = new float[2];
                    // Measures in metres from the activity's stored position (the outer fields,
                    // not this loop's local lat and lon) to the row.
                    Location.distanceBetween(lat, lon, LocaitorMapActivity.this.lat, LocaitorMapActivity.this.lon, results);
                    float distance = results[0];

                    locations[index] = new LocaitorLocation(id, distance, lat, lon, name, address, suburb, state, pin);


                    // clustering - cluster category, but maintain original name for info window list
                    gotCluster = false;
                    screenPosition = ClusterPoint.getScreenPosition(projection, latLng);

                    // only attempt to cluster multiple markers into a single marker if the zoom level is lower than the cluster zoom level
                    if (zoomLevel <= CLUSTERZOOMLEVEL) {

                        // check if a cluster exists within a 100px radius in screen coordinates
                        double maxRadius = 100d;

                        // Greedy grouping: the row joins the first existing cluster within 100
                        // pixels in list order and only adds its category name there. So which
                        // cluster absorbs a row depends on the cursor order.
                        for (ClusterPoint loopPoint : clusterPoints) {

                            if (loopPoint.getPixelDistanceFrom(screenPosition) <= maxRadius) {

                                // add the current label to the cluster
                                loopPoint.add(catName);

                                gotCluster = true;
                                break;
                            }
                        }
                    }


                    // A row that joined no cluster starts a new one. Its id, name, address and
                    // suburb are what the info window and detail screen use for that cluster.
                    if (!gotCluster) {

                        clusterPoint = new ClusterPoint(id, name, address, suburb, catName, latLng, pin, projection);

                        clusterPoints.add(clusterPoint);
                    }

                    index++;

                } while (cursor.moveToNext());


                // sort the locations by distance from the current position
                Arrays.sort(locations, new Comparator<LocaitorLocation>() {
                    // Orders by distance in ascending order. Arrays.sort on objects is stable, so
                    // rows at equal distance keep cursor order.
                    public int compare(LocaitorLocation g1, LocaitorLocation g2) {
                        if (g1 != null && g2 != null) {
                            if (g1.distance > g2.distance) {
                                return 1;
                            } else if (g1.distance < g2.distance) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });

                // fill the cursor for the location list
                final MatrixCursor mt = new MatrixCursor(new String[]{"_id", "name", "address", "distance", "pin"}, count);
                // Columns _id, name, address, distance and pin match the positions LocationAdapter
                // reads (0 to 4).
                for (int i = 0; i < count; i++) {
                    mt.addRow(new Object[]{locations[i].id, locations[i].name, locations[i].address, locations[i].distance, locations[i].pin});
                }

                // build runs on a background thread, so the cursor swap is posted to the list's
                // thread.
                locationList.post(new Runnable() {
                    public void run() {

                        locationAdapter.swapCursor(mt);
                    }
                });
            }

            return clusterPoints;
        }
    }


    /**
     * Shows postcode loader rows. Column positions follow that projection: 1 suburb, 2 state, 3
     * postcode, 4 lat, 5 lng.
     */
    private class PostcodeAdapter extends CursorAdapter {

        public PostcodeAdapter(Context context, Cursor cursor, int flags) {

            super(context, cursor, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            String suburb = cursor.getString(1);
            // Strips one wrapping quote from each end and collapses doubled quotes. For example,
            // 'O''Neil' is shown as O'Neil.
            if (suburb.startsWith("'")) {
                suburb = suburb.substring(1);
            }
            if (suburb.endsWith("'")) {
                suburb = suburb.substring(0, suburb.length() - 1);
            }

            // set text
            if (suburb.contains("''")) {
                suburb = suburb.replaceAll("''", "'");
            }

            ((TextView) view.findViewById(R.id.suburb)).setText(suburb);

            // Shows state then postcode, separated by a space.
            String postcode = cursor.getString(2) + " " + cursor.getString(3);
            ((TextView) view.findViewById(R.id.postcode)).setText(postcode);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return inflater.inflate(R.layout.list_item_postcode, parent, false);
        }


        // retrieve the location set for the current position in the list
        public LatLng getLatLng(int position) {

            // Returns null when there is no cursor or the position is out of range; the click
            // handler then skips the camera move.
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                try {
                    return new LatLng(cursor.getDouble(4), cursor.getDouble(5));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        /**
         * Builds "state/postcode/suburb" for a row, or an empty string when the row can't be
         * reached.
         */
        public String getDetails(int position) {

            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                try {
                    return cursor.getString(2) + "/" + cursor.getString(3) + "/" + cursor.getString(1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return "";
        }
    }

    /**
     * Shows the sorted MatrixCursor from ClusteringTask. Each row opens that location's details
     * when tapped.
     */
    private class LocationAdapter extends CursorAdapter implements View.OnClickListener, ImageLoader.ImageListener {

        /**
         * Volley image loader from the application instance, used for the row icons.
         */
        ImageLoader imageLoader = bancapp.volleyImageLoader;

        public LocationAdapter(Context context, Cursor cursor, int flags) {

            super(context, cursor, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {


            ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(1));

            ((TextView) view.findViewById(R.id.address)).setText(cursor.getString(2));

            // Distance is in metres and truncated. For example, 850.7 shows as 850m, and 2650
            // shows as 2km because integer division drops the remainder.
            int distance = (int) cursor.getFloat(3);
            if (distance < 1000) {
                ((TextView) view.findViewById(R.id.distance)).setText(distance + "m");
            } else {

                distance = distance / 1000;
                ((TextView) view.findViewById(R.id.distance)).setText(distance + "km");
            }

            // image
            String imageUrl = cursor.getString(4);
            NetworkImageView ic = (NetworkImageView) view.findViewById(R.id.icon);

            // The marker drawable is the default image; a URL is only set when the pin string is
            // non-empty.
            ic.setDefaultImageResId(R.drawable.ic_marker);
            if (imageUrl != null && imageUrl.length() > 0) {
                ic.setImageUrl(imageUrl, imageLoader);
            }

            // The row's id and name are stored as tags because onClick receives only the view.
            view.setTag(R.id.tag_0, Long.valueOf(cursor.getLong(0)));
            view.setTag(R.id.tag_1, cursor.getString(1));

            view.setOnClickListener(this);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return inflater.inflate(R.layout.list_item_location, parent, false);
        }


        @Override
        public void onClick(View view) {

            try {

                // Opens the details screen with the same extras that onInfoWindowClick sends,
                // apart from the analytics event.
                Intent mLocaitorDetailsIntent = new Intent(LocaitorMapActivity.this, LocaitorMainActivity.class);
                mLocaitorDetailsIntent.putExtra("id", (Long) view.getTag(R.id.tag_0));
                mLocaitorDetailsIntent.putExtra("label", (String) view.getTag(R.id.tag_1));

                mLocaitorDetailsIntent.putExtra("sectionColor", R.color.section_locaitor);

                mLocaitorDetailsIntent.putExtra("frommaps", "from_map_page");
                startActivity(mLocaitorDetailsIntent);

            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        }
    }


    /**
     * One window view is inflated once and reused for every marker, and render rewrites its
     * contents on each request. Because getInfoWindow returns a view, the map uses it as the whole
     * window and getInfoContents is not consulted.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;


        CustomInfoWindowAdapter() {

            mWindow = inflater.inflate(R.layout.custom_infowindow, null);
        }


        @Override
        public View getInfoWindow(Marker marker) {

            render(marker, mWindow);
            return mWindow;
        }


        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }
    }


    /**
     * Asks the user to turn on location services. The positive button opens the system settings
     * through the host activity, which must be a LocaitorMapActivity for the cast to succeed.
     */
    public static class LocServDisabledDialogFragment extends DialogFragment {


        public static LocServDisabledDialogFragment newInstance() {

            LocServDisabledDialogFragment f = new LocServDisabledDialogFragment();

            return f;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder;
            // Picks the dialog theme by platform level: one style from Lollipop up, another below
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
            }

            // custom layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with no parent, as the builder attaches the view to the dialog itself.
            View dialogView = inflater.inflate(R.layout.location_services_disabled, null);

            builder.setTitle(R.string.location_services_disabled).setView(dialogView).setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    ((LocaitorMapActivity) getActivity()).showProviderSettings();

                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Create the AlertDialog object and return it
            AlertDialog dialog = builder.create();
            return dialog;
        }
    }


    /**
     * Same dialog structure as the one above, but with the improve-location title and layout. Its
     * positive button also opens the location settings through the host activity.
     */
    public static class ImpLocDialogFragment extends DialogFragment {


        public static ImpLocDialogFragment newInstance() {

            ImpLocDialogFragment f = new ImpLocDialogFragment();

            return f;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
            }

            // custom layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.improve_location, null);

            builder.setTitle(R.string.improve_location).setView(dialogView).setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    ((LocaitorMapActivity) getActivity()).showProviderSettings();

                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Create the AlertDialog object and return it
            AlertDialog dialog = builder.create();
            return dialog;
        }
    }


    @Override
    public void onDrawableLoaded(Bitmap bitmap, ImageView imageView, String imageUrl) {

    }
}
