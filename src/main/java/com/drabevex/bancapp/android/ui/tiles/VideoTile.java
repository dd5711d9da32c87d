/*
 * Shows a YouTube tile that loads a thumbnail from a playlist and, on tap, plays a video, opens
 * the playlist or opens the Play Store, depending on myYouTubeStatus. onCreate sets the status to
 * INIT when a developer key exists and to NO_VIDEO_ID when it is empty. onResume sets NEEDS_UPDATE
 * when the installed YouTube version is too old. The thumbnail callback sets COMPLETE. onResume
 * re-runs initialization after an upgrade, onPause releases the thumbnail loader, and any return
 * from a launched activity opens the playlist.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;

public class VideoTile extends FeatureBaseTile implements YouTubeThumbnailView.OnInitializedListener {
    /**
     * Request code for the player launch; onActivityResult does not check it.
     */
    private static final int REQUEST_CODE_PLAY_VIDEO = 0;
    /**
     * Values for myYouTubeStatus; onTileClick switches on them.
     */
    private static final int YOUTUBE_STATUS_INIT = 0;
    private static final int YOUTUBE_STATUS_NEEDS_UPDATE = 1;
    private static final int YOUTUBE_STATUS_COMPLETE = 2;
    /**
     * Set when there is no developer key, so no thumbnail can load; clicks then open the playlist
     * directly.
     */
    private static final int YOUTUBE_STATUS_NO_VIDEO_ID = 3;
    /**
     * Installed version codes below this switch the tile to NEEDS_UPDATE in onResume.
     */
    private static final int MIN_YOUTUBE_VERSION = 4216;
    private static final Uri GOOGLE_PLAY_YOUTUBE_URI = Uri.parse("market://details?id=com.google.android.youtube");
    @BindView(R.id.tile_icon)
    YouTubeThumbnailView myImgYoutubeIcon;
    @BindView(R.id.tile_play_icon)
    ImageView myPlayIconImage;
    private String myVideoID;
    private String myYouTubeDevKey;
    /**
     * Assigned only in onInitializationSuccess and null until then, which is why onPause checks
     * it.
     */
    private YouTubeThumbnailLoader myYouTubeLoader;
    private int myYouTubeStatus;

    private Unbinder unbinder;
    /**
     * Playlist id used both by the thumbnail loader and by the intent that opens the playlist.
     */
    private String myPlaylist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myYouTubeDevKey = getString(R.string.youtube_developer_key);
        myPlaylist = getString(R.string.play_list);
        setHasSingleClickAnimation(true);

        // With a key, the tile stays inactive until a thumbnail loads; without one, it is active
        // at once and clicks open the playlist.
        if (!TextUtils.isEmpty(myYouTubeDevKey)) {
            myYouTubeStatus = YOUTUBE_STATUS_INIT;
            setActive(false);
        } else {
            myYouTubeStatus = YOUTUBE_STATUS_NO_VIDEO_ID;
            setActive(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields; the Unbinder is kept so onDestroyView can clear them.
        unbinder = ButterKnife.bind(this, view);

        if (!TextUtils.isEmpty(myYouTubeDevKey)) {
            // Initialization completes asynchronously in onInitializationSuccess or
            // onInitializationFailure.
            myImgYoutubeIcon.initialize(myYouTubeDevKey, this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retrieve the current youTubeVersion code
        int youTubeVersion = YouTubeIntents.getInstalledYouTubeVersionCode(getActivity());
        // Check that youTube is installed, and it's version code is at least MIN_YOUTUBE_VERSION
        if (youTubeVersion < MIN_YOUTUBE_VERSION) {
            // Set the overlay visibility to show the "upgrade now" message
            if (getTileTextView() != null) {
                setText(getActivity().getString(R.string.youtube_app_upgrade));
                getTileTextView().setVisibility(View.VISIBLE);
            }
            // Overrides any earlier status, including COMPLETE, so clicks lead to the Play Store
            // until a later onResume finds a new enough version.
            myYouTubeStatus = YOUTUBE_STATUS_NEEDS_UPDATE;
        } else {
            // Hide the overlay visibility
            if (getTileTextView() != null) {
                getTileTextView().setVisibility(View.GONE);
            }

            // If the icon needs to be initialized, do so
            if (myYouTubeStatus == YOUTUBE_STATUS_NEEDS_UPDATE && !TextUtils.isEmpty(myYouTubeDevKey)) {
                // Resetting to INIT before initializing makes clicks show the "no video yet" toast
                // until the thumbnail arrives.
                myYouTubeStatus = YOUTUBE_STATUS_INIT;
                myImgYoutubeIcon.initialize(myYouTubeDevKey, this);
            } else if (myYouTubeStatus == YOUTUBE_STATUS_NEEDS_UPDATE) {
                // Without a key no thumbnail can load, so the tile falls back to opening the
                // playlist.
                myYouTubeStatus = YOUTUBE_STATUS_NO_VIDEO_ID;
            }
        }
    }

    @Override
    public void onPause() {
        // Released on every pause; onResume initializes again only when the status was
        // NEEDS_UPDATE.
        if (myYouTubeLoader != null) {
            myYouTubeLoader.release();
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, e.g. when the player finishes on video end, so the
        // user lands in the playlist.
        openPlaylist();
    }

	@Override
	public void onTileClick() {
		// Each status maps to one click action; the INIT case is last, so it needs no break.
		switch (myYouTubeStatus) {
			case YOUTUBE_STATUS_NEEDS_UPDATE:
				Intent updateIntent = new Intent(Intent.ACTION_VIEW, GOOGLE_PLAY_YOUTUBE_URI);
				startActivity(updateIntent);
				break;
			case YOUTUBE_STATUS_NO_VIDEO_ID:
				openPlaylist();
				break;
			case YOUTUBE_STATUS_COMPLETE:
				// The analytics event is logged before the launch, so it is also logged when the
				// web fallback is used.
				try {
                    Bundle params = new Bundle();
                    params.putString("category", "visits");
                    params.putString("action", "Video");
                    params.putString("label", myVideoID);

					// show the player activity in full screen mode
                    BancappApplication.getInstance().logFirebaseEvent(params);
					// Uses the vnd.youtube: scheme; if no activity handles it,
					// ActivityNotFoundException sends the user to the browser watch URL instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + myVideoID));
					intent.putExtra("VIDEO_ID", myVideoID);
					intent.putExtra("force_fullscreen", true);
					intent.putExtra("finish_on_ended", true);
					// Started for result so that returning from the player reaches
					// onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + myVideoID)));
				}
				break;
			case YOUTUBE_STATUS_INIT:
				Toast.makeText(getActivity(), getString(R.string.no_video_yet), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_video);
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
        myYouTubeLoader = loader;
        // Setting the playlist starts a thumbnail load; the loaded video's id reaches
        // onThumbnailLoaded as s.
        myYouTubeLoader.setPlaylist(myPlaylist);
        myYouTubeLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                // The id is stored whatever the status, but only a status other than NEEDS_UPDATE
                // activates the tile.
                myVideoID = s;
                // Only change status if current status is not 'update required'
                if (myYouTubeStatus != YOUTUBE_STATUS_NEEDS_UPDATE) {
                    // Activate the tile and update the status
                    setActive(true);
                    myYouTubeStatus = YOUTUBE_STATUS_COMPLETE;

                    // The thumbnail can load after onDestroyView has cleared the bound views, so
                    // the icon may be null.
                    if(myPlayIconImage != null) {
                        myPlayIconImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Errors leave the status and the tile's active state unchanged.
            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
            }
        });
    }

    /**
     * A failed initialization leaves myYouTubeLoader null and the status as it was.
     */
    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * If no app handles the playlist intent, the failure is only logged and the user sees nothing.
     */
    private void openPlaylist() {
        try {
            startActivity(YouTubeIntents.createOpenPlaylistIntent(getActivity(), myPlaylist));
        } catch (ActivityNotFoundException e) {
            Log.e(VideoTile.class.getSimpleName(), "Failed to find activity to open to view youtube videos ["
                    + e
                    + "]. Check if youtube is installed and if YouTubeIntents is returning the correct intent.");
        }
    }

}
