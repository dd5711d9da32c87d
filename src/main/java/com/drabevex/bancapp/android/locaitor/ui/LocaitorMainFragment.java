/*
 * Shows a grid of contact tiles for one location, or for the head office when no id is passed,
 * using data read from LocaitorFeedProvider. onCreateView inflates the layout and reads the id and
 * label from the host activity's intent. onActivityCreated asks the activity for a loader id and
 * starts a CursorLoader, whose result reaches populateGrid. populateGrid checks the first row with
 * the has* helpers and adds one tile per non-empty group, each wired to an activity or external
 * intent. The helpers read columns by position, so they depend on the projection order in
 * onCreateLoader.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class LocaitorMainFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Shared "unset" marker for both the section colour and the tile drawable resource; newTile
     * treats -1 as "leave the layout's own background".
     */
    private static final int NO_COLOUR_SELECTED = -1;
    /**
     * Fixed column count; populateGrid derives the row count from it.
     */
    private static final int COLUMNS = 3;
    /**
     * Comes from the host activity in onAttach and is cleared in onDestroy; onActivityCreated
     * needs it to be non-null.
     */
    private IfLoaderIdFactory loaderIdFactory;
    /**
     * Checked in onCreateLoader so that only the loader this fragment started gets a cursor.
     */
    private int typesLoaderId = 0;
    private String label = "";
    /**
     * A value of 0 means "no location chosen", which makes onCreateLoader select the head office.
     * populateGrid later overwrites it with column 17 so that tiles pass the real id.
     */
    private long identifier = 0;
    /**
     * Subject line for the email tile, read from resources in onCreateView.
     */
    private String subject = "";
    /**
     * Saved in onCreateView so newTile can inflate tiles later, when the loader finishes.
     */
    private LayoutInflater inflater;
    /**
     * Root view that populateGrid, enableOverlay and the banner lookup search for child views.
     */
    private View view;
    // the colour assigned for this section
    private int mySectionColor = NO_COLOUR_SELECTED;
    /**
     * Drawable resource for tile backgrounds; when set, newTile uses it instead of mySectionColor.
     */
    private int myTileDrawableRes = NO_COLOUR_SELECTED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        view = inflater
                .inflate(R.layout.fragment_locaitor_main, container, false);

        // The id and label come from the activity's intent, not from fragment arguments. A missing
        // "id" extra keeps the current value (0 on first creation).
        Intent args = getActivity().getIntent();
        BancappApplication application = (BancappApplication) getActivity().getApplication();

        identifier = args.getLongExtra("id", identifier);
        subject = getString(R.string.enquiry_subject);
        label = args.getStringExtra("label");
        // Analytics bundle: category "visits", action "InternalContent" and the incoming label,
        // handed to the application's logFirebaseEvent.
        Bundle params = new Bundle();
        params.putString("category", "visits");
        params.putString("action", "InternalContent");
        params.putString("label", label);
        application.logFirebaseEvent(params);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, with a message naming the activity, if the host cannot supply
        // loader ids; otherwise the failure would appear later as a bare cast or null error.
        try {
            loaderIdFactory = (IfLoaderIdFactory) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName()
                    + " must implement "
                    + IfLoaderIdFactory.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaderIdFactory = null;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view and inflater are set before any loader result reaches
        // populateGrid.
        typesLoaderId = loaderIdFactory.createLoaderId();
        super.getLoaderManager().initLoader(typesLoaderId, null, this);
    }

    /**
     * Returns true when at least one activity can handle the intent. MATCH_DEFAULT_ONLY limits the
     * match to activities that declare CATEGORY_DEFAULT, which is what startActivity resolves
     * against.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void setSectionColour(int sectionColor) {
        this.mySectionColor = sectionColor;
    }

    public void setTileDrawable(int tileDrawableRes) {
        this.myTileDrawableRes = tileDrawableRes;
    }

    /**
     * Inflates one tile without attaching it to root; root only supplies layout params. A drawable
     * resource takes precedence over the section colour.
     */
    private View newTile(Context context, ViewGroup root) {
        View tile = inflater.inflate(R.layout.main_tile_locaitor, root, false);
        if (myTileDrawableRes != NO_COLOUR_SELECTED) {
            tile.setBackgroundResource(myTileDrawableRes);
        } else if (mySectionColor != NO_COLOUR_SELECTED) {
            // mySectionColor is treated as a colour resource id, not an ARGB value, because it
            // goes through ContextCompat.getColor.
            tile.setBackgroundColor(ContextCompat.getColor(context, mySectionColor));
        }

        return tile;
    }

    /**
     * Each has* and get* helper calls moveToFirst, so only the first row is examined and the
     * cursor position is reset every time. This method returns true when any of columns 8 to 12
     * holds a non-empty string; the !hasNumbers guards stop checking after the first hit.
     */
    private boolean hasNumbers(Cursor cursor) {
        boolean hasNumbers = false;
        if (cursor != null && cursor.moveToFirst()) {
            //telePhone = index: 8
            if (cursor.getString(8) != null
                    && cursor.getString(8).length() > 0) {
                hasNumbers = true;
            }

            //faxNumber = index: 9
            if (!hasNumbers && cursor.getString(9) != null
                    && cursor.getString(9).length() > 0) {
                hasNumbers = true;
            }

            //internationalNumber = index: 10
            if (!hasNumbers && cursor.getString(10) != null
                    && cursor.getString(10).length() > 0) {

                hasNumbers = true;
            }

            //stolenCardsHotline = index: 11
            if (!hasNumbers && cursor.getString(11) != null
                    && cursor.getString(11).length() > 0) {

                hasNumbers = true;
            }

            //stolenCardsInternational = index: 12
            if (!hasNumbers && cursor.getString(12) != null
                    && cursor.getString(12).length() > 0) {

                hasNumbers = true;
            }
        }
        return hasNumbers;
    }

    private boolean hasOpeningHours(Cursor cursor) {
        boolean hasOpeningHours = false;
        if (cursor != null && cursor.moveToFirst()) {
            //tradingHours = index: 2
            if (cursor.getString(2) != null
                    && cursor.getString(2).length() > 0) {
                hasOpeningHours = true;
            }
        }
        return hasOpeningHours;
    }

    private boolean hasEmails(Cursor cursor) {
        boolean hasEmails = false;
        if (cursor != null && cursor.moveToFirst()) {
            //email = index: 3
            if (cursor.getString(3) != null
                    && cursor.getString(3).length() > 0) {
                hasEmails = true;
            }
        }
        return hasEmails;
    }

    /**
     * True when the street address (4) or the postal address (5) is non-empty.
     */
    private boolean hasAddresses(Cursor cursor) {
        boolean hasAddresses = false;
        if (cursor != null && cursor.moveToFirst()) {
            //address = index: 4
            if (cursor.getString(4) != null
                    && cursor.getString(4).length() > 0) {
                hasAddresses = true;
            }

            //postalAddress = index: 5
            if (!hasAddresses && cursor.getString(5) != null
                    && cursor.getString(5).length() > 0) {
                hasAddresses = true;
            }
        }
        return hasAddresses;
    }

    /**
     * Both coordinates must be non-zero. A location at latitude 0 or longitude 0 therefore gets no
     * map or coordinates.
     */
    private boolean hasMap(Cursor cursor) {
        boolean hasMap = false;
        if (cursor != null && cursor.moveToFirst()) {
            // lat = index: 6
            // lng = index: 7
            if (cursor.getDouble(6) != 0
                    && cursor.getDouble(7) != 0) {
                hasMap = true;
            }
        }
        return hasMap;
    }

    /**
     * Column 16 is an integer flag; only the value 1 shows the tile, so 0, null (read as 0) or 2
     * all hide it.
     */
    private boolean hasAdditionalInfo(Cursor cursor) {
        boolean hasAdditionalInfo = false;
        if (cursor != null && cursor.moveToFirst()) {
            //additionalInfo = index: 16
            if (cursor.getInt(16) == 1) {
                hasAdditionalInfo = true;
            }
        }
        return hasAdditionalInfo;
    }

    private boolean hasFacebook(Cursor cursor) {
        boolean hasFacebook = false;
        if (cursor != null && cursor.moveToFirst()) {
            //facebookId = index: 14
            if (cursor.getString(14) != null
                    && cursor.getString(14).length() > 0) {
                hasFacebook = true;
            }
        }
        return hasFacebook;
    }

    private boolean hasTwitter(Cursor cursor) {
        boolean hasTwiter = false;
        if (cursor != null && cursor.moveToFirst()) {
            //twitterName = index: 15
            if (cursor.getString(15) != null
                    && cursor.getString(15).length() > 0) {
                hasTwiter = true;
            }
        }
        return hasTwiter;
    }

    /**
     * Returns "" rather than null when there is no row or the column is empty, so callers can pass
     * the result on without a null check.
     */
    private String getEmail(Cursor cursor) {
        String email = "";
        if (cursor != null && cursor.moveToFirst()) {
            //email = index: 3
            if (cursor.getString(3) != null
                    && cursor.getString(3).length() > 0) {
                email = cursor.getString(3);
            }
        }
        return email;
    }

    private String getFacebookUrl(Cursor cursor) {
        String facebookUrl = "";
        if (cursor != null && cursor.moveToFirst()) {
            //facebookId = index: 14
            if (cursor.getString(14) != null
                    && cursor.getString(14).length() > 0) {
                facebookUrl = cursor.getString(14);
            }
        }
        return facebookUrl;
    }

    private String getTwitterUrl(Cursor cursor) {
        String twiterUrl = "";
        if (cursor != null && cursor.moveToFirst()) {
            //twitterName = index: 15
            if (cursor.getString(15) != null
                    && cursor.getString(15).length() > 0) {
                twiterUrl = cursor.getString(15);
            }
        }
        return twiterUrl;
    }

    /**
     * Returns 0 when the cursor is null or empty, the same value hasMap treats as "no
     * coordinates".
     */
    private double getLat(Cursor cursor) {
        double lat = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lat = cursor.getDouble(6);
        }
        return lat;
    }

    private double getLon(Cursor cursor) {
        double lon = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lon = cursor.getDouble(7);
        }
        return lon;
    }

    /**
     * Every tile builder follows the same pattern: inflate through newTile, set the text and a
     * tinted icon, then attach a click handler. The detail screens receive the id, section colour
     * and label.
     */
    private View getNumbersTile(SectionMainGridLayout layout) {
        View numberGridView = newTile(getActivity(), layout);
        TextView tileText = (TextView) numberGridView.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.numbers));

        ImageView tileIcon = (ImageView) numberGridView.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_phone_numbers));

        // Set OnClickListener so we can open the info screen when clicked
        numberGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), ContactNumbersActivity.class);
                    // identifier is read when the tile is clicked, not when it is built, so it
                    // carries the value populateGrid stored from column 17.
                    intent.putExtra("id", identifier);
                    intent.putExtra("sectionColor", mySectionColor);
                    intent.putExtra("label", label);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return numberGridView;
    }

    private View getOpeningHoursTile(SectionMainGridLayout layout) {
        View openingHoursView = newTile(getActivity(), layout);
        TextView tileText = (TextView) openingHoursView.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.trading_hours));

        ImageView tileIcon = (ImageView) openingHoursView.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_opening_hours));

        // Set OnClickListener so we can open the info screen when clicked
        openingHoursView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), OpeningHoursActivity.class);
                    intent.putExtra("id", identifier);
                    intent.putExtra("sectionColor", mySectionColor);
                    intent.putExtra("label", label);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return openingHoursView;
    }

    private View getEmailsTile(SectionMainGridLayout layout, final String email) {
        View emailView = newTile(getActivity(), layout);
        TextView tileText = (TextView) emailView.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.email));

        ImageView tileIcon = (ImageView) emailView.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_email));

        // Set OnClickListener so we can open the info screen when clicked
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Hands the address and the resource subject to any app that accepts
                    // ACTION_SEND with type text/html; the chooser lets the user pick one each
                    // time.
                    Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
                    sendEmail.setType("text/html");
                    sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                    sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    startActivity(Intent.createChooser(sendEmail, "Send Email"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return emailView;
    }

    private View getAddressesTile(SectionMainGridLayout layout) {
        View addressesView = newTile(getActivity(), layout);
        TextView tileText = (TextView) addressesView.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.addresses));

        ImageView tileIcon = (ImageView) addressesView.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_addresses));

        // Set OnClickListener so we can open the info screen when clicked
        addressesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), AddressesActivity.class);
                    intent.putExtra("id", identifier);
                    intent.putExtra("sectionColor", mySectionColor);
                    intent.putExtra("label", label);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return addressesView;
    }

    private View getMapTile(SectionMainGridLayout layout, final double lat, final double lon) {
        View mapTile = newTile(getActivity(), layout);
        TextView tileText = (TextView) mapTile.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.map));

        ImageView tileIcon = (ImageView) mapTile.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_map));

        // Set OnClickListener so we can open the info screen when clicked
        mapTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), LocaitorMapActivity.class);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    // A fixed zoom level of 20 is passed along with the coordinates and the usual
                    // id, colour and label extras.
                    intent.putExtra("zoom", 20f);
                    intent.putExtra("id", identifier);
                    intent.putExtra("sectionColor", mySectionColor);
                    intent.putExtra("label", label);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return mapTile;
    }

    private View getAdditionalInfoTile(SectionMainGridLayout layout) {
        View additionalInfoView = newTile(getActivity(), layout);
        TextView tileText = (TextView) additionalInfoView.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.additional_info));

        ImageView tileIcon = (ImageView) additionalInfoView.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_information));

        // Set OnClickListener so we can open the info screen when clicked
        additionalInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), AdditionalInfoDetailsActivity.class);
                    intent.putExtra("id", identifier);
                    intent.putExtra("label", label);
                    intent.putExtra("sectionColor", mySectionColor);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return additionalInfoView;
    }

    private View getFacebookTile(SectionMainGridLayout layout, final String facebookUrl) {
        View facebookTile = newTile(getActivity(), layout);
        TextView tileText = (TextView) facebookTile.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.facebook));

        ImageView tileIcon = (ImageView) facebookTile.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_facebook));

        // Set OnClickListener so we can open the info screen when clicked
        facebookTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Takes the last "/"-separated segment as the page id, so "a/b/somePage" becomes
                // "somePage". A value without slashes is used whole.
                String facebookId = "";
                if (facebookUrl != null) {
                    String facebookUrls[] = facebookUrl.split("/");
                    if (facebookUrls.length > 0) {
                        facebookId = facebookUrls[facebookUrls.length - 1];
                    }
                }
                Uri uri = Uri.parse("fb://page/" + facebookId);
                Intent caller = new Intent(Intent.ACTION_VIEW, uri);
                if (!isIntentAvailable(getActivity(), caller)) {
                    try {
                        caller = new Intent(Intent.ACTION_VIEW);
                        caller.setData(Uri.parse(facebookUrl));
                        startActivity(caller);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        startActivity(caller);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return facebookTile;
    }

    private View getTwitterTile(SectionMainGridLayout layout, final String twitterUrl) {
        View twitterTile = newTile(getActivity(), layout);
        TextView tileText = (TextView) twitterTile.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.twitter));

        ImageView tileIcon = (ImageView) twitterTile.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_twitter));

        // Set OnClickListener so we can open the info screen when clicked
        twitterTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String twitterId = "";
                if (twitterUrl != null) {
                    // File.separator is "/" on Android, so this also keeps the last path segment,
                    // for example "x/someName" gives "someName".
                    String twitterUrls[] = twitterUrl.split(File.separator);
                    if (twitterUrls.length > 0) {
                        twitterId = twitterUrls[twitterUrls.length - 1];
                    }
                }
                try {
                    // The app-scheme link is tried first; a missing handler triggers the web
                    // profile link.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?screen_name=" + twitterId)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/#!/" + twitterId)));
                }
            }
        });
        return twitterTile;
    }

    private View getDirectionTile(SectionMainGridLayout layout, final double lat, final double lon) {
        View directionTile = newTile(getActivity(), layout);
        TextView tileText = (TextView) directionTile.findViewById(R.id.tile_text);
        tileText.setText(getString(R.string.direction));

        ImageView tileIcon = (ImageView) directionTile.findViewById(R.id.tile_icon);
        tileIcon.setColorFilter(getResources().getColor(R.color.tint_color_connect_with_us));
        tileIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_tile_direction));

        // Set OnClickListener so we can open the info screen when clicked
        directionTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Locale.ENGLISH makes %f use a dot as decimal separator, so 51.5 and -0.12 format
                // as "51.500000,-0.120000" and the comma between them stays unambiguous. The label
                // is appended in parentheses.
                String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", lat, lon, label);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(geoUri));
                startActivity(intent);
            }
        });


        return directionTile;
    }

    /**
     * Shows the banner overlay with the location name (column 1) and the main telephone number
     * (column 8). It reads only column 8, so a location with only fax or hotline numbers gets the
     * numbers tile but no overlay.
     */
    private void enableOverlay(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {

            //check head number
            //telePhone = index: 8
            final String number = cursor.getString(8);
            if (number != null && number.length() > 0) {

                // Local variable taken from the cursor's name column; it hides the label field,
                // which holds the intent label.
                String label = cursor.getString(1);
                ImageView overlayIcon = (ImageView) view.findViewById(R.id.overlay_phone);
                overlayIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_contact_us_banner));
                overlayIcon.setColorFilter(getResources().getColor(R.color.tint_color_locaitor_banner));
                TextView overlayHeader = (TextView) view.findViewById(R.id.overlay_header);
                overlayHeader.setText(label);
                TextView overlayNumber = (TextView) view.findViewById(R.id.overlay_number);
                overlayNumber.setText(number);
                LinearLayout overlay = (LinearLayout) view.findViewById(R.id.overlay);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL only fills in the dialer, so no call permission is
                            // needed.
                            Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    
    private void populateGrid(Cursor cursor){
        SectionMainGridLayout gridLayout = (SectionMainGridLayout) view.findViewById(R.id.grid);
        if (gridLayout != null) {
            // Cleared first so that a repeated load result does not duplicate tiles.
            gridLayout.removeAllViews();

            if (cursor != null && cursor.moveToFirst()) {

                //saving identifier
                //needed if it's the head office
                identifier = cursor.getLong(17);

                boolean hasNumbers = hasNumbers(cursor);
                boolean hasOpeningHours = hasOpeningHours(cursor);
                boolean hasEmails = hasEmails(cursor);
                boolean hasAddresses = hasAddresses(cursor);
                boolean hasMap = hasMap(cursor);
                boolean hasAdditionalInfo = hasAdditionalInfo(cursor);
                boolean hasFacebook = hasFacebook(cursor);
                boolean hasTwitter = hasTwitter(cursor);

                // image is at position 13
                String imageUrl = cursor.getString(13);
                ImageView imageView = (ImageView ) view.findViewById(R.id.location_banner);
                // Loads the remote banner and shows the bundled image while it loads; when there
                // is no URL the bundled image is used directly.
                if (!StringUtils.isEmpty(imageUrl)) {
                    Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.location_banner).into(imageView);
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.location_banner));
                }

                // One extra slot is added to the tile count before rows are computed. Example: 4
                // tiles give count 5, so rows = 1 and lastRowCount = 2, which rounds up to
                // mNumRows = 2.
                int count = getTileCount(hasNumbers, hasOpeningHours, hasEmails, hasAddresses,
                        hasMap, hasAdditionalInfo, hasFacebook, hasTwitter) + 1;

                int rows = count / COLUMNS;
                int lastRowCount = count % COLUMNS;
                gridLayout.mNumColumns = COLUMNS;
                if (lastRowCount == 0) {
                    gridLayout.mNumRows = rows;
                } else {
                    gridLayout.mNumRows = rows + 1;
                }
                // Tiles are added in a fixed order (numbers, hours, email, addresses, map, info,
                // Facebook, Twitter), so the grid position depends only on which groups are
                // present.
                if (hasNumbers) {
                    final View grid_item_numbers = getNumbersTile(gridLayout);
                    gridLayout.addView(grid_item_numbers);

                    //creating overlay
                    enableOverlay(cursor);
                }
                if (hasOpeningHours) {
                    final View grid_item_openingHours = getOpeningHoursTile(gridLayout);
                    gridLayout.addView(grid_item_openingHours);
                }
                if (hasEmails) {
                    final View grid_item_emails = getEmailsTile(gridLayout, getEmail(cursor));
                    gridLayout.addView(grid_item_emails);
                }
                if (hasAddresses) {
                    final View grid_item_addresses = getAddressesTile(gridLayout);
                    gridLayout.addView(grid_item_addresses);
                }
                if (hasMap) {
                    final View grid_item_map = getMapTile(gridLayout,
                            getLat(cursor), getLon(cursor));
                    gridLayout.addView(grid_item_map);
                }
                if (hasAdditionalInfo) {
                    final View grid_item_additionalInfo = getAdditionalInfoTile(gridLayout);
                    gridLayout.addView(grid_item_additionalInfo);
                }
                if (hasFacebook) {
                    final View grid_item_facebook = getFacebookTile(gridLayout, getFacebookUrl(cursor));
                    gridLayout.addView(grid_item_facebook);
                }
                if (hasTwitter) {
                    final View grid_item_twitter = getTwitterTile(gridLayout, getTwitterUrl(cursor));
                    gridLayout.addView(grid_item_twitter);
                }
            }
            // Runs even when the cursor is empty, so the cleared grid is redrawn with no tiles.
            gridLayout.invalidate();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == typesLoaderId) {
            // The order of this projection defines the column indexes used by every has* and get*
            // helper (0 "_id" to 17 "id"). Inserting or reordering an entry shifts them all.
            String[] projection = {
                    "_id",
                    "name",
                    "tradingHours",
                    "email",
                    "address",
                    "postalAddress",
                    "lat",
                    "lng",
                    "phone",
                    "fax",
                    "internationalNumber",
                    "stolenCardsHotline",
                    "internationalStolenCardsHotline",
                    "pageImage",
                    "facebookId",
                    "twitterName",
                    "additionalInfo",
                    "id"
            };

            // Search by identifier if one is known,
            // otherwise load the head office
            String selectionClause;
            // The selection is built by concatenating a long, so only digits reach the clause.
            // With no id, the query returns whichever rows have headOffice=1, and only the first
            // is used.
            if (identifier != 0) {
                selectionClause = "id=" + identifier;
            } else {
                selectionClause = "headOffice=1";
            }

            return new CursorLoader(getActivity(), LocaitorFeedProvider.LOC_CONTENT_URI,
                    projection, selectionClause, null, null);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateGrid(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Counts how many of the eight content groups are present, from 0 to 8. The caller adds one
     * more slot before laying out rows.
     */
    private int getTileCount(boolean hasNumbers, boolean hasOpeningHours, boolean hasEmails,
                             boolean hasAddresses, boolean hasMap, boolean hasAdditionalInfo,
                             boolean hasFacebook, boolean hasTwitter) {
        int count = 0;
        if (hasNumbers) {
            count++;
        }
        if (hasOpeningHours) {
            count++;
        }
        if (hasEmails) {
            count++;
        }
        if (hasAddresses) {
            count++;
        }
        if (hasMap) {
            count++;
        }
        if (hasAdditionalInfo) {
            count++;
        }
        if (hasFacebook) {
            count++;
        }
        if (hasTwitter) {
            count++;
        }
        return count;
    }

}
