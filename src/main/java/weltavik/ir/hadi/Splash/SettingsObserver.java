/*
 * Decides from the server settings whether the splash screen goes straight to the main screen,
 * asks for an app update, or first syncs categories, products or both. Data versions stored in the
 * default shared preferences are compared with the server's, and only the parts whose version grew
 * are synced. Each synced version is written back once its response has status 1. Every sync path
 * ends in a consumer that fetches purchased products and then opens the main screen, and sync
 * failures open it too. The online-mode flag is set true just before a sync starts and false on
 * the paths that open the main screen directly.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettings;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import android.preference.PreferenceManager;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

final class SettingsObserver implements Observer<ApiSettings> {
    private final SplashActivity activity;

    SettingsObserver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Adds the subscription to the activity's shared CompositeDisposable, the same one
        // SyncObserver uses.
        activity.disposables.add(d);
    }

    @Override
    public void onNext(ApiSettings settings) {
        // An enabled flag skips the update and version checks. SplashSettingsLoader also returns
        // enabled = true whenever the settings request fails or its status is not 1, so those
        // cases land here too.
        if (settings.enabled) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
            activity.openMainActivity();
            return;
        } else {
            // An apiVersion above 1 stops the launch at the update dialog; nothing else is opened
            // from here, and the only action wired to it is UpdateClickListener.
            if (settings.apiVersion > 1) {
                TimedDialog dialog = new TimedDialog(activity);
                DialogHelper.showConfirmUpdateDialog(
                        activity,
                        dialog,
                        new UpdateClickListener(activity, settings, dialog),
                        activity.getString(R.string.update),
                        activity.getString(R.string.must_update_app),
                        activity.getString(R.string.confirm)
                );
                return;
            }
            // Clearing this flag lets SplashActivity open the main screen offline on later
            // launches instead of showing the network dialog.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_preference_check_data_version_first_time", false).apply();
            long prodVersion = settings.productVersion;
            long catVersion = settings.categoryVersion;
            new StringBuilder("apply: prod = ").append(prodVersion).append(" cat = ").append(catVersion);
            // Missing stored versions read as 0, so on a fresh install or after the reset in
            // SplashActivity any server version above 0 counts as newer.
            long oldprodVersion = PreferenceManager.getDefaultSharedPreferences(activity).getLong("shared_preference_product_data_version", 0);
            long oldCatVersion = PreferenceManager.getDefaultSharedPreferences(activity).getLong("shared_preference_category_data_version", 0);
            new StringBuilder(" apply oldprodVersion ").append(oldprodVersion).append(": oldCatVersion = ").append(oldCatVersion);
            // Example: stored category 3 and product 5 with server values 3 and 5 skip syncing; a
            // server category of 4 fails this test and leads to a sync.
            if (catVersion <= oldCatVersion && prodVersion <= oldprodVersion) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                activity.openMainActivity();
                return;
            }
            // Each new version is stored once its sync has brought the data (status 1), so a failed
            // or unfinished sync is retried on the next launch.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", true).apply();
            // prodVersion and catVersion are captured by these callbacks, so the value written is
            // the one this settings response announced.
            Consumer<ProductListResponse> productsSynced = new Consumer<ProductListResponse>() {
                @Override
                public void accept(ProductListResponse response) {
                    if (response.status == 1) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("shared_preference_product_data_version", prodVersion).apply();
                    }
                }
            };
            Consumer<CategoryListResponse> categoriesSynced = new Consumer<CategoryListResponse>() {
                @Override
                public void accept(CategoryListResponse response) {
                    if (response.status == 1) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("shared_preference_category_data_version", catVersion).apply();
                    }
                }
            };
            // A sync that fails still leads on to the main screen.
            Consumer<Throwable> syncFailed = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    activity.openMainActivity();
                }
            };

            boolean catVersionBigger = catVersion>oldCatVersion;
            boolean prodVersionBigger = prodVersion>oldprodVersion;

            // The earlier check has already returned when neither version grew, so at least one
            // flag is true here. If exactly one is, one inner branch runs and returns, and only
            // the both-true case falls through to the zip. Example: stored 3/5 and server 4/5
            // gives catVersionBigger alone, so only categories are synced.
            if (!catVersionBigger || !prodVersionBigger) {
                if (catVersionBigger) {
                    // Categories only: FirstSyncConsumer then fetches purchased products, and a
                    // failed sync opens the main screen through syncFailed.
                    activity.categorySource.syncCategories(activity, AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).doOnNext(categoriesSynced).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new FirstSyncConsumer(activity), syncFailed);
                    return;
                }
                // Only the product version grew: sync products alone, then fetch purchased
                // products.
                if (prodVersionBigger) {
                    activity.productSource.fetchAndSaveProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).doOnNext(productsSynced).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new SecondSyncConsumer(activity), syncFailed);
                    return;
                }
            }
            // Both versions grew: both syncs run and their results are joined by SyncZipper.
            Observable.zip(
                    activity.categorySource.syncCategories(activity, AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).doOnNext(categoriesSynced),
                    activity.productSource.fetchAndSaveProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).doOnNext(productsSynced),
                    new SyncZipper(activity)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ThirdSyncConsumer(activity), syncFailed);
        }
    }

    @Override
    public void onError(Throwable e) {
        // If the settings stream errors, the app falls back to offline mode and the main screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
        activity.openMainActivity();
    }

    @Override
    public void onComplete() {

    }
}
