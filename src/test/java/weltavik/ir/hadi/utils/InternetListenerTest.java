/*
 * Checks that each network change on the simulated device rewrites the online flag in default
 * preferences, going offline first and then online.
 */
package weltavik.ir.hadi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;

public class InternetListenerTest extends AppSession {

    /** Each connectivity change writes the online flag that the screens read. */
    @Test
    public void connectivityChangeWritesOnlineFlag() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        device.network(false);
        // Each read's default is the opposite of the expected value, so a flag that was never
        // written fails.
        assertFalse(prefs.getBoolean("shared_prefernece_online_mode", true));
        device.network(true);
        assertTrue(prefs.getBoolean("shared_prefernece_online_mode", false));
    }
}
