/*
 * Launch screen that walks the user through a chain of steps: the intro video while its preference
 * flag is true, runtime permissions, one-time key setup, the sign-in check, the network check, and
 * then the server settings handled by SettingsObserver. onCreate builds the repositories, the
 * settings loader and the CompositeDisposable. The observers and consumers in this package reach
 * these through package-private fields. onCreate also rebuilds the local database when the
 * installed version code has grown. onResume starts the chain, which ends in openMainActivity,
 * openSignUp, or a dialog whose exit button finishes the activity. State between launches lives in
 * the default shared preferences.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.CipherKeyUtils;
import weltavik.ir.hadi.cipherUtils.KeyStoreUtils;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.signUpPage.SignUpActivity;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends AppCompatActivity {

    /**
     * Built in onCreate, so it holds the device id and sign-in token as they were at that moment.
     */
    private SplashSettingsLoader settingsLoader;
    private void onFirstLaunch() {
        // The flag is cleared before key setup, so a failure in the steps below does not make the
        // next launch count as first again.
        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("shared_preference_app_first_time_launched", false).apply();

        // Both key steps swallow any exception, and checkSignIn runs either way.
        try {
            String keyAlias = "encryption_alias";
            KeyStoreUtils.createKeyPairIfMissing(this, keyAlias);

        } catch (Exception e) {


        }

        try {
            CipherKeyUtils.saveEncryptionKey(this);
        } catch (Exception e) {

        }
        checkSignIn();

    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until onFirstLaunch stores
     * false.
     */
    private boolean isFirstLaunch() {
        return (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_preference_app_first_time_launched", true));
    }

    /**
     * Shared with SettingsObserver and SyncObserver, which add their subscriptions to it.
     */
    CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Hiding the navigation bar is best-effort; any failure is ignored.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {

        }
        // These objects must exist before onResume starts the chain, because the observers
        // dereference them through this activity.
        categorySource = new CategoryRepository(this);
        productSource = new ProductRepository(this);
        settingsLoader = new SplashSettingsLoader(this);
        disposables = new CompositeDisposable();


        try {

            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pinfo.versionCode;
            // Example: a stored code of 1 (the default) and an installed code of 3 on a non-first
            // launch trigger the reset. A first launch skips it, and the stored code keeps its
            // default.
            if (verCode > PreferenceManager.getDefaultSharedPreferences(this).getInt("shared_prefernece_app_version", 1) && !isFirstLaunch()) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("shared_prefernece_app_version", verCode).apply();
                DatabaseHelper helper = DatabaseHelper.getInstance(SplashActivity.this);
                try {
                    // The database file is removed and rebuilt by prepareDatabase; a failure here
                    // is only logged.
                    File databaseFile = new File(DatabaseHelper.dbPath + "hadiDatabase.db");
                    if (databaseFile.exists()) {
                        databaseFile.delete();
                    }
                    helper.prepareDatabase();
                    helper.upgraded = false;
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Zeroing both data versions makes the next settings check treat any positive
                // server version as newer, so categories and products are synced again into the
                // rebuilt database.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("shared_preference_category_data_version", 0).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("shared_preference_product_data_version", 0).apply();

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        // The flag defaults to true, so unless false has been stored under this key, this pauses
        // 1500 ms, starts the intro video activity and finishes.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_prefernece_intro_video_has_showed", true)) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {

            }
            startActivity(new Intent(SplashActivity.this, ShowIntroVideoActivity.class));
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 101 is the request code that checkPermissions passes.
        if (requestCode == 101) {
            // An empty result array, or any denied permission, leads nowhere, and the user stays
            // on the splash screen; only a full grant continues the chain.
            if (grantResults.length > 0) {

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                if (isFirstLaunch()) {
                    onFirstLaunch();
                } else {
                    checkSignIn();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finishing keeps the splash screen out of the back stack.
     */
    private void openSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Pauses 1750 ms on every resume before the permission step.
            Thread.sleep(1750);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Runtime permissions start above LOLLIPOP_MR1, so only there does a first launch get an
        // explanation dialog before the system prompt; its cancel button finishes the activity.
        if (isFirstLaunch() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            final TimedDialog dialog = new TimedDialog(this);
            DialogHelper.showConfirmDialog(
                    SplashActivity.this,
                    dialog,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SplashActivity.this.finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                checkPermissions();
                            } catch (Exception e) {

                            }
                            dialog.dismiss();
                        }
                    },
                    "کسب مجوز",
                    "به منظور اجرای اپلیکیشن نیاز به مجوزهای بعدی خواهیم داشت",
                    "انصراف",
                    "باشه");

            return;
        }
        try {
            checkPermissions();
        } catch (Exception e) {

        }
    }

    private void checkPermissions() {
        // Fast path: storage passes when no rationale is needed, and the other three pass when
        // granted. Then first-launch setup or the sign-in check runs without any prompt.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            if (isFirstLaunch()) {
                onFirstLaunch();
            } else {
                checkSignIn();
            }

            return;
        }
        String[] permissionsList = null;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

            permissionsList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissionsList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.RECORD_AUDIO
            };
        }

        // The answer arrives in onRequestPermissionsResult under code 101.
        ActivityCompat.requestPermissions(this, permissionsList, 101);

    }

    private void checkSignIn() {
        String clientKey = " ";
        // A missing token reads as the one-space default, of length 1, which is under the
        // 4-character minimum, so the user is sent to sign up.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("shared_prefrences_sign_in_token", " ").length() < 4) {
            clientKey = " ";
        } else {
            try {
                clientKey = PreferenceManager.getDefaultSharedPreferences(this).getString("shared_prefrences_sign_in_token", " ");
            } catch (Exception e) {

            }
        }
        if (clientKey.length() < 4) {
            openSignUp();
            return;
        }

        checkNetworkAndSettings();


    }

    CategoryRepository categorySource;
    ProductRepository productSource;


    /**
     * Package-private so the observers and consumers can call it. CLEAR_TOP with SINGLE_TOP brings
     * an existing main screen forward, clearing activities above it, instead of stacking another,
     * and the splash then finishes.
     */
    final void openMainActivity() {

        Intent intent = new Intent(this, CategoryShowMainActivityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }


    private void checkNetworkAndSettings() {

        // If the internet check fails, the main screen is opened right here and false is still
        // passed on to onSuccess.
        NetworkChecker.observeInternetAccess().onErrorReturn(new Function() {
            @Override
            public Object apply(Object ignored) {
                openMainActivity();
                return Boolean.FALSE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(Boolean connected) {

                // This flag stays true until SettingsObserver reaches its data-version check, so
                // it tells whether that check has ever been reached.
                boolean checkVersionfirstTime = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("shared_preference_check_data_version_first_time", true);

                // Offline after a completed check, the app carries on with local data. Offline
                // before one, it shows the network dialog, whose buttons open network settings or
                // exit.
                if (!connected && !checkVersionfirstTime) {
                    PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                    openMainActivity();
                    return;
                } else if (!connected && checkVersionfirstTime) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.network_problem);
                    builder.setMessage(R.string.check_connection);
                    builder.setPositiveButton(getString(R.string.network_setting), new NetworkSettingsClickListener(SplashActivity.this));
                    builder.setNegativeButton("خروج", new ExitClickListener(SplashActivity.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                } else if (connected) {
                    PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("shared_prefernece_online_mode", true).apply();
                    try {
                        // From here SettingsObserver decides what follows. An exception thrown
                        // while subscribing falls back to offline mode and the main screen.
                        settingsLoader.fetchSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SettingsObserver(SplashActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                        openMainActivity();
                        return;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });


    }
}
