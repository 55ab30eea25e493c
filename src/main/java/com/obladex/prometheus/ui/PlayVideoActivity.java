package com.obladex.prometheus.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obladex.prometheus.R;

/**
 * Plays a video from its URL full screen with the standard controls. It ends with RESULT_OK once
 * the video has played to the end; a video that cannot play ends it as cancelled.
 */
public class PlayVideoActivity extends BaseActionBarActivity {

    private static final String EXTRA_VIDEO_URL = "video_url";

    public static Intent getPlayVideoIntent(Context context, String videoUrl) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
        videoView.start();
    }
}
