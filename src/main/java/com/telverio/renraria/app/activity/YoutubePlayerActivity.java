/*
 * Plays one YouTube video, taken from the "youtubeLink" intent extra, in a chromeless YouTube
 * player driven by the activity's own controls: play/pause, 10-second back and forward jumps, a
 * fullscreen toggle and a seek bar. onCreate calls initViews, which wires the controls and hands
 * this activity to the player view; onInitializationSuccess then stores the player, attaches the
 * two inner listeners and loads the video id. The isPlaying flag is shared by the click handler,
 * the playback listener and onStart, and keeps the play/pause icon in step with the player. Once
 * playback starts, a one-second timer refreshes the seek bar and time labels, and the lifecycle
 * callbacks pause, resume and release the player.
 */
package com.telverio.renraria.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.util.MyCustomFrameLayout;
import com.telverio.renraria.app.util.YouTubeFailureRecoveryActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * One onClick serves all four control buttons, telling them apart by comparing the clicked view
 * with the stored layouts.
 */
public class YoutubePlayerActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private YouTubePlayerView youTubePlayerView;
    private MyPlaybackEventListener playbackEventListener;
    private MyPlayerStateChangeListener playerStateChangeListener;
    /**
     * Null until onInitializationSuccess stores it, and set back to null on a service
     * disconnection error or in onDestroy.
     */
    private YouTubePlayer player;

    private LinearLayout ll_Backward, ll_Forward, ll_PlayPause, ll_FullScreen;
    private ImageView iv_PlayPause, iv_FullScreen;
    private TextView tv_CurrentTime, tv_RemainingTime;
    private SeekBar seekBar;
    private View player_controls;

    private String youtubeLink, youtubeVideoId;
    /**
     * isPlaying is set true by the play button and onPlaying, and false by the pause button and
     * onStopped; isFullScreen starts from the screen orientation in initViews.
     */
    private boolean isPlaying = false, isFullScreen, isDownload;
    /**
     * Last seek bar position in milliseconds, written on each timer tick.
     */
    private int progress = 0;
    private Handler mainHandler;

    /**
     * Bundle key under which the video id survives activity recreation.
     */
    private static final String KEY_CURRENT_VIDEO_ID = "currentVideoId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_youtube_player);
        // Must follow setContentView, because initViews looks up every control by id.
        initViews();
    }

    private void initViews() {
        // youtubeLink must be present: onInitializationSuccess passes it to getYoutubeVideoId,
        // which splits it.
        Bundle bundle = getIntent().getExtras();
        youtubeLink = bundle.getString("youtubeLink");
        isDownload = bundle.getBoolean("isDownload", false);
        youTubePlayerView = findViewById(R.id.youtube_view);

        ll_Backward = findViewById(R.id.ll_Backward);
        ll_Forward = findViewById(R.id.ll_Forward);
        ll_PlayPause = findViewById(R.id.ll_PlayPause);
        ll_FullScreen = findViewById(R.id.ll_FullScreen);

        seekBar = findViewById(R.id.seekBar);
        tv_CurrentTime = findViewById(R.id.tv_CurrentTime);
        tv_RemainingTime = findViewById(R.id.tv_RemainingTime);

        iv_PlayPause = findViewById(R.id.iv_PlayPause);
        iv_FullScreen = findViewById(R.id.iv_FullScreen);

        player_controls = findViewById(R.id.player_controls);

        ll_Backward.setOnClickListener(this);
        ll_Forward.setOnClickListener(this);
        ll_PlayPause.setOnClickListener(this);
        ll_FullScreen.setOnClickListener(this);

        // The developer key is read from the manifest meta-data.
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String key = ai.metaData.getString("developer_key");
        // Player initialization finishes later through the listener callbacks on this activity, so
        // the listeners created just below already exist when onInitializationSuccess attaches
        // them.
        youTubePlayerView.initialize(key, this);

        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();

        iv_PlayPause.setVisibility(View.VISIBLE);
        iv_FullScreen.setVisibility(View.VISIBLE);

        // On the first call isPlaying is still false, so the pause icon shows only when onClick's
        // catch block reruns initViews during playback.
        if (isPlaying) {
            Drawable img = getResources().getDrawable(R.drawable.ic_pause_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_PlayPause.setBackground(img);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_play_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_PlayPause.setBackground(img);
        }

        // Portrait starts not fullscreen with the expand icon, landscape starts fullscreen with
        // the minimize icon; any other orientation value leaves isFullScreen unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            Drawable img = getResources().getDrawable(R.drawable.ic_fullscreen_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_FullScreen.setBackground(img);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            Drawable img = getResources().getDrawable(R.drawable.ic_minimize_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_FullScreen.setBackground(img);
        }

         // The bar's max is the video duration in milliseconds (set in startSeekBarProgress), so
         // its progress passes straight to seekToMillis; seeking happens only when the thumb is
         // released, e.g. releasing at 90000 seeks to 1:30.
         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("PROGRESS_CHANGED", "111 :: "+seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("START_TOUCH", "222 :: "+seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("STOP_TOUCH", "333 :: "+seekBar.getProgress());
                if (player != null)
                    player.seekToMillis(seekBar.getProgress());
            }
        });

         MyCustomFrameLayout my_frame_layout = findViewById(R.id.my_frame_layout);
         my_frame_layout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // A tap anywhere on the frame shows hidden controls or hides visible ones.
                 setControlsVisibility(!(player_controls.getVisibility() == View.VISIBLE));
             }
         });
    }

    /**
     * Showing sets alpha to 0 before making the view visible, so the controls fade in instead of
     * popping up. Passing a null listener removes any hide listener left on the view's animator,
     * which would otherwise set the controls GONE when the show animation ends. Hiding slides the
     * controls down by their own height while fading, and sets GONE only once the animation has
     * ended so they stay visible until the fade is done.
     */
    private void setControlsVisibility(boolean show) {
        if (show) {
            player_controls.setAlpha(0f);
            player_controls.setVisibility(View.VISIBLE);
            player_controls.animate().translationY(0).alpha(1.0f).setDuration(500).setListener(null);
        } else {
            player_controls.animate().translationY(player_controls.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    player_controls.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        // Stored so the click handler, timer and lifecycle methods can reach the player.
        this.player = player;
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        // Specify that we want to handle fullscreen behavior ourselves.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        // When restored is true the player keeps its own state, so the video is not loaded again
        // and youtubeVideoId comes from onRestoreInstanceState instead.
        if (!restored) {
            youtubeVideoId = getYoutubeVideoId(youtubeLink);

            //Load the video.
            if (youtubeVideoId != null && !youtubeVideoId.isEmpty())
                player.loadVideo(youtubeVideoId);
            else {
                // Reached when the link has no 11-character token, because getYoutubeVideoId then
                // returns an empty string.
                Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                finish();
            }
            setControlsVisibility(true);
            // Chromeless hides the player's built-in controls, leaving the activity's controls as
            // the only ones.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerView;
    }

    @Override
    public void onClick(View v) {
        try {
            // Each branch updates the flag and icon first, then calls the player.
            if (v == ll_PlayPause) {
                if (isPlaying) {
                    isPlaying = false;
                    Drawable img = getResources().getDrawable(R.drawable.ic_play_icon);
                    img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
                    iv_PlayPause.setBackground(img);
                    player.pause();
                } else {
                    isPlaying = true;
                    Drawable img = getResources().getDrawable(R.drawable.ic_pause_icon);
                    img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
                    iv_PlayPause.setBackground(img);
                    player.play();
                }
            } else if (v == ll_Backward) {
                // Jumps back only when the current time is over 11000 ms, so at least 1 s remains
                // after the jump: at 10500 ms, 500 is not above 1000 and nothing happens; at 25000
                // ms the player seeks to 15000.
                if (player.getCurrentTimeMillis() >= 10 * 1000 && (player.getCurrentTimeMillis() - (10 * 1000)) > 1000)
                    player.seekToMillis(player.getCurrentTimeMillis() - (10 * 1000));
            } else if (v == ll_Forward) {
                // Jumps forward only when the target stays before the end: at 50000 ms in a 55000
                // ms video the target 60000 is too far, so nothing happens.
                if ((player.getCurrentTimeMillis() + (10 * 1000)) < player.getDurationMillis())
                    player.seekToMillis(player.getCurrentTimeMillis() + (10 * 1000));
            } else if (v == ll_FullScreen) {
                if (isFullScreen) {
                    isFullScreen = false;
                    // The custom layout flag set in onInitializationSuccess means setFullscreen
                    // leaves the layout to this activity.
                    player.setFullscreen(false);
                    Drawable img = getResources().getDrawable(R.drawable.ic_fullscreen_icon);
                    img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
                    iv_FullScreen.setBackground(img);
                } else {
                    isFullScreen = true;
                    player.setFullscreen(true);
                    Drawable img = getResources().getDrawable(R.drawable.ic_minimize_icon);
                    img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
                    iv_FullScreen.setBackground(img);
                }
            }
        } catch (Exception e) {
            // Any failure, such as calling the player before it exists or after it was released,
            // logs the error and reruns initViews, which initializes the player view again and
            // resets the icons.
            e.printStackTrace();
            initViews();
        }
    }

    /**
     * Sets the bar's max to the duration and starts a timer that lasts the full duration with
     * one-second ticks. onPlaying calls this on every start or resume, so each of those starts a
     * new timer.
     */
    private void startSeekBarProgress(int videoDuration, int currentPosition) {
        seekBar.setMax(videoDuration);
        new CountDownTimer(videoDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    // Ticks do nothing while the player is missing or not playing, so a paused
                    // video freezes the bar and labels.
                    if (player != null && player.isPlaying()) {
                        tv_CurrentTime.setText(getCurrentAndRemainingTime("current"));
                        tv_RemainingTime.setText("-" + getCurrentAndRemainingTime("remaining"));
                        // The bar is set one second ahead of the player: at 42000 ms it moves to
                        // 43000.
                        progress = (player.getCurrentTimeMillis() + 1000);
                        seekBar.setProgress(progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whichever the new orientation, visible controls are hidden with the same animation as
        // setControlsVisibility(false).
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && player_controls.getVisibility() == View.VISIBLE) {
            player_controls.animate().translationY(player_controls.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    player_controls.setVisibility(View.GONE);
                }
            });
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && player_controls.getVisibility() == View.VISIBLE) {
            player_controls.animate().translationY(player_controls.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    player_controls.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onRestoreInstanceState can bring the id back after recreation.
        outState.putString(KEY_CURRENT_VIDEO_ID, youtubeVideoId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so this overwrites anything initViews left in youtubeVideoId.
        youtubeVideoId = savedInstanceState.getString(KEY_CURRENT_VIDEO_ID);
    }

    /**
     * Returns the first 11-char token of the last path segment of a youtube URL, or an empty string if none is present.
     *
     * @param youtubeUrl full url to a youtube video.
     * @return 11-char video id, or empty.
     */
    public static String getYoutubeVideoId(String youtubeUrl) {
        // Takes the text after the last slash, splits it on "=", "&", "?" and "#", and returns the
        // first piece of exactly 11 characters. For a last segment such as watch?v=X&t=5, where X
        // has 11 characters, the pieces are watch, v, X, t and 5, and X is returned. Trailing
        // empty pieces from a final slash are dropped by split.
        String video_id = "";
        String[] split = youtubeUrl.split("/");
        String part = split[split.length - 1];
        split = part.split("(=)|(&)|(\\?)|(#)");
        for (String s : split) {
            if (s.length() == 11) {
                video_id = s;
                break;
            }
        }
        return video_id;
    }

    /**
     * Integer division truncates to whole seconds; hours appear only when nonzero: 3725000 ms
     * gives 1:02:05, 65000 ms gives 01:05.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Used only in the log messages of the playback listener.
     */
    private String getTimesText() {
        int currentTimeMillis = player.getCurrentTimeMillis();
        int durationMillis = player.getDurationMillis();
        return String.format("(%s/%s)", formatTime(currentTimeMillis), formatTime(durationMillis));
    }

    /**
     * flag picks "current" (elapsed time) or "remaining" (duration minus elapsed); an unknown
     * flag, a null player or an exception leaves the time at 0.
     */
    private String getCurrentAndRemainingTime(String flag) {
        int timeMillis = 0;
        try {
            if (player != null) {
                if (flag.equals("current")) {
                    timeMillis = player.getCurrentTimeMillis();
                } else if (flag.equals("remaining")) {
                    timeMillis = player.getDurationMillis() - player.getCurrentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Zero is shown as "0" rather than "00:00", so at the very end the remaining label reads
        // "-0".
        return timeMillis == 0 ? timeMillis + "" : String.format("%s", formatTime(timeMillis));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays again what onStop paused; a video the user paused stays paused.
        if (player != null && isPlaying) {
            player.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the player whenever the activity stops; onStart plays it again and onDestroy
        // releases it.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release makes the null checks in onStart, onStop and the timer
        // skip the released player.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Records each player state in playerState for logging; only the service disconnection error
     * changes the activity's own state.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
            Log.e("LOADING ", "LOADING");
        }

        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);
            Log.e("LOADED ", playerState);
        }

        @Override
        public void onAdStarted() {
            playerState = "AD_STARTED";
            Log.e("AD_STARTED ", "AD_STARTED");
        }

        @Override
        public void onVideoStarted() {
            playerState = "VIDEO_STARTED";
            Log.e("VIDEO_STARTED ", "VIDEO_STARTED");
        }

        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            Log.e("VIDEO_ENDED ", "VIDEO_ENDED");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            playerState = "ERROR (" + reason + ")";
            // Other errors are recorded in playerState but neither logged nor acted on.
            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                // When this error occurs the player is released and can no longer be used.
                player = null;
                Log.e("ERROR ", playerState);
            }
        }
    }

    /**
     * onPlaying and onStopped keep isPlaying and the play/pause icon in step with the player,
     * including playback started or stopped by the player itself rather than by the button.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        String playbackState = "NOT_PLAYING";
        String bufferingState = "";

        @Override
        public void onPlaying() {
            isPlaying = true;
            Drawable img = getResources().getDrawable(R.drawable.ic_pause_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_PlayPause.setBackground(img);
            try {
                // isPlaying was set true just above, so this check only guards against a null
                // player.
                if (player != null && isPlaying)
                    startSeekBarProgress(player.getDurationMillis(), player.getCurrentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            playbackState = "PLAYING";
            Log.e("PLAYING ", getTimesText());
            // In landscape, starting playback hides controls that are still visible.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && player_controls.getVisibility() == View.VISIBLE) {
                player_controls.animate().translationY(player_controls.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        player_controls.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // The buffering text is kept only in this field; nothing else reads it.
            bufferingState = isBuffering ? "(BUFFERING)" : "";
            Log.e(isBuffering ? "BUFFERING " : "NOT BUFFERING ", getTimesText());
        }

        @Override
        public void onStopped() {
            isPlaying = false;
            Drawable img = getResources().getDrawable(R.drawable.ic_play_icon);
            img.mutate().setColorFilter(getResources().getColor(R.color.whiteDark2), PorterDuff.Mode.SRC_IN);
            iv_PlayPause.setBackground(img);
            playbackState = "STOPPED";
            Log.e("STOPPED ", getTimesText());
        }

        @Override
        public void onPaused() {
            // isPlaying is left as it is, so after onStop pauses the player the flag stays true
            // and onStart resumes playback.
            playbackState = "PAUSED";
            Log.e("PAUSED ", getTimesText());
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Only logs the new position; the seek bar catches up on the next timer tick.
            playbackState = "SEEK_TO";
            Log.e("SEEK_TO ", getTimesText());
        }
    }
}
