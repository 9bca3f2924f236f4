// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API, not
// on Maven Central). It cannot stream from YouTube here; its player keeps the loaded video id, the
// position, the duration and the play state, moves the position on with the clock while playing and
// reports the same listener events as the real player.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** Length the stand-in gives every loaded video, since it cannot ask YouTube. */
    public static final int VIDEO_DURATION_MILLIS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Unlike the real view, which can report onInitializationFailure, this stub ignores the
        // developer key and always reports success, with wasRestored false.
        final Player player = new Player();
        // The real view reports initialization asynchronously, after the service has connected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private int duration;
        private int position;
        private long playingSince;
        private boolean playing;
        private boolean released;
        private boolean fullscreen;
        private int normalHeight;
        private final Runnable endOfVideo = new Runnable() {
            @Override
            public void run() {
                if (playing && getCurrentTimeMillis() >= duration) {
                    position = duration;
                    playing = false;
                    if (playbackListener != null) playbackListener.onStopped();
                    if (stateListener != null) stateListener.onVideoEnded();
                }
            }
        };

        private void check() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            check();
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            check();
            playbackListener = listener;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            // The flag is ignored here, while the real player uses such flags to change how it
            // handles full screen.
            check();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // The style is ignored here, while the real player shows fewer controls for MINIMAL
            // and none for CHROMELESS.
            check();
        }

        @Override
        public void loadVideo(final String id) {
            check();
            videoId = id;
            duration = VIDEO_DURATION_MILLIS;
            position = 0;
            playing = false;
            if (stateListener != null) stateListener.onLoading();
            // Loading finishes later and, as with the real player, playback then starts by itself.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || !id.equals(videoId)) return;
                    if (stateListener != null) stateListener.onLoaded(id);
                    if (stateListener != null) stateListener.onVideoStarted();
                    play();
                }
            });
        }

        @Override
        public void play() {
            check();
            if (videoId == null || playing) return;
            if (position >= duration) position = 0;
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.removeCallbacks(endOfVideo);
            handler.postDelayed(endOfVideo, duration - position);
            if (playbackListener != null) playbackListener.onPlaying();
        }

        @Override
        public void pause() {
            check();
            if (!playing) return;
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(endOfVideo);
            if (playbackListener != null) playbackListener.onPaused();
        }

        @Override
        public boolean isPlaying() {
            check();
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            check();
            if (!playing) return position;
            return (int) Math.min(duration, position + (SystemClock.uptimeMillis() - playingSince));
        }

        @Override
        public int getDurationMillis() {
            check();
            return duration;
        }

        @Override
        public void seekToMillis(int millis) {
            check();
            position = Math.max(0, Math.min(duration, millis));
            playingSince = SystemClock.uptimeMillis();
            if (playing) {
                handler.removeCallbacks(endOfVideo);
                handler.postDelayed(endOfVideo, duration - position);
            }
            if (playbackListener != null) playbackListener.onSeekTo(position);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            check();
            // With FULLSCREEN_FLAG_CUSTOM_LAYOUT the host lays itself out; the view only fills its
            // parent while full screen and gets its own height back afterwards.
            if (fullscreen == this.fullscreen || getLayoutParams() == null) return;
            this.fullscreen = fullscreen;
            if (fullscreen) {
                normalHeight = getLayoutParams().height;
                getLayoutParams().height = LayoutParams.MATCH_PARENT;
            } else {
                getLayoutParams().height = normalHeight;
            }
            requestLayout();
        }

        @Override
        public void release() {
            if (released) return;
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(endOfVideo);
            released = true;
        }
    }
}
