// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): why initializing a YouTube view failed (never happens here).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
