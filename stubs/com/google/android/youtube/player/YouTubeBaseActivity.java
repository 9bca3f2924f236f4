// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API,
// not on Maven Central): the plain Activity that hosts YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
