/*
 * Launches a fresh install with no preferences set and follows the intro video through to the
 * splash screen.
 */
package weltavik.ir.hadi.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;

public class IntroVideoTest extends AppSession {

    /** A fresh install plays the intro video once; when it ends, its card leads to the splash. */
    @Test
    public void introVideoPlaysOnceThenLeadsToSplash() {
        device.launch();
        assertEquals(ShowIntroVideoActivity.class, device.top().getClass());
        // The continue card is absent right after launch and appears only after the two-second
        // wait.
        assertNull(device.find("ادامه"));
        device.waitFor(2);
        device.tap("ادامه");
        assertEquals(SplashActivity.class, device.top().getClass());
        // The default of true makes this pass only if the app wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(device.app)
                .getBoolean("shared_prefernece_intro_video_has_showed", true));
    }
}
