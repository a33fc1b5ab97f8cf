/*
 * Defers a product read filtered by at most one category id. A fresh list is built on every call,
 * so repeated calls share no state.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * productId is passed as the only category id. A negative value sends an empty list, so every
 * product is returned.
 */
public final class ProductDetailsCallable implements Callable {
    final ProductDao dao;
    final int productId;
    final DatabaseHelper helper;

    public ProductDetailsCallable(ProductDao dao, int productId, DatabaseHelper helper) {
        this.dao = dao;
        this.productId = productId;
        this.helper = helper;
    }

    @Override
    public final Object call() {
        List<Integer> list = new ArrayList<>();
        // Zero passes this test and is sent as an id. For example, productId 4 sends [4], and -1
        // sends [].
        if (productId >= 0) {
            list.add(productId);
        }
        return ProductDao.getProductsByCategoryIds(helper, list);
    }
}
