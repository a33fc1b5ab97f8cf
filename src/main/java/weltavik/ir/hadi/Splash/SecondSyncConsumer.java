package weltavik.ir.hadi.Splash;

import a.b.a.b.AndroidSchedulers;
import a.b.d.Consumer;
import a.b.h.Schedulers;

import weltavik.ir.hadi.utils.AppUtils;

/**
 * Fetches purchased products after a sync emits. ErrorToResponseMapper turns a failure into a
 * status -9 response, and SyncObserver then opens the main screen.
 */
final class SecondSyncConsumer implements Consumer<Object> {

    private final SplashActivity activity;

    SecondSyncConsumer(SplashActivity s) {
        this.activity = s;
    }
    @Override
    public void accept(Object object) {
        activity.productSource.fetchPurchasedProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).c(new ErrorToResponseMapper(activity)).b(Schedulers.b())
                .a(AndroidSchedulers.a()).a(new SyncObserver(activity));
    }
}
