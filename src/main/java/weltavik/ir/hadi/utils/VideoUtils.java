package weltavik.ir.hadi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;

import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.k.u;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final  class VideoUtils {

    /**
     * context must be an Activity; returns 3 for a square display, 1 for portrait and 2 for
     * landscape.
     */
    public static int getOrientationType(Context context){
        // Check what the orientation is
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        if (display.getWidth() == display.getHeight()) {
            return 3;
        } else if (display.getWidth() < display.getHeight()) {
            return 1;
        } else {
            return 2;
        }

    }



    /**
     * Returns -1 for null, empty or non-numeric text, so a failure can't be told apart from a
     * parsed "-1".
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
     * Returns null when the asset can't be opened.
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

    public static z preparePlayer(Context context, SimpleExoPlayerView simpleExoPlayerView, String fileName, long current_position_in_millis){
        // Reads from the "videos" folder under AppUtils.getDataDirectory, the same folder the
        // download writes into.
        Uri mp4VideoUri =Uri.fromFile(new File(AppUtils.getDataDirectory(context)+File.separator+"videos"+File.separator+fileName));
        // Create a default TrackSelector
        com.google.android.exoplayer2.j.k bandwidthMeter = new com.google.android.exoplayer2.j.k();
        com.google.android.exoplayer2.i.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
        com.google.android.exoplayer2.i.c_2 trackSelector = new com.google.android.exoplayer2.i.c_2(videoTrackSelectionFactory);

        // Create the player
        z player = i_2.a(context, trackSelector);

        com.google.android.exoplayer2.j.m dataSourceFactory = new com.google.android.exoplayer2.j.m(context, u
                .a(context,"learnapp"));

        // Prepare the player with the source.
        player.a(new com.google.android.exoplayer2.g.d.a_2(dataSourceFactory).a(mp4VideoUri));

        player.a(current_position_in_millis);
        // Resize mode 0 is the fit mode, keeping the whole frame visible at its aspect ratio.
        simpleExoPlayerView.setResizeMode(0);
        simpleExoPlayerView.setPlayer(player);
        player.a(true);

        return player;
    }

}
