package weltavik.ir.hadi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import host.Device;
import stubserver.StubServer;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.source.remote.SignUpServiceGenerator;
import weltavik.ir.hadi.data.category.local.CategoryDao;
import weltavik.ir.hadi.data.product.repository.local.LocalStore;

/**
 * A fresh stub server and device for each test, as the start has them. Every test class runs in
 * the same Robolectric sandbox configuration, so the native library loads once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppSession {

    /** The seeded user of stubs/data.json. */
    protected static final String PHONE = "989120000001";
    protected static final String TOKEN = "seed-token-0001";

    protected StubServer server;
    protected Device device;

    @Before
    public void startServer() throws Exception {
        // The database helper and the stores that keep it are process-wide singletons; each test
        // has a fresh app data folder.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // So is the sign-up HTTP client, whose pooled connections would outlive the last server.
        Field signUpClient = SignUpServiceGenerator.class.getDeclaredField("retrofitBuilder");
        signUpClient.setAccessible(true);
        signUpClient.set(null, null);
        CategoryDao.instance = null;
        LocalStore.instance = null;
        server = StubServer.startFromEnvironment();
        device = new Device(server);
    }

    @After
    public void stopServer() {
        if (System.getSecurityManager() != null) {
            device.network(true);
        }
        server.stop();
    }

    /** The state that a finished sign-up of the seeded user leaves, the intro seen. */
    protected void signedIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("shared_preference_app_first_time_launched", false)
                .putBoolean("shared_prefernece_intro_video_has_showed", false)
                .putString("shared_prefernece_device_id", "seed-device-1")
                .putString("shared_prefrences_sign_in_token", TOKEN)
                .putString("shared_preferances_user_phone_number", PHONE)
                .apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the main screen's drawer with the toolbar's menu button and taps the item shown as text. */
    protected void drawer(String text) {
        frames();
        Toolbar toolbar = (Toolbar) device.find("toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames();
        device.tap(text);
        device.waitFor(2);
    }

    /** Draws the top window for a second, frame by frame, as the screen would; the drawer slides as it is drawn. */
    private void frames() {
        View window = device.top().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            device.waitFor(0.1);
            window.draw(new Canvas(frame));
        }
    }
}
