/*
 * Opens the product page's player full screen twice: first for the intro of a product not yet
 * owned, then for the lesson after buying it. It checks the volume bar and how the playback
 * position is handed back. The position travels through AppPreferences: the test seeks to 700 ms
 * in the full-screen player, goes back, and expects the stored value and the product page's player
 * to continue from there. openFullScreen serves both openings and returns the player view only
 * once the media has a duration.
 */
package weltavik.ir.hadi.productShow.fullscreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productShow.ProductSession;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.utils.AppPreferences;

public class FullScreenTest extends ProductSession {

    /**
     * The intro and, once bought, the lesson open full screen from the product page and play
     * (the lesson decrypted); the volume bar sets the music volume, and the position reached is
     * kept for the product page.
     */
    @Test
    public void introAndLessonPlayFullScreenAndKeepThePosition() {
        device.open("app://ads.example?prd=101");
        await(() -> device.find("fragment_product_show_buy_button") != null);
        openFullScreen();
        // Back on the product page, its buy button can be tapped.
        device.back();

        server.setWallet(PHONE, 100000);
        device.tap("fragment_product_show_buy_button");
        device.tap(device.app.getString(R.string.continuee));
        await(() -> device.find("fragment_product_show_quiz_button") != null);
        PlayerView playerView = openFullScreen();

        // Pausing keeps the position at the 700 ms seek instead of letting playback move it on
        // before going back.
        if (device.find("exo_pause") != null) {
            device.tap("exo_pause");
        }
        playerView.getPlayer().seekTo(700);
        SeekBar volume = device.top().findViewById(R.id.exo_volume_seek_bar);
        // A progress of 40 is read as 40 percent of the music stream's maximum; with a maximum of
        // 15 the volume becomes (int)(0.4 * 15) = 6.
        volume.setProgress(40);
        AudioManager audio = (AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals((int) (0.4f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Frames drawn for the page's animations would move the clock on by themselves, past the
        // end of the one-second lesson; from here the clock moves only as the test waits.
        ShadowChoreographer.setPaused(true);
        device.back();
        assertEquals(ProductShowActivity.class, device.top().getClass());
        assertEquals(700, AppPreferences.getPlayerSeekPosition(device.app));
        PlayerView productPlayer = device.top().findViewById(R.id.fragment_product_show_exo_player);
        // The check uses >= because the product page's player may already be playing on past 700.
        await(() -> productPlayer.getPlayer().getCurrentPosition() >= 700);
    }

    /** Taps the player's full-screen button and waits until the video is read to its length. */
    private PlayerView openFullScreen() {
        device.tap("exo_fullscreen_button");
        // The full-screen activity has to be on top right after the tap, with no waiting.
        assertTrue(device.top() instanceof FullScreenActivity);
        PlayerView playerView = device.top().findViewById(R.id.product_fullscreen_activity_exoplayer);
        await(() -> playerView.getPlayer().getDuration() > 0);
        return playerView;
    }
}
