// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served on Maven Central: only the members the app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Intents that open YouTube content, and the installed YouTube app's version. */
public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    /** The version code of the installed YouTube app, or -1 when it is not installed. */
    @SuppressWarnings("deprecation")
    public static int getInstalledYouTubeVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Views the playlist: in the YouTube app when it handles the link, else in a browser. */
    public static Intent createOpenPlaylistIntent(Context context, String playlistId) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/playlist?list=" + Uri.encode(playlistId)));
    }
}
