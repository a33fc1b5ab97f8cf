/*
 * Checks adding to the cart from the category screens, where a lesson and its package exclude each
 * other. tapCartOf clicks the cart icon that sits in the same parent as a title. flag reads one
 * integer column by id from the local products or category table. Each outcome is judged both by
 * the snackbar text and by the stored flags. Products 101 and 202 are lessons of categories 11 and
 * 12, and 401 is a lesson at the root.
 */
package weltavik.ir.hadi.mainCategoryShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.DatabaseHelper;

public class CartAddTest extends AppSession {

    private void openMainScreen() {
        signedIn();
        device.launch();
        device.waitFor(4);
    }

    /** Taps the cart icon shown in the row of the title. */
    private void tapCartOf(String title) {
        // The icon is looked up in the title's direct parent, so the title and its icon must share
        // one row layout.
        View cart = ((View) device.find(title).getParent()).findViewById(R.id.cart_item);
        assertTrue(cart.isShown());
        cart.performClick();
        device.settle();
    }

    private int flag(String table, String column, int id) {
        // Table and column are joined into the SQL text, while the id is bound as an argument;
        // with no matching row, moveToFirst returns false and getInt throws.
        try (Cursor cursor = DatabaseHelper.getInstance(device.app).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE id = ?", new String[] {String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** A lesson is carted; its package is then refused, saying that a lesson of it is carted. */
    @Test
    public void addsALessonAndRefusesItsPackage() {
        openMainScreen();
        device.tap("زبان انگلیسی");
        device.waitFor(2);
        device.tap("مکالمه");
        device.waitFor(2);
        tapCartOf("درس اول: سلام");
        assertEquals(1, flag("products", "cart_added", 101));

        // The buy button's title holds two spaces and must be matched exactly as shown.
        device.tap("خرید  پکیج مکالمه");
        assertTrue(device.screen().contains("snackbar_text: محصولات این پکیج قبلا به سبد خرید اضافه شده است"));
        // The package flag stays 0, so the package was not added.
        assertEquals(0, flag("category", "add_to_card", 11));
    }

    /** A package is carted and the cart opens; a lesson of it is then refused. */
    @Test
    public void addsAPackageAndRefusesItsLessons() {
        openMainScreen();
        device.open("app://ads.example?cat=12");
        device.waitFor(2);
        // Buying the whole package adds it and opens the cart at once.
        device.tap("خرید کل پکیج");
        assertEquals(CartActivity.class, device.top().getClass());
        assertEquals(1, flag("category", "add_to_card", 12));
        device.back();

        tapCartOf("شنیداری ۲: جای خالی");
        assertTrue(device.screen().contains("snackbar_text: پکیج قبلا به سبد خرید اضافه شده است"));
        assertEquals(0, flag("products", "cart_added", 202));
    }

    /** On the main screen a root lesson is carted with no package check. */
    @Test
    public void addsARootLesson() {
        openMainScreen();
        // The root lesson is tapped straight from the main screen, with no package above it.
        tapCartOf("درس رایگان: الفبا");
        assertEquals(1, flag("products", "cart_added", 401));
    }
}
