/*
 * Builds the cart from two local database reads, one for categories in the cart and one for
 * products in the cart, and zips them into a single CartItemList. It also removes cart entries by
 * id and converts products fetched by category ids into unpurchased cart items. The device id and
 * sign-in token are read once in the constructor.
 */
package weltavik.ir.hadi.cart;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.category.local.CategoryDao;
import weltavik.ir.hadi.data.category.local.CategoryQuery;
import weltavik.ir.hadi.data.dao.CartProductsCallable;
import weltavik.ir.hadi.data.dao.ProductQueries;
import weltavik.ir.hadi.data.model.CartItem;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.wallet.repo.WalletRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CartRepository {

    private final CategoryRepository categoryRepository;
    final String accessToken;
    final String userKey;
    ProductRepository productRepository;
    WalletRepository bonusRemote;
    Context context;

    public CartRepository(Context context) {
        productRepository = new ProductRepository(context);
        categoryRepository = new CategoryRepository(context);
        bonusRemote = new WalletRepository(context);
        this.context = context;
        this.accessToken = AppUtils.getDeviceId(context);
        this.userKey = AppUtils.getSignInToken(context);
    }
    



    /**
     * An empty id list completes immediately without calling the category repository.
     */
    final Completable deleteItems(List<Integer> ids) {
        if (ids.size() == 0) {
            return Completable.complete();
        }
        return categoryRepository.removeFromCart(ids);
    }


    // COLLECT THE CATEGORIES IN CART
    private Observable<List<CartItem>> getCategories() {
        CategoryDao categoryDao = categoryRepository.dao;
        CategoryQuery categoryQuery = new CategoryQuery();
        DatabaseHelper database = categoryDao.database;
        // The Callable defers the read of the categories until subscription.
        return Observable.fromCallable(categoryQuery.categoriesInCart(database))
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        List<Category> categories = (List<Category>) o;
                        new StringBuilder("apply: size of cart category ").append(categories.size());
                        // Each cart category becomes one CartItem: its name fills both name slots,
                        // and its categoryId, parentId and categoryValue fill the rest, with a
                        // fixed label as description.
                        final List<CartItem> items = new ArrayList<>();
                        if (categories != null && categories.size() > 0) {
                            for (Category category : categories) {
                                items.add(new CartItem(
                                        category.name,
                                        category.categoryId,
                                        category.name,
                                        category.parentId,
                                        "پکیج",
                                        category.categoryValue));
                            }
                        }

                        // The callable emits once, so this produces exactly one list. An empty
                        // result gives an empty list rather than no emission.
                        return Observable.just(items);
                    }
                });
    }

    // COLLECT THE PRODUCTS IN CART
    private Observable<List<CartItem>> getProducts() {
        ProductQueries productQuery = new ProductQueries();
        // The product read gets its database from DatabaseHelper.getInstance, while the category
        // read reaches it through the category dao.
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        // As with categories, the product query runs on subscription.
        return Observable.fromCallable(new CartProductsCallable(productQuery, database));
    }

    public Observable<CartItemList> getCart() {
        // Both database reads run when the zip is subscribed. The merge
        // appends products after categories into the category list itself and wraps that list.
        return Observable.zip(getCategories(), getProducts(), new BiFunction<List<CartItem>, List<CartItem>, CartItemList>() {
            @Override
            public CartItemList apply(List<CartItem> categoryItems, List<CartItem> productItems) {
                new StringBuilder("apply: cats : ").append(categoryItems.size()).append(" products ").append(productItems.size());
                // Each source emits one list, so the zip emits exactly one CartItemList. For
                // example, 2 categories and 3 products give a list of 5, with the categories at
                // positions 0 to 1 and the products at 2 to 4.
                categoryItems.addAll(productItems);
                return new CartItemList(categoryItems);
            }
        });
    }

    final Observable<List<CartItem>> getProductsByIds(List<Integer> ids) {
        // Products fetched for the given category ids are filtered and converted into cart items
        // in a single emission.
        return productRepository.fetchProductsByCategoryIds(ids)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        List<Product> products = (List<Product>) o;
                        final List<CartItem> items = new ArrayList<>();
                        for (Product product : products) {
                            // Bookmarked products are skipped. Each product kept is built with its
                            // own purchased flag, which is then overwritten with false. For
                            // example, 3 fetched products with 1 bookmarked give 2 items, both
                            // unpurchased.
                            if (!product.bookmarked) {
                                CartItem cartItem = new CartItem(
                                        product.name, product.id,product.name,
                                        product.categoryId,product.description, product.offers,product.purchased);
                                cartItem.purchased = false;
                                items.add(cartItem);
                            }
                        }
                        return Observable.just(items);
                    }
                });
    }

}
