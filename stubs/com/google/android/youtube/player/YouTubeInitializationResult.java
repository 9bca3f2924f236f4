// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player
// API, not on Maven Central): why a player could not be initialized.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, INVALID_APPLICATION_SIGNATURE, DEVELOPER_KEY_INVALID
}
