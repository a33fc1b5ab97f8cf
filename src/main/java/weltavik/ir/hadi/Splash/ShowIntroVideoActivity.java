/*
 * Shows a bundled intro video only on the first launch, tracked by a boolean preference; on every
 * later launch it forwards straight to SplashActivity. On the first run it clears the flag, starts
 * a CountdownController that calls back onFinished to hide the counter card, and starts the video
 * 405 ms later. When the video completes, a submit card slides in, and tapping it stops playback
 * and opens SplashActivity. onPause stops the timer and drops the reference to it.
 */
package weltavik.ir.hadi.Splash;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.CountdownController;
import weltavik.ir.hadi.utils.FontUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class ShowIntroVideoActivity extends AppCompatActivity implements CountdownController.OnFinishListener {

    VideoView videoView;
    CardView submitCard;
    TextView introTextView, minuteCounterText, secondCounterText;
    CardView counterCard;
    CountdownController countdownTimer;
    /**
     * Only seeds the initial seconds text. The timer itself is started with the separate value
     * passed to start.
     */
    int countdownSeconds = 59;

    /**
     * called when the countdown has finished
     */
    @Override
    public void onFinished() {
        // Hides the counter card, which holds both the minute and second text, once the timer
        // reports it is done. Any exception is printed rather than thrown.
        try {

            counterCard.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //if the intro video has already been shown, go straight to the splash screen
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means a fresh install, with no stored key, shows the intro.
        boolean showIntro = sharedPreferences.getBoolean("shared_prefernece_intro_video_has_showed", true);

        if (!showIntro) {
            startActivity(new Intent(ShowIntroVideoActivity.this, SplashActivity.class));
            finish();
            // Returning here matters: without it the intro layout would still be inflated for an
            // activity that is already finishing.
            return;
        }
        // The flag is cleared before the video plays, so leaving partway through still counts as
        // having seen the intro.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("shared_prefernece_intro_video_has_showed", false).apply();//Intro video has showed once so no more...

        setContentView(R.layout.activity_show_intro_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        introTextView = (TextView) findViewById(R.id.textView_intro);
        minuteCounterText = (TextView) findViewById(R.id.intro_minute_counter2);
        secondCounterText = (TextView) findViewById(R.id.nitro_second_listener2);
        //setting the second counter text here...
        secondCounterText.setText(String.valueOf(countdownSeconds) + "");
        //setting the card view which includes both of counter and will need to hide it while the counter the finished...
        counterCard = (CardView) findViewById(R.id.cardviewaintro1);
        //Setting the custom font for the intro text
        Typeface face = FontUtils.loadFont(ShowIntroVideoActivity.this, "IRAN Sans");
        introTextView.setTypeface(face);
        submitCard = (CardView) findViewById(R.id.intro_submit);
        videoView = (VideoView) findViewById(R.id.intro_video_view);
        MediaController mc = new MediaController(this);
        String path = "android.resource://" + getPackageName() + File.separator + R.raw.ptr;
        // No controls are attached, so the user cannot pause or seek the video from the view.
        videoView.setMediaController(null);
        videoView.setVideoURI(Uri.parse(path));
        // The activity is passed in twice, and it implements CountdownController.OnFinishListener,
        // whose onFinished hides the counter.
        countdownTimer = new CountdownController(this, this, minuteCounterText, secondCounterText);
        //Showing the countdown timer..
        countdownTimer.start(31);
        Handler handler = new Handler();
        final Runnable startPlayback = new Runnable() {
            public void run() {
                try {
                    videoView.start();
                } catch (Exception e) {

                }
            }
        };

        // Playback starts 405 ms after creation on the main thread, and any exception from start
        // is swallowed.
        handler.postDelayed(startPlayback, 405);
        // INVISIBLE keeps the card's layout space reserved, so showing it later does not shift
        // other views.
        submitCard.setVisibility(View.INVISIBLE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                TranslateAnimation animation;
                // The card moves along y from 500 px below its place up to its final position over
                // 2000 ms. setFillAfter keeps it at the end position.
                animation = new TranslateAnimation(
                        0.0f, 0.0f,
                        500f, 0.0f
                );
                animation.setDuration(2000);
                animation.setFillAfter(true);
                submitCard.setVisibility(View.VISIBLE);
                submitCard.startAnimation(animation);
                // The listener is attached only after completion, so the card has no click action
                // before the video ends. Calling finish after starting SplashActivity means the
                // back button does not return here.
                submitCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            videoView.stopPlayback();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        startActivity(new Intent(ShowIntroVideoActivity.this, SplashActivity.class));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // A second pause finds countdownTimer already null; the resulting exception is caught
            // and printed.
            if (countdownTimer.running)
                countdownTimer.stop();
            countdownTimer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
