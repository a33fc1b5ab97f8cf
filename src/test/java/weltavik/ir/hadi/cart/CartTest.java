/*
 * Exercises the cart end to end: packages are carted from the main screen's category tree, then
 * ordered against the server's wallet. Results are read from the screen dump, toasts, the server
 * wallet and the local products and category tables. cartPackage taps a category, its sub-category
 * and the cart icon, which lands on the cart. rows counts matching rows in the app's database, and
 * remove climbs from a title's view to its RecyclerView row to click that row's remove button. The
 * last test builds a CartAdapter directly to check that rebinding a recycled row resets its
 * colour.
 */
package weltavik.ir.hadi.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.CartItem;

public class CartTest extends AppSession {

    /** From the main screen, opens a category and its sub-category and carts the package, which opens the cart. */
    private void cartPackage(String category, String subCategory) {
        device.tap(category);
        device.waitFor(2);
        device.tap(subCategory);
        device.waitFor(2);
        device.tap("cart_item");
        device.waitFor(1);
    }

    /**
     * Only the row count is used, so the selected column does not matter; try-with-resources
     * closes the cursor even when the query fails.
     */
    private int rows(String sql) {
        try (Cursor c = DatabaseHelper.getInstance(device.app).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads the text view of the custom toast layout; it throws if no toast has been shown yet.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasy_custom_view_text)).getText().toString();
    }

    /** A carted package shows with its total and bonus; the order buys its products and empties the cart; ordered again where the device lost the purchase, it says they are bought. */
    @Test
    public void cartedPackageIsBought() {
        signedIn();
        // The wallet is set to exactly what the order takes, so a successful order leaves it at
        // zero.
        server.setWallet(PHONE, 170000);
        device.launch();
        device.waitFor(3);
        cartPackage("زبان انگلیسی", "مکالمه");
        String screen = device.screen();
        // The screen dump shows the total and price with Persian digits and separators, so the
        // expected text is written that way.
        assertTrue(screen, screen.contains("مکالمه") && screen.contains("cart_whole_price: ۱۷۰۰۰") && screen.contains("۱۷,۰۰۰ ریال"));
        device.tap("cart_set_purchase");
        device.waitFor(1);
        assertEquals(0, server.wallet(PHONE));
        // Products 101 and 102 are the package's two lessons; both must now be marked purchased
        // locally.
        assertEquals(2, rows("select id from products where is_purchased = 1 and id in (101, 102)"));
        assertEquals(CartActivity.class, device.top().getClass());
        assertTrue(device.find("cart_empty_cart_text").isShown());
        device.back();
        // Clearing every local purchase flag makes the device forget the purchase that the server
        // still holds, so the repeated order gets the already-bought answer.
        DatabaseHelper.getInstance(device.app).getWritableDatabase().execSQL("update products set is_purchased = 0");
        // After back leaves the cart, the package is carted again from the screen that back
        // returned to.
        device.tap("cart_item");
        device.waitFor(1);
        device.tap("cart_set_purchase");
        assertEquals("احتمالا این ایتم را قبلا خریداری کرده اید", toast());
    }

    /** A shortfall ("-2") is asked at the gateway; once paid, the charge screen returns to the cart, which orders. */
    @Test
    public void shortfallIsChargedAndTheOrderPlacedOnReturn() {
        signedIn();
        // With the wallet short of the order, the order comes back as a shortfall and a dialog
        // shows the missing amount instead of ordering.
        server.setWallet(PHONE, 50000);
        device.launch();
        device.waitFor(3);
        cartPackage("زبان انگلیسی", "مکالمه");
        device.tap("cart_set_purchase");
        assertTrue(device.screen(), device.screen().contains("کسری موجودی: 12000"));
        device.tap("ادامه");
        // The gateway address leaves the app as an outgoing intent; its last path segment is the
        // payment id that server.markPaid takes.
        String url = device.sentOut.get(0).getDataString();
        assertTrue(url, url.startsWith("https://www.store.example/gateway/request/"));
        // Nothing is taken from the wallet before the payment is confirmed.
        assertEquals(50000, server.wallet(PHONE));
        server.markPaid(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
        // Opening the charge screen after payment sends the user back to the cart, which then
        // places the order and takes the wallet to zero.
        device.tap("footer_finance");
        device.waitFor(2);
        assertEquals(CartActivity.class, device.top().getClass());
        assertEquals(0, server.wallet(PHONE));
        assertEquals(2, rows("select id from products where is_purchased = 1 and id in (101, 102)"));
    }

    /** An order refused for the session, or for an offer the server no longer sells, says so. */
    @Test
    public void refusedOrdersSaySo() {
        signedIn();
        device.launch();
        device.waitFor(3);
        cartPackage("زبان انگلیسی", "مکالمه");
        // commit writes the preference synchronously, so the very next tap already sends the
        // replaced token that the server refuses.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("shared_prefrences_sign_in_token", "expired-token").commit();
        device.tap("cart_set_purchase");
        assertEquals("مشکل در شناسایی", toast());
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("shared_prefrences_sign_in_token", TOKEN).commit();
        // Renumbering the local offer row makes the order ask for an offer id the server does not
        // sell.
        DatabaseHelper.getInstance(device.app).getWritableDatabase().execSQL("update offer set id = 9999 where id = 1002");
        device.tap("cart_set_purchase");
        assertEquals("در حال حاضر این ایتم ها برای شما آماده نیست", toast());
    }

    /** Removing a carted package takes it and its price off; the emptied cart says so and stays, but opened with its flag it closes. */
    @Test
    public void removedItemsEmptyTheCart() {
        signedIn();
        device.launch();
        device.waitFor(3);
        cartPackage("ریاضی", "جبر");
        // Back is pressed until the main screen's category title can be found again, however many
        // screens the first carting left open.
        while (device.find("زبان انگلیسی") == null) {
            device.back();
            device.waitFor(1);
        }
        cartPackage("زبان انگلیسی", "مکالمه");
        // Both packages together give this total; after one is removed, the other's price alone
        // remains.
        assertTrue(device.screen(), device.screen().contains("cart_whole_price: ۲۴۰۰۰"));
        remove("مکالمه");
        String screen = device.screen();
        assertTrue(screen, screen.contains("جبر") && !screen.contains("مکالمه") && screen.contains("cart_whole_price: ۷۰۰۰"));
        remove("جبر");
        device.waitFor(2);
        assertTrue(device.screen(), device.screen().contains(device.app.getString(R.string.empty_cart)));
        // No category stays flagged as added to the cart once both packages are removed.
        assertEquals(0, rows("select id from category where add_to_card = 1"));
        device.back();
        // Opened this way, the empty cart is still on top after half a wait unit but gone after
        // two more, so it closes itself after a delay.
        device.tap("سبد خرید");
        device.waitFor(0.5);
        assertEquals(CartActivity.class, device.top().getClass());
        device.waitFor(2);
        assertTrue(device.top().getClass() != CartActivity.class);
    }

    /** A row that showed a purchased item shows the next one, not purchased, in the plain card colour. */
    @Test
    public void recycledRowTakesItsOwnItemsColour() {
        // The adapter is built on a bare activity with a listener that does nothing, so only its
        // binding is under test.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CartAdapter adapter = new CartAdapter(activity, (id, paid) -> { });
        CartItem bought = new CartItem("درس اول: سلام", 101, "", 101, "", 0);
        CartItem notBought = new CartItem("درس دوم: خرید", 102, "", 102, "", 0);
        bought.purchased = true;
        notBought.purchased = false;
        adapter.setItems(List.of(bought, notBought));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is bound to position 0 and then to 1, as a RecyclerView does when it reuses a
        // row; the second bind must replace the colour the first one set.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(ContextCompat.getColor(activity, R.color.cardview_light_background),
                ((CardView) row.itemView).getCardBackgroundColor().getDefaultColor());
    }

    /**
     * Climbs parent by parent to the RecyclerView's direct child, so the remove button found
     * belongs to this title's row; a title not on screen gives a null view and an exception.
     */
    private void remove(String title) {
        View row = device.find(title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cart_item_remove).performClick();
        device.waitFor(1);
    }
}
