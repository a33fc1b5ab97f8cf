/*
 * Defers the single-product read until call(), on the calling thread. The raw Callable returns
 * Object, so a consumer must cast the result to Product; the id is fixed at construction.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

/**
 * Runs getProduct when called. An id with no row yields an empty Product(), not null.
 */
public final class ProductCallable implements Callable {
    final ProductDao dao;
    final DatabaseHelper helper;
    final int productId;

    public ProductCallable(ProductDao dao, DatabaseHelper helper, int productId) {
        this.dao = dao;
        this.helper = helper;
        this.productId = productId;
    }

    @Override
    public final Object call() {
        return ProductDao.getProduct(helper, productId);
    }
}
