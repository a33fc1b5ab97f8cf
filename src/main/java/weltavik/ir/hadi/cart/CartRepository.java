package weltavik.ir.hadi.cart;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.category.local.CategoryDao;
import weltavik.ir.hadi.data.category.local.CategoryQuery;
import weltavik.ir.hadi.data.model.CartItem;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.product.repository.local.ProductDao;
import weltavik.ir.hadi.data.product.repository.local.ProductQuery;
import weltavik.ir.hadi.data.wallet.repo.WalletRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cart from two local sources, categories and products, and removes entries through the
 * category repository.
 */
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
     * An empty id list never reaches the category repository.
     */
    final a.b.b_2 deleteItems(List<Integer> ids) {
        if (ids.size() == 0) {
            return a.b.b_2.a();
        }
        return categoryRepository.removeFromCart(ids);
    }


    // COLLECT THE CATEGORIES IN CART
    private h_2<List<CartItem>> getCategories() {
        CategoryDao categoryDao = categoryRepository.categoryDao;
        CategoryQuery categoryQuery = new CategoryQuery();
        DatabaseHelper database = categoryDao.database;
        // Java evaluates the argument first, so the categories are read from the database when
        // this method is called.
        return h_2.a(categoryQuery.getLocalCategories(database))
                .a(new f() {
                    @Override
                    public Object a(Object o) {
                        List<Category> categories = (List<Category>) o;
                        new StringBuilder("apply: size of cart category ").append(categories.size());
                        final List<CartItem> items = new ArrayList<>();
                        if (categories != null && categories.size() > 0) {
                            for (Category category : categories) {
                                // Categories and products share CartItem. For a category the name
                                // fills both name slots, and the fixed label "پکیج" takes the
                                // place a product uses for its description.
                                items.add(new CartItem(
                                        category.name,
                                        category.categoryId,
                                        category.name,
                                        category.parentId,
                                        "پکیج",
                                        category.categoryValue));
                            }
                        }

                        return h_2.a(items);
                    }
                });
    }

    // COLLECT THE PRODUCTS IN CART
    private h_2<List<CartItem>> getProducts() {
        ProductDao productDao = productRepository.productDao;
        ProductQuery productQuery = productDao.productQuery;
        DatabaseHelper database = productDao.database;
        // As with categories, the product query runs when this method is called.
        return h_2.a(productQuery.getProductByFileStatus(database));
    }

    public h_2<CartItemList> getCart() {
        // getCart calls both getters at once, so both database reads happen here. The merge
        // appends products after categories into the category list itself and wraps that list.
        return h_2.a(getCategories(), getProducts(), new a.b.d.c_2() {
            @Override
            public Object a(Object o, Object o1) {
                List<CartItem> cartItems1 = (List<CartItem>) o;
                List<CartItem> cartItems2 = (List<CartItem>) o1;
                new StringBuilder("apply: cats : ").append(cartItems1.size()).append(" products ").append(cartItems2.size());
                cartItems1.addAll(cartItems2);
                return new CartItemList(cartItems1);
            }
        });
    }

    /**
     * Bookmarked products are left out. Every returned item has purchased set to false, whatever
     * the product carries.
     */
    final h_2<List<CartItem>> getProductsByIds(List<Integer> ids) {
        return productRepository.fetchProductsByIds(ids)
                .a(new f() {
                    @Override
                    public Object a(Object o) {
                        List<Product> products = (List<Product>) o;
                        final List<CartItem> items = new ArrayList<>();
                        for (Product product : products) {
                            if (!product.bookmarked) {
                                CartItem cartItem = new CartItem(
                                        product.name, product.id,product.name,
                                        product.categoryId,product.description, product.offers,product.purchased);
                                cartItem.purchased = false;
                                items.add(cartItem);
                            }
                        }
                        return h_2.a(items);
                    }
                });
    }

}
