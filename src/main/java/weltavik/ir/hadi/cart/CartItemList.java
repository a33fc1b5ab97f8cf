/*
 * Holds the merged list of cart items and keeps the list reference it was given.
 */
package weltavik.ir.hadi.cart;

import weltavik.ir.hadi.data.model.CartItem;

import java.util.List;

public final class CartItemList {
    List<CartItem> items;

    public CartItemList(List<CartItem> items) {
        this.items = items;
    }
}
