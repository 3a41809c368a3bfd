/*
 * Shows a single video view at its natural size in the centre and starts playing the "song" path
 * as soon as the activity is created; it reads no other extra.
 */
package renvetro.videoapps.audiovideomixer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the mix that the add-audio screen made, given as the "song" extra.
 */
public class markAddAudioInVideoPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setVideoPath(getIntent().getStringExtra("song"));
        videoView.start();
    }
}
