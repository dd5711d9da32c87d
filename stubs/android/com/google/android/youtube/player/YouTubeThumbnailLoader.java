// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served on Maven Central: only the members the app calls.
package com.google.android.youtube.player;

/** Loads the thumbnail of a video or playlist into a {@link YouTubeThumbnailView}. */
public interface YouTubeThumbnailLoader {

    void setPlaylist(String playlistId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    /** Told when a thumbnail has loaded (with its video id) or failed. */
    interface OnThumbnailLoadedListener {

        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    /** Why a thumbnail did not load. */
    enum ErrorReason {
        NETWORK_ERROR,
        UNKNOWN
    }
}
