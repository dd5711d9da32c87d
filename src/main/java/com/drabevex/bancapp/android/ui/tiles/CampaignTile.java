/*
 * Tile that shows one campaign from the campaign feed, chosen by its position in the sorted
 * results, and routes clicks by that campaign's data. The view starts inactive under the update
 * overlay. The loader starts once the activity exists and walks the cursor to the row whose index
 * equals the tile's int extra. From that row it fills myDisplayCampaign, sets the image and
 * accessibility text, and activates the tile. onTileClick and getContentDescription read that
 * shared field, so neither sees a campaign until a matching row has loaded.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.campaign.ui.CampaignDetailsActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.CampaignFeedProvider;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

/**
 * Campaign Tile.  This tile displays the campaign content at the position given by the
 * tile's int extra.
 *
 * On click it opens one of:
 * 1.  the campaign's content item, if it has a content id.
 * 2.  a web page, if the url starts with "http".
 * 3.  a CTA screen, if the url is a local app tour action, e.g. "localAction:showAppTour:2"
 * 4.  a CTA screen, if the url is a local connect with us action.
 */

public class CampaignTile extends FeatureBaseTile implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Prefixes tested in onTileClick; the http prefix also matches https links.
     */
    private static final String CAMPAIGN_ACTION_TOUR_PREFIX = "localAction:showAppTour:";
    private static final String CAMPAIGN_ACTION_CONNECTWITHUS_PREFIX = "localAction:showConnectWithUs:";
    private static final String CAMPAIGN_WEB_PREFIX = "http";

    /**
     * Null until onLoadFinished finds the row at this tile's position; it stays null if the feed
     * has fewer rows than that.
     */
    private Campaign myDisplayCampaign;

    /**
     * Holds one cursor row. contentId only picks the click branch, while item is what goes to the
     * details screen.
     */
    private class Campaign {
        String title;
        String imageUrl;
        int contentId;
        String url;
        int item;
        String label;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showUpdateOverlay(true);
        // Stays inactive until onLoadFinished calls setActive(true) for a matching row.
        setActive(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the overlay and the inactive state are already set when
        // results arrive.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onTileClick() {
        // Branches are tried in order, so a positive contentId wins over any url: contentId 5 with
        // an http url opens the details screen. A url matching no prefix, or a click before
        // loading, only logs a warning.
        BancappApplication bancapp = (BancappApplication) getActivity().getApplication();
        
        // displays the campaign's content item
        if (myDisplayCampaign != null && myDisplayCampaign.contentId > 0) {
            Intent intent = new Intent(getActivity(), CampaignDetailsActivity.class);
            // Passes item, not contentId, as the id extra, with the title as the label.
            intent.putExtra("id", myDisplayCampaign.item);
            intent.putExtra("label", myDisplayCampaign.title);
            bancapp.logFirebaseScreen(getActivity(), "Campaign -> Content");
            startActivity(intent);
        } else if ( myDisplayCampaign != null && !TextUtils.isEmpty(myDisplayCampaign.url)
                    && myDisplayCampaign.url.startsWith(CAMPAIGN_WEB_PREFIX)) {
            bancapp.logFirebaseScreen(getActivity(), "Campaign -> externalContent");
            // Hands the url to an app that handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(myDisplayCampaign.url));
            startActivity(intent);
        } else if(myDisplayCampaign != null && !TextUtils.isEmpty(myDisplayCampaign.url)
                    && myDisplayCampaign.url.startsWith(CAMPAIGN_ACTION_TOUR_PREFIX)) {
            Intent actionIntent = new Intent(getActivity(), CallToActionActivity.class);
            // sectionColor carries the colour resource id, while sectionColor_toolbar carries the
            // resolved colour value.
            actionIntent.putExtra("sectionColor", R.color.section_campaign);
            actionIntent.putExtra("sectionColor_toolbar",
                    ContextCompat.getColor(getActivity(), R.color.section_campaign_toolbar));
            // The full url, prefix included, such as "localAction:showAppTour:2", is passed on
            // unchanged.
            actionIntent.putExtra("url", myDisplayCampaign.url);
            startActivity(actionIntent);
        } else if(myDisplayCampaign != null && !TextUtils.isEmpty(myDisplayCampaign.url)
                && myDisplayCampaign.url.startsWith(CAMPAIGN_ACTION_CONNECTWITHUS_PREFIX)) {
            // Builds the same intent as the app tour branch; only the url prefix that led here
            // differs.
            Intent actionIntent = new Intent(getActivity(), CallToActionActivity.class);
            actionIntent.putExtra("sectionColor", R.color.section_campaign);
            actionIntent.putExtra("sectionColor_toolbar",
                    ContextCompat.getColor(getActivity(), R.color.section_campaign_toolbar));
            actionIntent.putExtra("url", myDisplayCampaign.url);
            startActivity(actionIntent);
        } else {
            Log.w(CampaignTile.class.getSimpleName(), "In legacy tile this else had a intent  " +
                    "that goes to a CTA action, but nothing to say what that CTA is. " +
                    "So this has been left out until we find what if anything this else should go to.");
        }
    }

    @Override
    protected CharSequence getContentDescription() {
        // Uses the label when the title is empty; before a campaign has loaded it returns an empty
        // string.
        if(myDisplayCampaign != null) {
            return getString(R.string.accessibility_tile_campaign,
                    TextUtils.isEmpty(myDisplayCampaign.title)?myDisplayCampaign.label:myDisplayCampaign.title);
        }
        return "";
    }

/*--------------------------------------------------------------------------------------------------------*
 *  Loader Manager
 *--------------------------------------------------------------------------------------------------------*/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id",
                "title",
                "imageUrl",
                "ordering",
                "contentId",
                "url",
                "item",
                "label"
        };
        // Rows are sorted by appTour, then _id, and that order fixes which row each position
        // counted in onLoadFinished refers to.
        return new CursorLoader(getActivity(),
                CampaignFeedProvider.CAMPAIGN_CONTENT_URI,
                projection,
                null,
                null,
                "appTour, _id ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Walks from the first row, counting positions until one equals stick, which comes from
        // getIntExtra(0). For example, stick 2 skips rows 0 and 1 and reads row 2; with only two
        // rows the loop ends and no campaign is set.
        data.moveToFirst();
        
        int position = 0;
        int stick = getIntExtra(0);
        
        while(!data.isAfterLast()) {
            if(position == stick) {
                myDisplayCampaign = new Campaign();
                myDisplayCampaign.title = data.getString(data.getColumnIndex("title"));
                myDisplayCampaign.imageUrl = data.getString(data.getColumnIndex("imageUrl"));
                myDisplayCampaign.contentId = data.getInt(data.getColumnIndex("contentId"));
                myDisplayCampaign.url = data.getString(data.getColumnIndex("url"));
                myDisplayCampaign.item = data.getInt(data.getColumnIndex("item"));
                myDisplayCampaign.label = data.getString(data.getColumnIndex("label"));

                // The image is set only for a non-empty imageUrl; otherwise the base tile's image
                // stays.
                if(!TextUtils.isEmpty(myDisplayCampaign.imageUrl)) {
                    setImage(myDisplayCampaign.imageUrl);
                }
                String title = TextUtils.isEmpty(myDisplayCampaign.title)?myDisplayCampaign.label:myDisplayCampaign.title;
                // Sets the description on the tile view directly, using the same title-or-label
                // choice as getContentDescription.
                getTileView().setContentDescription(getString(R.string.accessibility_tile_campaign,
                        title));
                setActive(true);
                
                // Destroying the loader stops further callbacks, so later feed changes do not
                // rebind this tile; break then leaves the loop.
                getLoaderManager().destroyLoader(getLoaderId());
                break;
            } else {
                position++;
                data.moveToNext();
            }
        }
        // The overlay is hidden whether or not a row matched.
        showUpdateOverlay(false);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Do nothing
    }
}
