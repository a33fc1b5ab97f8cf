package weltavik.ir.hadi.Splash;

import a.b.a.b.AndroidSchedulers;
import a.b.d.Consumer;
import a.b.h.Schedulers;

import weltavik.ir.hadi.utils.AppUtils;

/**
 * Runs after the combined category and product sync emits, then fetches purchased products and
 * hands the result to SyncObserver.
 */
final class ThirdSyncConsumer implements Consumer<Object> {
    private final SplashActivity activity;

    ThirdSyncConsumer(SplashActivity s) {
        this.activity = s;
    }

    @Override
    public void accept(Object o) {
        activity.productSource.fetchPurchasedProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).c(new ErrorToResponseMapper(activity)).b(Schedulers.b())
                .a(AndroidSchedulers.a()).a(new SyncObserver(activity));
    }
}
