// Stand-in for com.veer.exvidplayer.VideoPlayer.ExVidPlayerActivity (ExVidPlayer, not on Maven
// Central): a plain video screen. It reads the library's extras "urls", "types" and "currentIndex"
// and plays urls[currentIndex] in a VideoView with the platform media controls.
package com.veer.exvidplayer.VideoPlayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

public class ExVidPlayerActivity extends Activity {

    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        int currentIndex = getIntent().getIntExtra("currentIndex", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        if (urls != null && currentIndex >= 0 && currentIndex < urls.size()) {
            videoView.setVideoURI(Uri.parse(urls.get(currentIndex)));
            videoView.start();
        } else {
            finish();
        }
    }
}
