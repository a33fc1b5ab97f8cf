/*
 * Starts activities by explicit intent against the stub server and checks what they show: toasts,
 * screen text and the state of the video view. Each test gets fresh app state from AppSession.
 */
package weltavik.ir.hadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import weltavik.ir.hadi.Splash.AboutUsActivity;
import weltavik.ir.hadi.info.AboutActivityActivity;

/** The screens that the manifest declares and nothing in the app starts, started as the system would. */
public class ManifestScreensTest extends AppSession {

    /** MainActivity toasts the stored root categories and the products it fetches from the server. */
    @Test
    public void mainActivityToastsCategoriesAndProducts() {
        signedIn();
        // The signed-in launch runs first, so the catalogue is stored before MainActivity reads
        // its root categories.
        device.launch();
        device.waitFor(3);
        device.start(new Intent(device.app, MainActivity.class));
        // One more second for MainActivity's own fetch from the server.
        device.waitFor(1);
        assertTrue(ShadowToast.showedToast("زبان انگلیسی") && ShadowToast.showedToast("ریاضی"));
        assertTrue(ShadowToast.showedToast("جبر ۱"));
    }

    @Test
    public void noPermissionScreenSaysSo() {
        // Started without signedIn, so the preferences are fresh.
        device.start(new Intent(device.app, NoPermissionGrantedActivity.class));
        assertTrue(device.screen().contains("دسترسی‌های لازم داده نشد"));
    }

    /** Both about screens play their bundled video a second after opening. */
    @Test
    public void aboutScreensPlayTheirVideos() {
        device.start(new Intent(device.app, AboutUsActivity.class));
        // Waits past the one-second delay before playback begins.
        device.waitFor(1.5);
        assertPlaying(R.raw.ptr);
        device.start(new Intent(device.app, AboutActivityActivity.class));
        device.waitFor(1.5);
        assertPlaying(R.raw.hadi_introvideo);
        assertTrue(device.screen().contains("textView_intro: معرفی هادی"));
    }

    private void assertPlaying(int raw) {
        ShadowVideoView video = shadowOf((VideoView) device.find("intro_video_view"));
        // The expected URI is the package's resource scheme with the raw resource id appended.
        assertEquals("android.resource://weltavik.ir.hadi/" + raw, video.getVideoURIString());
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
