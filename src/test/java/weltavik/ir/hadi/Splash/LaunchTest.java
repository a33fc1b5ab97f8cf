/*
 * Drives the launch from the splash screen under different stored states and server answers:
 * signed in, first run, a newer server API version and no network. Each test checks the resulting
 * top activity, screen text or preferences.
 */
package weltavik.ir.hadi.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.signUpPage.SignUpActivity;

public class LaunchTest extends AppSession {

    /**
     * The same default preferences that the app and signedIn use.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    /** A signed-in launch syncs the catalogue from the server and opens the main screen. */
    @Test
    public void signedInLaunchSyncsAndOpensMainScreen() {
        signedIn();
        device.launch();
        // Three seconds for the sync to finish before the main screen is checked.
        device.waitFor(3);
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
        String screen = device.screen();
        // The screen text is the failure message, so a failed check shows what was on screen.
        assertTrue(screen, screen.contains("زبان انگلیسی"));
    }

    /**
     * A first launch explains the permissions; cancel closes the app, OK asks for them, makes
     * the key and, with no token, opens sign-up.
     */
    @Test
    public void firstLaunchAsksPermissionsAndOpensSignUp() {
        // Marks the intro as seen but leaves first-launch unset, so the launch goes straight to
        // the permission explanation.
        prefs().edit().putBoolean("shared_prefernece_intro_video_has_showed", false).apply();
        device.launch();
        device.tap("انصراف");
        // No top activity means the app closed.
        assertNull(device.top());
        // Launches again, since cancelling closed the app.
        device.launch();
        device.tap("باشه");
        assertEquals(SignUpActivity.class, device.top().getClass());
        assertEquals(PackageManager.PERMISSION_GRANTED, device.app.checkSelfPermission(Manifest.permission.RECEIVE_SMS));
        // The empty default makes this pass only when a key was stored.
        assertTrue(prefs().getString("my_encryption_key", "").length() > 0);
        assertFalse(prefs().getBoolean("shared_preference_app_first_time_launched", true));
    }

    /** A server API version above 1 stops the launch at the update dialog, which opens the store. */
    @Test
    public void newerApiVersionAsksForUpdate() {
        signedIn();
        // Above version 1, the highest the launch accepts without the update dialog.
        server.setApiVersion(2);
        device.launch();
        device.waitFor(1);
        assertEquals(SplashActivity.class, device.top().getClass());
        // Taps the dialog's confirm button by its id.
        device.tap("dialog_confirm_yes");
        String screen = device.screen();
        assertTrue(screen, screen.contains("sent out: android.intent.action.VIEW https://www.store.example/app"));
    }

    /**
     * Offline before any completed check shows the network dialog, whose exit closes the app;
     * offline after one completed check opens the main screen.
     */
    @Test
    public void offlineLaunchNeedsOneCompletedCheck() {
        signedIn();
        // Offline from the start, so no check has ever completed.
        device.network(false);
        device.launch();
        assertTrue(device.screen().contains("dialog alertTitle: مشکل شبکه"));
        device.tap("خروج");
        assertNull(device.top());
        // This online launch, with its three-second wait, completes one check.
        device.network(true);
        device.launch();
        device.waitFor(3);
        device.network(false);
        device.launch();
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
        // The second offline launch shows no dialog at all.
        assertNull(device.dialog());
    }
}
