package com.bribetec.uplay.videoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribetec.uplay.R;

/**
 * Plays the "link" extra with the "title" extra as its title: a file path for a local video
 * ("type" local), or a stream or movie URL (live, movies).
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setTitle(getIntent().getStringExtra("title"));

        String link = getIntent().getStringExtra("link");
        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the playback controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Calling equals on the literal keeps a missing type extra from throwing. A null type
        // takes the URI branch.
        if ("local".equals(getIntent().getStringExtra("type"))) {
            videoView.setVideoPath(link);
        } else {
            videoView.setVideoURI(Uri.parse(link));
        }
        // This may run before the video is prepared. VideoView then starts playback once it is
        // ready.
        videoView.start();
    }
}
