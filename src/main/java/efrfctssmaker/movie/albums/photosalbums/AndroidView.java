package efrfctssmaker.movie.albums.photosalbums;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the movie the editor has just saved, given as the "videourl" extra.
 */
public class AndroidView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("videourl"));
        videoView.start();
    }
}
