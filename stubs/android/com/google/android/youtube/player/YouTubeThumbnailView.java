// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served on Maven Central: only the members the app calls. No thumbnail is fetched (no network);
// the thumbnail service is reported missing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that shows a video's thumbnail once a loader has been initialised for it. */
public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Asks for a thumbnail loader. The answer comes later on the main thread; here it is always
     * that the service is missing.
     */
    public void initialize(String developerKey, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubeThumbnailView.this,
                        YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }

    /** Told whether a thumbnail loader could be made for the view. */
    public interface OnInitializedListener {

        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
