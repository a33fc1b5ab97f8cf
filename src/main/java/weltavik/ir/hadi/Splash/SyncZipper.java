/*
 * Zip function that waits for one item from each of the category and product syncs and emits a new
 * empty Object as their joint signal.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.functions.BiFunction;

final class SyncZipper implements BiFunction<Object, Object, Object> {

    private final SplashActivity activity;

    SyncZipper(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object apply(Object syncCategories, Object userProductsResponse) {
        return new Object();
    }
}
