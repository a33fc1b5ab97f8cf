/*
 * Defers the cart read into a Callable: construction only stores the helper, and each call() runs
 * ProductQueries.queryCartProducts on its database, returning the cart-flagged products with their
 * offers.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.CartItem;

import java.util.List;
import java.util.concurrent.Callable;

public final class CartProductsCallable implements Callable<List<CartItem>> {
    final ProductQueries productQueries;
    final DatabaseHelper databaseHelper;

    public CartProductsCallable(ProductQueries productQueries, DatabaseHelper databaseHelper) {
        this.productQueries = productQueries;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public List<CartItem> call() {
        return ProductQueries.queryCartProducts(databaseHelper);
    }
}
