// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not on
// Maven Central): the player interface with the members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void addFullscreenControlFlag(int flag);

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void seekToMillis(int millis);

    void setFullscreen(boolean fullscreen);

    void release();

    enum PlayerStyle {DEFAULT, MINIMAL, CHROMELESS}

    /**
     * This stub lists only some of the error reasons of the real API, so code that switches on a
     * reason sees no others.
     */
    enum ErrorReason {NETWORK_ERROR, NOT_PLAYABLE, INTERNAL_ERROR, UNEXPECTED_SERVICE_DISCONNECTION, UNKNOWN}

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
