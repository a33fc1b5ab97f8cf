/*
 * Builds an ExoPlayer that plays a video from the app's data directory through
 * EncryptedFileDataSource, attaches it to the given PlayerView and starts at the given position.
 * Every "rpsm" in the file name is replaced by MediaConstants.extension. The cipher, key and IV
 * come from CipherKeyUtils, and the bandwidth meter is passed as the transfer listener. The player
 * is kept in a static field that each call replaces and that the end-of-playback listener reads.
 */
package weltavik.ir.hadi.cipherUtils;

import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MediaConstants;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.File;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VideoPlayerHelper {
    /**
     * The listener reads this field rather than a local, so after a later call it acts on the
     * newest player.
     */
    static SimpleExoPlayer player;
    public static final SimpleExoPlayer playVideo(PlayerView view, Context context, String movieName, long position) {
        if (movieName.contains("rpsm"))
            movieName = movieName.replace("rpsm", MediaConstants.extension);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(defaultLoadControl).build();

        view.setPlayer(player);

        // Each source re-keys this cipher in open via seekToPosition, so the decrypt-mode setup
        // from createCipher is replaced at the first read position.
        EncryptedFileDataSourceFactory fileDataSourceFactory =
                new EncryptedFileDataSourceFactory(CipherKeyUtils.createCipher(), new SecretKeySpec(CipherKeyUtils.getSecretKeyBytes(), "AES"),
                        new IvParameterSpec(CipherKeyUtils.getIvBytes()), bandwidthMeter);


        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        // The file is resolved as <data directory>/videos/<movieName> after the extension swap.
        File file = new File(AppUtils.getDataDirectory(context) + File.separator + "videos" + File.separator + movieName);

        new StringBuilder("playVideo: file name = ").append(file.getPath());

        player.addListener(new Player.EventListener() {
            @Override
            public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    try {
                        player.setPlayWhenReady(false);
                        // At the end of playback the player is paused and rewound to 1 ms, so it
                        // rests near the start instead of restarting.
                        player.seekTo(1L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        try {
            Uri fileUri = Uri.fromFile(file);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(fileDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(fileUri));
            view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // The seek comes after prepare so it applies to the prepared source; position is in
            // milliseconds.
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            player.seekTo(position);
            // The on-screen controls hide after 20 seconds without interaction.
            view.setControllerShowTimeoutMs(20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

}
