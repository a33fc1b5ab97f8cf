/*
 * Mutable cart row used for both kinds of rows. The constructor chosen decides which flags and
 * fields are set. equals and hashCode identify a row by id and kind, so a product and a package
 * with the same number stay separate in sets and maps.
 */
package weltavik.ir.hadi.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the cart: either a single product or a whole category bought as a package.
 */
public final class CartItem {
    public String name;
    /**
     * Product id for a product row, category id for a package row.
     */
    public int id;
    public String title;
    /**
     * Category of a product row, parent category of a package row.
     */
    public int productId;
    public String description;
    /**
     * A product row holds the list passed in, by reference; a package row gets its own empty list.
     */
    public List<Offer> offers;
    /**
     * Whether the product row is flagged cart_added in the products table.
     */
    public boolean inCart;
    /**
     * True for a package row: its products are priced and ordered by their package offers.
     */
    public boolean added;
    /**
     * True for a package row: removing it clears the category's cart flag, not a product's.
     */
    public boolean purchased;
    /**
     * Category value of a package row.
     */
    public int discount;

    /**
     * A product row.
     */
    public CartItem(String name, int id, String title, int productId, String description,
                    List<Offer> offers, boolean inCart) {
        this.name = name;
        this.id = id;
        this.title = title;
        this.productId = productId;
        this.description = description;
        this.offers = offers;
        this.inCart = inCart;
    }

    /**
     * A package row for a category in the cart; it carries no offers of its own.
     */
    public CartItem(String name, int id, String title, int productId, String description,
                    int discount) {
        this.name = name;
        this.id = id;
        this.title = title;
        this.productId = productId;
        this.description = description;
        // Product rows never set discount, added or purchased, so those stay 0 and false for them,
        // while inCart stays false for package rows.
        this.discount = discount;
        this.offers = new ArrayList<>();
        this.added = true;
        this.purchased = true;
    }

    /**
     * Rows are equal when they are of the same kind and have the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CartItem)) {
            return false;
        }
        CartItem other = (CartItem) o;
        // For example, a product with id 7 and a package with id 7 are not equal, because added
        // differs.
        return id == other.id && added == other.added;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: id 7 gives 217 for a product row and 218 for a package row. The
        // fields are public and mutable, so changing id or added while a row is in a HashSet, or
        // is a HashMap key, makes it unfindable.
        return 31 * id + (added ? 1 : 0);
    }
}
