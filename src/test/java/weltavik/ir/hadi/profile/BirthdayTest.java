/*
 * Checks the main screen's birthday greeting by writing the birth date straight into default
 * shared preferences before launch. The greeting dialog, its web page and its sound appear only
 * when month and day match today, and only once per year. players collects the shadow of every
 * MediaPlayer created, so its size shows how often the sound was made.
 */
package weltavik.ir.hadi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;

public class BirthdayTest extends AppSession {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Filled by the create listener set in openMainScreen; index 0 is the greeting's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Stores a birth date in 1991 on the day of the given time, as the profile saves it. */
    private void storeBirthDate(long time) {
        // The year 1991 is a literal in the pattern, so only the month and day come from the time
        // given; the greeting depends on month and day, not age.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("PREFS_BIRTH_DATE", new SimpleDateFormat("1991-MM-dd").format(new Date(time)))
                .putString("PREFS_PROFILE_BIRTH_NAME", "مریم")
                .apply();
    }

    private void openMainScreen() {
        signedIn();
        // The listener is set before launch so the player created for the greeting sound is
        // caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        device.launch();
        device.waitFor(4);
    }

    /** On the stored birth date the main screen greets with the page and the sound. */
    @Test
    public void greetsOnTheBirthDate() {
        storeBirthDate(System.currentTimeMillis());
        openMainScreen();
        assertTrue(device.screen(), device.screen().contains("dialog birth_date_text: مریم عزیز تولدت مبارک"));
        assertEquals("file:///android_asset/birthday.html",
                shadowOf((WebView) device.dialog().findViewById(R.id.birth_date_webview)).getLastLoadedUrl());
        // The first player created must play R.raw.happy.
        assertEquals(R.raw.happy, players.get(0).getSourceResId());
    }

    /** No greeting on another day, and only one in a year. */
    @Test
    public void greetsOnlyOnTheDateAndOncePerYear() {
        // Tomorrow's date gives no dialog; the date is then set to today while the app runs, and
        // footer_home makes the screen check it again.
        storeBirthDate(System.currentTimeMillis() + DAY);
        openMainScreen();
        assertNull(device.dialog());
        storeBirthDate(System.currentTimeMillis());
        device.tap("footer_home");
        device.waitFor(3);
        assertNotNull(device.dialog());
        device.back();
        device.tap("footer_home");
        device.waitFor(3);
        // A second visit on the same day shows nothing, and only one player was ever created, so
        // the sound played once.
        assertNull(device.dialog());
        assertEquals(1, players.size());
    }
}
