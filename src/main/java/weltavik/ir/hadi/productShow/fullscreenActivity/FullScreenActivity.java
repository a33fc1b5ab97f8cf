/*
 * Plays a video full screen with an on-screen volume bar and a button that closes the screen.
 * onCreate reads the video path and intro flag from the launching intent and the last saved
 * playback position from preferences, wires the views, and maps the music stream volume onto a 0
 * to 100 seek bar. The player itself is built in onResume, paused with its position saved in
 * onPause, and released in onDestroy, so the position field carries playback from one visible
 * period to the next.
 */
package weltavik.ir.hadi.productShow.fullscreenActivity;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.VideoPlayerHelper;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.VideoUtils;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

public class FullScreenActivity extends AppCompatActivity {
    private PlayerView playerView;
    private PlayerControlView controlView;
    private ImageView fullscreenIcon;
    private SeekBar volumeSeekBar;
    private boolean isIntro;
    private String videoPath;
    private long seekPosition;
    private SimpleExoPlayer player;
    AudioManager audioManager;
    private int currentVolume;
    int maxVolume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
        getWindow().requestFeature(8);
        // Window features are requested before setContentView, since the platform rejects feature
        // requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hiding the action bar is wrapped so that a missing bar only logs a stack trace instead
        // of stopping creation.
        try {
            //Remove ToolBar
            getDelegate().getSupportActionBar().hide();
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_full_screen);

        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
            // The start position comes from preferences, not the intent, so it is whatever the
            // last pause of this screen stored.
            seekPosition = AppPreferences.getPlayerSeekPosition(this);
            isIntro = getIntent().getBooleanExtra("EXTRA_VIDEO_IS_INTRO", false);
        }

        playerView = (PlayerView) findViewById(R.id.product_fullscreen_activity_exoplayer);
        controlView = (PlayerControlView) playerView.findViewById(R.id.exo_controller);
        // The fullscreen icon lives inside the player's control view, so it is looked up there
        // rather than in the activity layout.
        fullscreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);

        volumeSeekBar = findViewById( R.id.exo_volume_seek_bar );

        // Initialize the Audio Manager
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if(audioManager != null){
            currentVolume = audioManager.getStreamVolume( audioManager.STREAM_MUSIC );
            // Get max volume
            maxVolume = audioManager.getStreamMaxVolume( audioManager.STREAM_MUSIC );
            // Show current volume on the seek bar as a percentage
            float volumeRatio = (float) currentVolume / maxVolume;
            // The cast truncates: a current volume of 7 out of a maximum of 15 gives 0.466 and
            // progress 46.
            int progress = (int) (volumeRatio * 100f);
            volumeSeekBar.setProgress( progress );

        }

        fullscreenIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The icon acts as the back key, which closes this screen by default.
                onBackPressed();
            }
        } );

        volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                // change volume
                float percentage = progress/100f;
                // Progress is mapped back to the stream scale with truncation, so progress 46 with
                // a maximum of 15 gives 6.9 and volume 6, one step below the 7 read at start.
                int finalVolume = (int) (percentage * maxVolume);

                // Zero sets no flags, so the system volume panel is not shown while the bar is
                // dragged.
                int flag = 0;
                audioManager.setStreamVolume( audioManager.STREAM_MUSIC, finalVolume, flag );
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar ){

            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ){

            }
        } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No player exists when its preparation failed.
        if (player != null) {
            // The field is cleared after release so that no later call uses a released player.
            player.release();
        }
        player = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Stored so the next resume or creation of this screen starts where playback stopped.
            seekPosition = player.getCurrentPosition();
            AppPreferences.savePlayerSeekPosition(this, seekPosition);
            // Playback stops, but the player object is kept until onDestroy.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Intro videos are prepared through VideoUtils and all others through
            // VideoPlayerHelper, and both receive the view, the path and the saved position.
            if (isIntro)
                player = VideoUtils.preparePlayer(this, playerView, videoPath, seekPosition);
            else
                player = VideoPlayerHelper.playVideo(playerView, this,videoPath, seekPosition);
            // If creating the player throws, the exception is only logged and the field keeps its
            // earlier value.
            player.seekTo(seekPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
