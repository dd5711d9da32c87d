/*
 * Drives a tile that shows the one or two nearest ATM or branch locations to the device and opens
 * a map when clicked. On start it connects a GoogleApiClient. Once connected, it checks the fine
 * location permission and subscribes to fused location updates. Each new position is stored in
 * myCurrentLocation and, when updating is enabled, restarts a loader that queries a
 * latitude/longitude box around that position. An empty result widens the box by doubling myRadius
 * up to MAX_RADIUS. Non-empty results are ranked by distance and written to the tile's two text
 * lines.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMapActivity;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.utils.MapUtils;
import com.drabevex.bancapp.android.utils.ViewStyler;

public class LocaitorTile extends FeatureBaseTile implements
        LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Upper bound for the search radius, in the same distance unit MapUtils uses per degree; the
     * doubling in onLoadFinished reaches it exactly from the default.
     */
    private static final int MAX_RADIUS = 320;
    private static final int DEFAULT_RADIUS = 5;

    private static final int PERMISSION_REQUEST_CODE_TILE = 11;

    /**
     * Current search radius. Only the clamp in onCreateLoader and the doubling in onLoadFinished
     * change it, so a later location fix searches with the already widened radius.
     */
    private int myRadius = DEFAULT_RADIUS;

    /**
     * Read from the tile's XML attributes in onInflate, defaulting to true. When false, new
     * positions are still stored for the map launch, but no query is run.
     */
    private boolean myIsUpdatingLocation;
    private GoogleApiClient myGoogleApiClient;
    private boolean myIsRationalDialogUp;

    /**
     * Last fix from the fused provider. It is null until the first fix, so until then
     * onCreateLoader returns no loader and the map intent carries no coordinates.
     */
    private Location myCurrentLocation;

    /**
     * Optional view: the binding can leave it null, so every use is null-checked.
     */
    @BindView(R.id.tile_text_line2) TextView myLblLine2;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialise the google api client for the gps location stuff
        super.onCreate(savedInstanceState);
        // The client is only built here. onStart and onStop connect and disconnect it, and this
        // fragment receives both its connection callbacks and its failure callback.
        myGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        myIsRationalDialogUp = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is kept so that onDestroyView can clear myLblLine2 when the view goes away.
        unbinder = ButterKnife.bind(this, view);
        showUpdateOverlay(false);
        setActive(true);
        setHasSingleClickAnimation(true);

        if (myLblLine2 != null)
            ViewStyler.setStyle(myLblLine2, getTextStyleRes());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onInflate(Context context, AttributeSet attributeSet,
                          Bundle savedInstanceState) {
        super.onInflate(context, attributeSet, savedInstanceState);

        TypedArray a = context
                .obtainStyledAttributes(attributeSet, R.styleable.LocaitorTile);
        // Index 0 is the first attribute of the LocaitorTile styleable; if the attribute is
        // absent, the value is true. The TypedArray must be recycled after reading.
        myIsUpdatingLocation = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    public void onStart() {
        super.onStart();

        myGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a client that is connected or still connecting is disconnected. The next onStart
        // reconnects, which leads back through onConnected to a fresh updates request.
        if (myGoogleApiClient.isConnected()
                || myGoogleApiClient.isConnecting()) {
            myGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onTileClick() {
        launchLocatorMap();
    }

    // GoogleApiClient.ConnectionCallbacks methods
    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, including each one made after onStart, goes through the permission
        // check before updates are requested.
        checkPermissionToReadPhoneState(PERMISSION_REQUEST_CODE_TILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, since the request asks for the single fine location
        // permission. A denied or cancelled request (empty grantResults) logs each permission,
        // hides the overlay and leaves the tile without a location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE_TILE:
                    requestLocationUpdates();
                    break;
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                Log.w(LocaitorTile.class.getSimpleName(), "User denied the permission : " + permissions[i]);
            }
            showUpdateOverlay(false);
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_locator);
    }

    /**
     * Checks ACCESS_FINE_LOCATION. If it is missing, it asks for it, and the answer arrives in
     * onRequestPermissionsResult under the same request code. If it is held, a
     * PERMISSION_REQUEST_CODE_TILE request goes straight to requestLocationUpdates, and other
     * codes do nothing.
     */
    private void checkPermissionToReadPhoneState(int requestCode) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
        } else {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE_TILE:
                    requestLocationUpdates();
                    break;
            }
        }
    }

    private void requestLocationUpdates() {
        // Permission is checked again before subscribing; if it is missing, control goes back to
        // the request path instead.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for high-accuracy fixes at a 10 minute interval (10 * 60 * 1000 = 600000 ms)
            // and only after a move of at least 50 metres. Each fix arrives at onLocationChanged.
            LocationRequest locationRequest = LocationRequest.create()
                    .setInterval(10 * 60 * 1000)
                    .setSmallestDisplacement(50.0F).setPriority(
                            LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    myGoogleApiClient, locationRequest, this);
        } else {
            checkPermissionToReadPhoneState(PERMISSION_REQUEST_CODE_TILE);
        }
    }

    private void launchLocatorMap() {
        // The section colour is passed as a resource id, not a resolved colour. lat and lon are
        // added only when a fix exists.
        Intent locatorIntent = new Intent(getActivity(),
                LocaitorMapActivity.class);
        locatorIntent.putExtra("source", "Locaitor");
        locatorIntent.putExtra("sectionColor", R.color.section_locaitor);

        if (myCurrentLocation != null) {
            locatorIntent.putExtra("lat", myCurrentLocation.getLatitude());
            locatorIntent.putExtra("lon", myCurrentLocation.getLongitude());
        }
        startActivity(locatorIntent);

    }

    // Loader Callback methods
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Without a location, no loader is created and null is returned.
        if (myCurrentLocation != null) {
            String[] projection = new String[]{"_id",
                    "id",
                    "address",
                    "suburb",
                    "lat", "lng",
                    "catName"};

            // A negative or too large radius is forced to MAX_RADIUS, and that also stops any
            // further widening in onLoadFinished.
            if ((myRadius < 0) || (myRadius > MAX_RADIUS))
                myRadius = MAX_RADIUS;

            // Turns the radius into half-widths of a box in degrees. The longitude half-width
            // depends on the current latitude, because MapUtils gives the distance per longitude
            // degree at a given latitude.
            double latDegBoundary = getLatDegreesForRadius(myRadius);
            double lngDegBoundary = getLonDegreesForRadius(myCurrentLocation.getLatitude(),
                    myRadius);

            double latHigh = myCurrentLocation.getLatitude() + latDegBoundary;
            double latLow = myCurrentLocation.getLatitude() - latDegBoundary;
            double lngHigh = myCurrentLocation.getLongitude() + lngDegBoundary;
            double lngLow = myCurrentLocation.getLongitude() - lngDegBoundary;

            // The strict comparisons select a rectangle, not a circle, and no sort order is given,
            // so the ranking is done in getLocations. The bounds are written into the SQL text
            // rather than passed as selection arguments.
            String selection = "lat > " + latLow
                    + " AND lat < " + latHigh
                    + " AND lng > " + lngLow
                    + " AND lng < " + lngHigh;

            loader = new CursorLoader(getActivity(),
                    LocaitorFeedProvider.LOC_CONTENT_URI, projection, selection,
                    null, null);
        }

        return loader;
    }

    // Loader Callback methods
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // success decides the overlay, and it stays false only on the widening path.
        boolean success = false;

        // An empty or missing result below MAX_RADIUS widens the search and keeps the overlay up.
        // At MAX_RADIUS an empty cursor goes to the else branch, where getLocations returns two
        // nulls and the default text is shown; a null cursor counts as empty.
        if (((cursor == null) || (cursor.getCount() <= 0))
                && (myRadius < MAX_RADIUS)) {
            if (myRadius >= MAX_RADIUS) {
                // nothing within max radius. Give up
                showUpdateOverlay(false);
                return;
            }
            // From the default 5, doubling gives 10, 20, 40, 80, 160 and then 320. Restarting with
            // the same loader id runs onCreateLoader again with the new radius.
            myRadius *= 2;
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            // getLocations always returns a new two-element array, with null slots where fewer
            // than two rows were found.
            BancappLocation[] loc = cursor == null ? new BancappLocation[2] : getLocations(cursor);
            if (loc != null) {
                setLocationLabels(loc);
            }

            success = true;
        }

        // keep the overlay up while a wider search is pending
        showUpdateOverlay(!success);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    // GoogleApiClient.OnConnectionFailedListener methods
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        showUpdateOverlay(false);
    }

    // com.google.android.gms.location.LocationListener methods
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    // GoogleApiClient.ConnectionCallbacks methods
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(LocaitorTile.class.getSimpleName(),
                "GoogleApiClient connection has been suspend");
    }

    /**
     * A fix with exactly the same latitude and longitude as the stored one is ignored, so a
     * repeated position does not rerun the query. A null location, or a fragment that is no longer
     * added, hides the update overlay instead.
     */
    private void updateLocation(Location location) {
        if ((location != null) && isAdded()) {
            if ((myCurrentLocation == null)
                    || (myCurrentLocation.getLatitude() != location
                    .getLatitude()) || (myCurrentLocation.getLongitude() != location
                    .getLongitude())) {

                myCurrentLocation = location;
                if (myIsUpdatingLocation) {
                    getLoaderManager().restartLoader(getLoaderId(), null,
                            LocaitorTile.this);

                }
            }
        } else {
            // something went wrong with location
            showUpdateOverlay(false);
        }
    }

    /**
     * Divides the radius by the distance of one latitude degree. A radius outside 1..MAX_RADIUS
     * gives 0 degrees, which makes an empty box.
     */
    private double getLatDegreesForRadius(int radius) {
        double latDegrees = 0;
        if ((radius > 0) && (radius <= MAX_RADIUS)) {
            // convert the radius to degrees of latitude
            double radiusDegrees = radius / MapUtils.getDistancePerLatDegree();
            latDegrees = radiusDegrees;
        }
        return latDegrees;
    }

    /**
     * Divides the field myRadius by MapUtils' distance per longitude degree at the given latitude.
     * Outside 1..MAX_RADIUS the result is 0.
     */
    private double getLonDegreesForRadius(double latDegrees, int radius) {
        double lonDegrees = 0;
        if ((myRadius > 0) && (myRadius <= MAX_RADIUS)) {
            double radiusDegrees = myRadius
                    / MapUtils.getDistancePerLngDegree(latDegrees);
            lonDegrees = radiusDegrees;
        }
        return lonDegrees;
    }

    /**
     * One candidate row, holding its coordinates for the distance ranking and the label shown on
     * the tile.
     */
    class BancappLocation {
        public double latitude;
        public double longitude;
        public String displayString;
    }


    /**
     * Returns true only when location2 is strictly nearer to myCurrentLocation than location1,
     * measured in metres by Location.distanceBetween. On equal distances the earlier row keeps its
     * place. myCurrentLocation must be non-null.
     */
    private boolean isCloser(BancappLocation location1, BancappLocation location2) {
        // check if loc2 is closer to current than loc1
        float[] results1 = new float[1];
        Location.distanceBetween(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), location1.latitude, location1.longitude, results1);

        float[] results2 = new float[1];
        Location.distanceBetween(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), location2.latitude, location2.longitude, results2);

        return (results1[0] > results2[0]);
    }


    /**
     * Label prefixes. The colon in each one marks where the highlighted prefix ends in
     * setLocationLabels.
     */
    private static final String LOCATION_TYPE_ATM = "ATM: ";
    private static final String LOCATION_TYPE_BRANCH = "Branch: ";

    private void setLocationLabels(BancappLocation[] locationList) {

        if (getResources().getBoolean(R.bool.show_nearest_ATMs) && (locationList[0] != null) && (locationList[1] != null)) {
            // indexOf(":") + 1 points just past the prefix colon: 4 for "ATM: " and 7 for "Branch:
            // ". The prefix comes first, so a colon in the address is never the one found.
            setText(locationList[0].displayString, locationList[0].displayString.indexOf(":") + 1);
            if (getTileTextView () != null)
                getTileTextView().setMaxLines(1);

            if (myLblLine2 != null) {
                myLblLine2.setText(locationList[1].displayString);

                // spannable
                myLblLine2.setText(locationList[1].displayString, TextView.BufferType.SPANNABLE);

                Spannable s = (Spannable) myLblLine2.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.atm_title_color)), 0, locationList[1].displayString.indexOf(":") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                myLblLine2.setVisibility(View.VISIBLE);
            }
        } else if (getResources().getBoolean(R.bool.show_nearest_ATMs) && (locationList[0] != null) && (locationList[1] == null)) {
            setText(locationList[0].displayString, locationList[0].displayString.indexOf(":") + 1);
            if (getTileTextView() != null)
                getTileTextView().setMaxLines(2);

            if (myLblLine2 != null)
                myLblLine2.setVisibility(View.GONE);

        } else {
            setText(getString(R.string.locaitor_tile_default_text));
            if (myLblLine2 != null)
                myLblLine2.setVisibility(View.GONE);
        }
    }

    private BancappLocation[] getLocations(Cursor cursor) {
        // On an empty cursor, isAfterLast is true at once and the array stays as two nulls.
        cursor.moveToFirst();
        BancappLocation[] locationList = new BancappLocation[2];

        while (!cursor.isAfterLast() && !cursor.isClosed()) {
            String displayString;
            BancappLocation location = new BancappLocation();
            // Column indices are looked up by name on each row, so lat, lng, catName, address and
            // suburb must all be in the projection from onCreateLoader.
            int latIndex = cursor.getColumnIndex("lat");
            location.latitude = cursor.getDouble(latIndex);
            int lngIndex = cursor.getColumnIndex("lng");
            location.longitude = cursor.getDouble(lngIndex);

            String category = cursor.getString(cursor.getColumnIndex("catName"));
            // Only a catName equal to the branches string counts as a branch. Any other value,
            // including empty or null, gets the ATM label.
            if (!TextUtils.isEmpty(category) && getString(R.string.branches).equals(category))
                displayString = LOCATION_TYPE_BRANCH;
            else
                displayString = LOCATION_TYPE_ATM;

            displayString += " " + cursor.getString(cursor.getColumnIndex("address"));
            displayString += " " + cursor.getString(cursor.getColumnIndex("suburb"));
            location.displayString = displayString;

            // Keeps the two nearest rows in order. Example: A at 100 m becomes first. B at 50 m is
            // nearer, so A moves to second and B becomes first. C at 70 m is not nearer than B but
            // is nearer than A, so it replaces A as second.
            if ((locationList[0] == null) || isCloser(locationList[0], location)) {
                // the previous nearest becomes the second nearest
                locationList[1] = locationList[0];

                locationList[0] = location;
            } else if ((locationList[1] == null) || isCloser(locationList[1], location)) {
                locationList[1] = location;
            }

            cursor.moveToNext();
        }
        return locationList;
    }
}
