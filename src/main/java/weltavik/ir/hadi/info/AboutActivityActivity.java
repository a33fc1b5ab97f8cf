/*
 * Shows the about screen. It sets a loaded font on the intro text and plays a video bundled as a
 * raw resource in a VideoView with media controls, starting playback one second after the activity
 * is created.
 */
package weltavik.ir.hadi.info;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.FontUtils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class AboutActivityActivity extends AppCompatActivity {


    TextView introText;
    CardView introSubmitCard;
    VideoView introVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_activity);

        TextView textIntro = (TextView) findViewById(R.id.textView_intro);
        textIntro.setTypeface(FontUtils.loadFont(this, "IRAN Sans"));
        this.introText = textIntro;
        this.introSubmitCard = (CardView) findViewById(R.id.intro_submit);

        MediaController mediaController = new MediaController(this);
        // intro video
        this.introVideo = (VideoView) findViewById(R.id.intro_video_view);
        // Builds an android.resource URI from the package name and the raw resource id.
        // File.separator is "/" on Android.
        Uri uri = Uri.parse("android.resource://" + this.getPackageName() + File.separator + R.raw.hadi_introvideo);
        this.introVideo.setMediaController(mediaController);
        this.introVideo.setVideoURI(Uri.parse(uri.toString()));
        // The Handler is created on the main thread in onCreate, so the delayed start runs there,
        // 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                introVideo.start();
            }
        }, 1000);
    }

}
