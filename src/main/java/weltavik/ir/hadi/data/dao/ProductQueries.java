/*
 * Reads cart contents from SQLite. queryCartProducts walks every products row whose cart_added is
 * 1, ordered by category_id, and runs queryOffers for each row to attach that product's offer rows
 * before building a CartItem. Both methods open their own cursor on the helper's readable database
 * and close it after the loop. Each returns an empty list when its query yields no rows.
 */
package weltavik.ir.hadi.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.CartItem;
import weltavik.ir.hadi.data.model.Offer;

import java.util.ArrayList;
import java.util.List;

public final class ProductQueries {

    /**
     * Package-private, and CartProductsCallable is the caller shown. One extra offers query runs
     * per cart row, so three cart products mean four queries in total.
     */
    static List<CartItem> queryCartProducts(DatabaseHelper databaseHelper) {
        Cursor c = databaseHelper.getReadableDatabase().query("products", null, "cart_added = 1", null, null, null, "category_id");
        List<CartItem> cartItems = new ArrayList<>();
        List<Offer> offers = null;
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    int productId = c.getInt(c.getColumnIndexOrThrow("id"));
                    int categoryId = c.getInt(c.getColumnIndexOrThrow("category_id"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    String name2 = c.getString(c.getColumnIndexOrThrow("name"));

                    offers = queryOffers(databaseHelper, productId);

                    // The name column fills both the first and the third constructor arguments,
                    // and every item is built with true as its last argument.
                    CartItem cartItem = new CartItem(name2, productId, name, categoryId, description, offers, true);
                    cartItems.add(cartItem);
                    c.moveToNext();
                }
            } else {
                throw new IllegalArgumentException("can't move to first");
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return cartItems;
    }

    /**
     * Returns the offers ordered by id, each built from the id, name, price and product_id
     * columns.
     */
    private static List<Offer> queryOffers(SQLiteOpenHelper sqLiteOpenHelper, int productId) {
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<Offer> offers;
        String where = "";
        String bindValues[] = null;
        Offer offer;
        offers = new ArrayList<Offer>();

        // Only a non-negative productId adds the product_id = ? condition with its bound value;
        // for a negative id no product condition is built.
        if (productId >= 0) {
            where = "product_id = ? ";
            bindValues = new String[1];
            bindValues[0] = String.valueOf(productId);
        }

        int id;
        String name;
        int price;
        int product;
        Cursor c = db.query("offer", null, where, bindValues, null, null, "id");
        // A null cursor or zero rows skips the loop and leaves the list empty, while a failed
        // moveToFirst on a non-empty cursor throws instead.
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    id = c.getInt(c.getColumnIndexOrThrow("id"));
                    price = c.getInt(c.getColumnIndexOrThrow("price"));
                    product = c.getInt(c.getColumnIndexOrThrow("product_id"));
                    name = c.getString(c.getColumnIndexOrThrow("name"));
                    offer = new Offer(id, name, price, product);
                    offers.add(offer);
                    c.moveToNext();
                }
            } else {
                throw new IllegalArgumentException("can't move to first");
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return offers;
    }

}
