/*
 * Plays a bundled raw video in a VideoView with standard playback controls, starting it one second
 * after the screen is created.
 */
package weltavik.ir.hadi.Splash;

import weltavik.ir.hadi.R;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class AboutUsActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        videoView = (VideoView) findViewById(R.id.intro_video_view);
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        // Builds an android.resource URI of the form package/resourceId, so the raw resource is
        // addressed by its numeric id.
        String path = "android.resource://" + getPackageName() + File.separator + R.raw.ptr;
        videoView.setVideoURI(Uri.parse(path));
        // Created on the main thread, so the delayed runnable also runs there.
        Handler handler=new Handler();

        final Runnable startPlayback = new Runnable() {
            public void run() {
                // The isPlaying guard keeps start from being issued again if the user already
                // began playback through the controls.
                if(!videoView.isPlaying())
                    videoView.start();
            }
        };
        handler.postDelayed(startPlayback, 1000);
    }

}
