/*
 * Tests the charge screen opened from footer_finance. It lists the packages and shows the wallet
 * in Persian digits, and a tapped package goes to the gateway as an outgoing intent. Once the
 * server marks that payment paid, the new balance shows. It also sends the user to
 * Profile2Activity when the profile has no birthday. The return flags that the product or
 * listening screens leave in preferences lead the charge screen back there, once.
 */
package weltavik.ir.hadi.subscrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.profile2.Profile2Activity;

public class SubscriptionTest extends AppSession {

    /** The charge screen lists the packages and the balance; a package is asked at the gateway, and once paid it shows in the balance. */
    @Test
    public void chargedPackageShowsInTheBalance() {
        signedIn();
        device.launch();
        device.waitFor(3);
        device.tap("footer_finance");
        device.waitFor(1);
        String screen = device.screen();
        assertTrue(screen, screen.contains("subscription_cashe: ۰") && screen.contains("بسته ۱۰۰ هزار تومانی"));
        device.tap("بسته ۵۰ هزار تومانی");
        // A package opens no screen in the app; its gateway URL leaves as the first outgoing
        // intent, and the last path segment is the payment id.
        String url = device.sentOut.get(0).getDataString();
        assertTrue(url, url.startsWith("https://www.store.example/gateway/request/"));
        assertEquals(0, server.wallet(PHONE));
        // The wallet stays 0 until the test pays on the server with that id.
        server.markPaid(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
        device.tap("footer_finance");
        device.waitFor(1);
        // Reopening the screen reloads the balance, now 50,000 written in Persian digits with
        // grouping.
        assertTrue(device.screen(), device.screen().contains("subscription_cashe: ۵۰,۰۰۰"));
    }

    /** A profile saved without a birthday sends the user to the profile screen first. */
    @Test
    public void incompleteProfileLeadsToProfileScreen() throws Exception {
        signedIn();
        // The profile is saved straight through the server API without a birthday, before launch,
        // so the charge screen finds it incomplete.
        new OkHttpClient().newCall(new Request.Builder().url(System.getenv("HADI_BASE_URL") + "rpsapi_save_profile")
                .post(new FormBody.Builder().add("device_id", "seed-device-1").add("api_token", TOKEN)
                        .add("first_name", "مریم").add("last_name", "احمدی").build()).build()).execute().close();
        device.launch();
        device.waitFor(3);
        device.tap("footer_finance");
        device.waitFor(1);
        // The message comes through the app's custom toast layout.
        assertEquals(device.app.getString(R.string.please_complete_your_profile_first),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasy_custom_view_text)).getText().toString());
        // The move to Profile2Activity follows the toast after a delay, hence the two-second wait.
        device.waitFor(2);
        assertEquals(Profile2Activity.class, device.top().getClass());
    }

    /** The flags that a short wallet on the product or listening screen leaves lead the next charge screen back there, once. */
    @Test
    public void returnFlagsLeadBackToProductAndListening() {
        signedIn();
        device.launch();
        device.waitFor(3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        // commit, not apply, so the flag is written before the tap reads it.
        prefs.edit().putInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", 101).commit();
        device.tap("footer_finance");
        device.waitFor(1);
        assertEquals(ProductShowActivity.class, device.top().getClass());
        // The stored product id travels on as the extra_called_from_subcription extra.
        assertEquals(101, device.top().getIntent().getIntExtra("extra_called_from_subcription", 0));
        // The flag is reset to 0 once used, so the next charge screen stays where it is.
        assertEquals(0, prefs.getInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", 0));
        // Back is pressed until footer_finance can be found again, at most three times, so the
        // loop ends even if it never shows.
        for (int i = 0; i < 3 && device.find("footer_finance") == null; i++) {
            device.back();
        }
        prefs.edit().putInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION", 201).commit();
        device.tap("footer_finance");
        device.waitFor(1);
        assertEquals(ListningActivity.class, device.top().getClass());
        // The listening flag passes its id as PARENT_ID and is cleared just like the product flag.
        assertEquals(201, device.top().getIntent().getIntExtra("PARENT_ID", 0));
        assertEquals(0, prefs.getInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION", 0));
    }
}
