package com.telverio.renraria.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;

/**
 * Plays a resolved Vimeo file link (extra "url") with the platform video view; the viewer's name
 * and login id (extras "fullName", "loginId") are shown over the video.
 */
public class VimeoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_player);
        String url = getIntent().getStringExtra("url");
        String loginId = getIntent().getStringExtra("loginId");
        String fullName = getIntent().getStringExtra("fullName");

        ((TextView) findViewById(R.id.tv_Viewer)).setText(fullName + " (" + loginId + ")");
        VideoView videoView = findViewById(R.id.vv_Vimeo);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
