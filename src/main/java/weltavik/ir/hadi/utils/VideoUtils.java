/*
 * Gathers video helpers: screen orientation from display size, lenient integer parsing, drawables
 * loaded from assets, and an ExoPlayer set up for a local file. preparePlayer resolves the file
 * under AppUtils.getDataDirectory(context)/videos and returns a player that is attached to the
 * given view and set to play once ready.
 */
package weltavik.ir.hadi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final  class VideoUtils {

    /**
     * context must be an Activity, since it is cast to one; equal width and height give square, a
     * taller display gives portrait, and anything else gives landscape.
     */
    public static int getOrientationType(Context context){
        // Check what the orientation is
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        if (display.getWidth() == display.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        } else if (display.getWidth() < display.getHeight()) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }

    }



    /**
     * Returns -1 for null, empty or non-numeric input such as "12a", while "42" gives 42; an input
     * of "-1" looks the same as a failure.
     */
    public static int parseIntSafe(String value){
        
        if(value==null)return -1;
        
        if(value.length()==0)return -1;
        
        int duration             = -1;
        
        try{
            duration  = Integer.parseInt(value);
        }catch (NumberFormatException exc){
        }

        return duration;
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static Drawable loadAssetDrawable(Context context, String fileName){

        InputStream stream = null;

        try {

            stream = context.getAssets().open(fileName);
            return  Drawable.createFromStream(stream, null);

        } catch (IOException ignored) {

        }

        return null;

    }

    /**
     * current_position_in_millis is applied after prepare, so playback starts there; the method
     * keeps no reference to the player, so releasing it is left to the caller.
     */
    public static SimpleExoPlayer preparePlayer(Context context, PlayerView simpleExoPlayerView, String fileName, long current_position_in_millis){
        // A file URI under the app data directory's videos folder, so the player reads from local
        // storage.
        Uri mp4VideoUri =Uri.fromFile(new File(AppUtils.getDataDirectory(context)+File.separator+"videos"+File.separator+fileName));
        // Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);

        // Create the player
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util
                .getUserAgent(context,"learnapp"));

        // Prepare the player with the source.
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri)));
        // setMediaSource has to come first, because prepare loads the source already set.
        player.prepare();

        player.seekTo(current_position_in_millis);
        // RESIZE_MODE_FIT scales the video to fit inside the view and keeps its aspect ratio.
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        simpleExoPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);

        return player;
    }

}
