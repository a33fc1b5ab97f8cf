package weltavik.ir.hadi.Splash;

import a.b.a.b.AndroidSchedulers;
import a.b.d.Consumer;
import a.b.h.Schedulers;

import weltavik.ir.hadi.utils.AppUtils;

/**
 * Runs after the category-only sync emits, then fetches purchased products. ErrorToResponseMapper
 * turns a failure into a status -9 response.
 */
final class FirstSyncConsumer implements Consumer<Object> {

    private final SplashActivity activity;

    FirstSyncConsumer(SplashActivity s) {
        this.activity = s;
    }

    @Override
    public void accept(Object object) {
        activity.productSource.fetchPurchasedProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).c(new ErrorToResponseMapper(activity)).b(Schedulers.b())
                .a(AndroidSchedulers.a()).a(new SyncObserver(activity));
    }
}
