package weltavik.ir.hadi.Splash;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettings;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import android.preference.PreferenceManager;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Decides what happens after the settings fetch: go offline, force an update, skip syncing, or
 * sync categories and products.
 */
final class SettingsObserver implements Observer<ApiSettings> {
    private final SplashActivity activity;

    SettingsObserver(SplashActivity s) {
        activity = s;
    }

    @Override
    public void onSubscribe(Disposable d) {
        activity.disposables.add(d);
    }

    @Override
    public void onNext(ApiSettings settings) {
        ApiSettings connected = settings;
        // SplashSettingsLoader sets enabled for every status other than 1, so failed fetches also
        // end here: offline mode, then the main screen.
        if (connected.enabled) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
            activity.openMainActivity();
            return;
        } else {
            // An apiVersion above 1 shows an update dialog whose only action is the update link.
            // The splash does not continue.
            if (connected.apiVersion > 1) {
                TimedDialog dialog = new TimedDialog(activity);
                DialogHelper.showConfirmUpdateDialog(
                        activity,
                        dialog,
                        new UpdateClickListener(activity, connected, dialog),
                        activity.getString(R.string.update),
                        activity.getString(R.string.must_update_app),
                        activity.getString(R.string.confirm)
                );
                return;
            }
            // Passing this point lets later launches continue offline.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_preference_check_data_version_first_time", false).apply();
            long prodVersion = connected.productVersion;
            long catVersion = connected.categoryVersion;
            new StringBuilder("apply: prod = ").append(prodVersion).append(" cat = ").append(catVersion);
            long oldprodVersion = PreferenceManager.getDefaultSharedPreferences(activity).getLong("shared_preference_product_data_version", 0);
            long oldCatVersion = PreferenceManager.getDefaultSharedPreferences(activity).getLong("shared_preference_category_data_version", 0);
            new StringBuilder(" apply oldprodVersion ").append(oldprodVersion).append(": oldCatVersion = ").append(oldCatVersion);
            // Neither server version is newer than the stored one, so the local data is used as
            // is. Example: stored cat 5 and prod 7 with server 5 and 7 skips the sync.
            if (catVersion <= oldCatVersion && prodVersion <= oldprodVersion) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                activity.openMainActivity();
                return;
            }
            // The new versions are stored before syncing starts.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", true).apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("shared_preference_product_data_version", prodVersion).apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("shared_preference_category_data_version", catVersion).apply();

            boolean catVersionBigger = catVersion>oldCatVersion;
            boolean prodVersionBigger = prodVersion>oldprodVersion;

            if (!catVersionBigger || !prodVersionBigger) {
                // Only the category version grew: sync categories alone, then fetch purchased
                // products.
                if (catVersionBigger) {
                    activity.categorySource.syncCategories(activity, AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new FirstSyncConsumer(activity));
                    return;
                }
                if (!prodVersionBigger) {
                    activity.productSource.fetchAndSaveProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new SecondSyncConsumer(activity));
                    return;
                }
            }
            // Whenever the category-only path is not taken, both syncs run and their results are
            // joined by SyncZipper.
            Observable.zip(
                    activity.categorySource.syncCategories(activity, AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)),
                    activity.productSource.fetchAndSaveProducts(AppUtils.getDeviceId(activity), AppUtils.getSignInToken(activity)),
                    new SyncZipper(activity)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ThirdSyncConsumer(activity));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any settings error sends the app to the main screen in offline mode.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shared_prefernece_online_mode", false).apply();
        activity.openMainActivity();
    }

    @Override
    public void onComplete() {

    }
}
