package weltavik.ir.hadi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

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
import weltavik.ir.hadi.data.ServiceGenerator;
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
        CategoryDao.instance = null;
        LocalStore.instance = null;
        // So is the HTTP client, whose pooled connections would lead to the last test's server.
        Field client = ServiceGenerator.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, null);
        server = StubServer.startFromEnvironment();
        device = new Device(server);
    }

    @After
    public void stopServer() {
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
}
