/*
 * Runs after the category-only sync emits. It fetches the user's purchased products on the io
 * scheduler, turns a failure into a status -9 response through ErrorToResponseMapper, and lets
 * SyncObserver open the main screen on the main thread.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.utils.AppUtils;

final class FirstSyncConsumer implements Consumer<Object> {

    private final SplashActivity activity;

    FirstSyncConsumer(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object object) {
        // The emitted sync item is ignored; only its arrival matters.
        activity.productSource.fetchPurchasedProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).onErrorResumeNext(new ErrorToResponseMapper(activity)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SyncObserver(activity));
    }
}
