/*
 * Runs after the zipped category and product syncs emit. It fetches purchased products on the io
 * scheduler, turns a failure into a status -9 response, and hands the result to SyncObserver on
 * the main thread.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.utils.AppUtils;

final class ThirdSyncConsumer implements Consumer<Object> {
    private final SplashActivity activity;

    ThirdSyncConsumer(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        activity.productSource.fetchPurchasedProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).onErrorResumeNext(new ErrorToResponseMapper(activity)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SyncObserver(activity));
    }
}
