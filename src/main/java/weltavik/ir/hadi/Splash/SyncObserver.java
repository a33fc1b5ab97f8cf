/*
 * Final observer of the purchased-products fetch: it ignores emitted items, adds its subscription
 * to the activity's disposables, and opens the main screen once the stream completes or fails.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class SyncObserver implements Observer<Object> {
    private final SplashActivity activity;

    SyncObserver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        activity.disposables.add(d);
    }

    @Override
    public void onNext(Object obj) {
    }

    @Override
    public void onError(Throwable e) {
        activity.openMainActivity();
    }

    @Override
    public void onComplete() {
        activity.openMainActivity();
    }
}
