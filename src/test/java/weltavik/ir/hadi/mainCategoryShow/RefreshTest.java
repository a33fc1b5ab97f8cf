/*
 * Drives the main screen's refresh menu item on the simulated device against the test server from
 * AppSession. It checks the stored data versions, the online-mode flag, the local products table
 * and whether the screen's activity is replaced. Most tests sign in and launch first, then rewind
 * a stored version to 1 so that the server's version 3 counts as newer. The preferences and the
 * database helper read here are the instances the app itself writes, so each assertion sees the
 * app's own result.
 */
package weltavik.ir.hadi.mainCategoryShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.data.DatabaseHelper;

public class RefreshTest extends AppSession {

    /**
     * Default shared preferences of the app under test, where the refresh keeps its data versions
     * and the online-mode flag.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    /** Opens the main screen, then leaves it an older category version and no local products. */
    private void openStaleMainScreen() {
        signedIn();
        device.launch();
        // Waiting first lets the launch's own loading finish, so the stale state set below is not
        // overwritten by it.
        device.waitFor(4);
        // Version 1 is below the 3 that the assertions expect from the server, so a refresh sees
        // the local categories as outdated.
        prefs().edit().putLong("shared_preference_category_data_version", 1).apply();
        // An empty products table lets the tests tell a resync, where rows come back, from no
        // resync, where the count stays 0.
        DatabaseHelper.getInstance(device.app).getWritableDatabase().delete("products", null, null);
    }

    private long localProducts() {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(device.app).getReadableDatabase(), "products");
    }

    /** Refresh checks the versions, stores the server's, resyncs and restarts the screen. */
    @Test
    public void refreshResyncsAndRestartsTheScreen() {
        openStaleMainScreen();
        // Kept so that assertNotSame can prove the refresh replaced the activity instead of
        // updating it in place.
        Activity before = device.top();
        device.menu("cat_menu_refresh");
        device.waitFor(4);
        device.waitFor(1);
        assertTrue(device.top() instanceof CategoryShowMainActivityActivity);
        assertNotSame(before, device.top());
        // Both versions end at 3, the value the server reports.
        assertEquals(3, prefs().getLong("shared_preference_category_data_version", 0));
        assertEquals(3, prefs().getLong("shared_preference_product_data_version", 0));
        assertTrue(prefs().getBoolean("shared_prefernece_online_mode", false));
        assertTrue(localProducts() > 0);
        assertTrue(device.screen().contains("درس رایگان: الفبا"));
    }

    /** When the server answers neither version, the screen restarts offline, with no resync. */
    @Test
    public void failedVersionCheckRestartsWithoutResync() {
        openStaleMainScreen();
        Activity before = device.top();
        // With the server down, the version check gets no answer; the screen must still restart,
        // but version 1 and the empty table stay as they were.
        server.stop();
        device.menu("cat_menu_refresh");
        device.waitFor(4);
        assertNotSame(before, device.top());
        assertFalse(prefs().getBoolean("shared_prefernece_online_mode", true));
        assertEquals(1, prefs().getLong("shared_preference_category_data_version", 0));
        assertEquals(0, localProducts());
    }

    /** The products that a refresh stores again keep the user's cart. */
    @Test
    public void refreshKeepsTheCart() {
        signedIn();
        device.launch();
        device.waitFor(4);
        // Only the product version is rewound here, and product 102 is marked as in the cart
        // before the refresh stores the products again.
        prefs().edit().putLong("shared_preference_product_data_version", 1).apply();
        DatabaseHelper.getInstance(device.app).getWritableDatabase().execSQL("update products set cart_added = 1 where id = 102");
        device.menu("cat_menu_refresh");
        device.waitFor(5);
        assertEquals(3, prefs().getLong("shared_preference_product_data_version", 0));
        // cart_added must still be 1 after the products were rewritten.
        assertEquals(1, DatabaseUtils.longForQuery(DatabaseHelper.getInstance(device.app).getReadableDatabase(),
                "select cart_added from products where id = 102", null));
    }

    /** With no network the refresh says so. */
    @Test
    public void offlineRefreshSaysSo() {
        signedIn();
        device.launch();
        device.waitFor(4);
        // Calls the main activity's categoryFragment refresh consumer directly with false, the
        // outcome this test treats as no network, without cutting any connection.
        new CategoryRefreshConsumer(((CategoryShowMainActivityActivity) device.top()).categoryFragment).accept(false);
        assertTrue(device.screen().contains("toast: مشکل شبکه"));
    }
}
