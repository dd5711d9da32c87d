// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served on Maven Central: only the members the app calls.
package com.google.android.youtube.player;

/** The outcome of initialising a YouTube view. */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
