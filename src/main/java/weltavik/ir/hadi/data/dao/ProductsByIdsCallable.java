/*
 * Defers the product read for a list of ids until call() runs, on the calling thread. The raw list
 * is held by reference and passed on unchanged, so edits made before call() take effect.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs getProductsByIds when called. The results follow sort_key order, and an empty ids list
 * returns every product.
 */
public final class ProductsByIdsCallable implements Callable {
    final ProductDao dao;
    final DatabaseHelper helper;
    final List ids;

    public ProductsByIdsCallable(ProductDao dao, DatabaseHelper helper, List ids) {
        this.dao = dao;
        this.helper = helper;
        this.ids = ids;
    }

    @Override
    public final Object call() {
        return ProductDao.getProductsByIds(helper, ids);
    }
}
