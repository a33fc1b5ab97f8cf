/*
 * Registers a user by phone number and opens the promoter screen. The send button validates and
 * normalizes the number, asks the server to text an activation code, and starts a countdown; the
 * same button then submits the code, which can also arrive through the registered SMS receiver. A
 * successful registration stores the encrypted token and the phone number, then loads server
 * settings. Categories and products are synced only when their server versions exceed the stored
 * ones, and the flow then continues to the promoter screen and finishes this one. The sendingCode
 * flag decides whether a tap requests an SMS or verifies a code, and the callbacks reset it so the
 * user can retry. Shared preferences carry the online mode, data versions, device id, token and
 * phone number to later screens.
 */
package weltavik.ir.hadi.signUpPage;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.Splash.SplashSettingsLoader;
import weltavik.ir.hadi.cipherUtils.StringCodec;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.UserProductsResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettings;
import weltavik.ir.hadi.data.signInOrUp.model.RegisterResponse;
import weltavik.ir.hadi.data.signInOrUp.model.SmsResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;
import weltavik.ir.hadi.data.signInOrUp.source.remote.SignUpServiceGenerator;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.CountdownController;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.FalseOnError;
import weltavik.ir.hadi.utils.InternetAccessCheck;
import weltavik.ir.hadi.utils.SmsReceiver;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class SignUpActivity extends AppCompatActivity implements SmsReceiver.SmsCodeListener, CountdownController.OnFinishListener {
    /**
     * Code taken from an incoming SMS body. Once set, it takes priority over anything typed in the
     * code field, and nothing here clears it again.
     */
    String activationCode;
    EditText phoneInput;
    private EditText activationCodeInput;
    CardView sendCodeButton;
    TextView minutesText;
    TextView secondsText;
    CountdownController countDownController;
    /**
     * True after the server accepted the SMS request. While it is true, a tap on the send button
     * verifies the code instead of requesting another SMS.
     */
    boolean sendingCode;
    TextInputLayout sendCodeLayout;
    View countDownView;
    private TimedDialog progressDialog;
    private SmsReceiver smsReceiver;
    String token;
    /**
     * Holds the typed number, then its normalized form. After a valid request it holds the country
     * code plus the number, which registration sends and stores.
     */
    String phoneNumber;
    TextView sendText;
    EditText countryCodeInput;
    /**
     * Set when registration returns status 1. While it is true, sendPhoneNumber schedules no
     * delayed notice about a missing SMS.
     */
    boolean registrationPending = false;
    private SplashSettingsLoader splashRepository;
    String countryCode;
    CategoryRepository categoryRepository;
    ProductRepository productRepository;
    SignInOrUpRepository signInRepository;
    /**
     * Collects the subscription of the purchased products request.
     */
    CompositeDisposable subscriptions;
    /**
     * Collects the subscription of the settings request made after registration.
     */
    CompositeDisposable disposables;
    /**
     * Set by a back press and cleared 2000 ms later, so only a second press inside that window
     * leaves the screen.
     */
    private boolean exitPending = false;

    /**
     * The first press only shows a toast. Every press sets the flag again and posts its own reset,
     * so a press arriving within two seconds of the previous one exits.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            MessageUtils.showToast(this, "جهت خروج دوباره لمس کنید");
        }
        exitPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    /**
     * The repositories are created before super.onCreate. The method then registers the SMS
     * receiver, checks connectivity in the background and wires up the views. The countdown
     * controller is given this activity as its finish listener, so onFinished runs when it ends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        categoryRepository = new CategoryRepository(this);
        productRepository = new ProductRepository(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        IntentFilter filter = new IntentFilter();
        // Listens for incoming SMS broadcasts. The receiver hands the code to onCodeReceived
        // through its listener field, which is set to this activity just below.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReceiver();
        smsReceiver.listener = this;
        registerReceiver(smsReceiver,  filter);
        // A check that fails or runs past 6 seconds is replaced by the value from FalseOnError, so
        // it reaches onSuccess. Only an error not handled there reaches onError, which closes the
        // screen. The result is written to the online mode preference, and a missing connection
        // also opens a dialog offering the wireless settings.
        Single.create(new InternetAccessCheck()) // internet checking
                .timeout(6L, TimeUnit.SECONDS).onErrorReturn(new FalseOnError()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Object connected) {
                        if (!(Boolean)connected) {
                            // not connected
                            PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this).edit()
                                    .putBoolean("shared_prefernece_online_mode", false)
                                    .apply();
                            // show settings dialog
                            AlertDialog.Builder connectionSettingsDialog = new AlertDialog.Builder(SignUpActivity.this);
                            connectionSettingsDialog.setTitle(R.string.retry);
                            connectionSettingsDialog.setMessage(R.string.internaet_is_not_connected);
                            connectionSettingsDialog.setPositiveButton(getString(R.string.network_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                                    dialogInterface.dismiss();
                                }
                            });
                            connectionSettingsDialog.setNegativeButton(getString(R.string.bashe), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            AlertDialog dialog = connectionSettingsDialog.create();
                            dialog.show();
                        } else {
                            if ((Boolean)connected) {
                                PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this)
                                        .edit().putBoolean("shared_prefernece_online_mode", true)
                                        .apply();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        finish();
                    }
                });
        sendingCode = false;
        sendCodeLayout = (TextInputLayout) findViewById(R.id.send_activation_code_layout);
        sendText = (TextView)findViewById(R.id.sign_up_send_text);
        countDownView = findViewById(R.id.sign_up_activity_count_down_widget);
        countDownView.setVisibility(View.INVISIBLE);
        phoneInput = (EditText) findViewById(R.id.sign_up_activity_phone_number_input);
        activationCodeInput = (EditText) findViewById(R.id.sign_up_activity_activation_code_input);
        minutesText = (TextView) findViewById(R.id.count_down_widget_minutes_text);
        secondsText = (TextView) findViewById(R.id.count_down_widget_seconds_text);
        sendCodeButton = (CardView) findViewById(R.id.sign_up_send_code_button);
        countryCodeInput = (EditText) findViewById(R.id.country_code);
        subscriptions = new CompositeDisposable();
        progressDialog = new TimedDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, null ,false);
        progressDialog.setContentView(dialogView);
        progressDialog.setCancelable(false);
        token = "";
        countDownController = new CountdownController(this, this, minutesText, secondsText);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhoneNumber();
            }
        });
        // The hint is cleared as soon as the country code field gains focus, so it does not stay
        // visible while the user types.
        countryCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    countryCodeInput.setHint("");
                }
            }
        });
        signInRepository = new SignInOrUpRepository(this);
        splashRepository = new SplashSettingsLoader(this);
        disposables  = new CompositeDisposable();
    }

    /**
     * Unregisters the receiver registered in onCreate. Clearing the reference keeps a repeated
     * call from unregistering it twice.
     */
    @Override
    public void onDestroy() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 12 matches the phone state permission requests made in sendPhoneNumber and
     * readDeviceId. Nothing resumes from here, so after granting the permission the user has to
     * tap send again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12: {
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFinished() {
        // This is reached both when the countdown runs out and when the SMS request fails. The
        // send button then requests a new SMS again.
        sendingCode = false;
        // The countdown view is hidden and a dialog with an email field and a retry button is
        // shown. The email button closes the dialog only when the field is non-empty. Retry
        // rechecks the phone field and closes the dialog, leaving the next SMS request to the send
        // button. Any failure while building or showing the dialog is printed and ignored.
        countDownView.setVisibility(View.INVISIBLE);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.show_count_down_finish_dialog_view, null);
            CardView sendMailButton = (CardView) dialogView.findViewById(R.id.count_down_finish_button_send_email_button);
            CardView sendMailRetryButton = (CardView) dialogView.findViewById(R.id.count_down_finish_button_retry_button);
            EditText finishDialogEmailInput = (EditText) dialogView.findViewById(R.id.count_down_finish_email);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            sendMailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finishDialogEmailInput.getText().length() <= 0) {
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            sendMailRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validateFields();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trimmed SMS body is used as the code as it stands. Verification runs 150 ms later on the
     * main thread, through the same path as a typed code.
     */
    @Override
    public void onCodeReceived(String smsBody) { // sms received
        MessageUtils.showToast(this, getString(R.string.activation_code_recieved));
        activationCode = smsBody.trim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyActivationCode();
            }
        }, 150);
    }
    /**
     * Acts as both send and enter. When sendingCode is set it verifies the code. Otherwise it
     * validates the input, checks the phone state permission, normalizes the number and requests
     * an SMS.
     */
    void sendPhoneNumber() {
        // When validation fails and no code is pending, validateFields has already shown its
        // message, so nothing else happens.
        if (sendingCode || !validateFields()) {
            if (sendingCode) {
                verifyActivationCode();
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                // Unless registration has already succeeded, a timed notice lasting 6000 ms is
                // scheduled for 60 * 2000 + 1000 = 121000 ms later, just over two minutes. It is
                // posted before the request is made, whatever its outcome.
                if (!registrationPending) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogHelper.showTimedDescriptionDialog(SignUpActivity.this
                                        , "پیامک فعال سازی دریافت نشد \n  _________________________________ \n " +
                                                "\n " +
                                                "لطفا منتظر تماس تلفنی باشید", 6000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, (60 * 2000) + 1000);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Without the permission, the permission is requested and the method stops.
            // onRequestPermissionsResult does not call back here, so the user must tap send again.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
                return;
            }
            String deviceId = readDeviceId();
            phoneNumber = phoneInput.getText().toString();
            countryCode = countryCodeInput.getText().toString();
            new StringBuilder("sendPhoneNumber: phone number entered ").append(countryCode).append(" ").append(phoneNumber);
            boolean sendSmsRequestAllowed = false;
            String transformed = phoneNumber;
            // A single leading zero of a local number is dropped, so 09121234567 becomes
            // 9121234567.
            if (transformed.startsWith("0")) {
                    transformed = transformed.substring(1);
            }
            phoneNumber = transformed;
            String normalizedCountryCode = countryCode;
            // An empty country code defaults to 98. Otherwise up to two leading zeros are
            // stripped, so both 0098 and 098 become 98.
            if(countryCode.length() == 0) {
                normalizedCountryCode = "98";
            } else {
                normalizedCountryCode = countryCode;
                if(countryCode.length() == 0) {
                    normalizedCountryCode = "";
                } else {
                    String transCountCode = normalizedCountryCode;
                    if (transCountCode.startsWith("0")) {
                        transCountCode = transCountCode.substring(1);
                    }
                    if (transCountCode.startsWith("0")) {
                        transCountCode = transCountCode.substring(1);
                    }
                    normalizedCountryCode = transCountCode;
                }
            }
            countryCode = normalizedCountryCode;
            new StringBuilder("sendPhoneNumber: country  code ").append(countryCode);
            // For 98, the code and the number together must be 12 digits long. 98 plus 9121234567
            // passes, while 98 plus 912123456, 11 digits, shows the error message. Any other code
            // only needs a number of 4 to 15 characters.
            if (countryCode.equalsIgnoreCase("98")) {
                if (countryCode.length() + phoneNumber.length() == 12) {
                    if (phoneNumber.length() > 3 && phoneNumber.length() < 16) {
                        sendSmsRequestAllowed = true;
                    } else {
                        MessageUtils.showMessage(this, getCurrentFocus(), getString(R.string.enter_phne_number_correctly));
                    }
                } else {
                    MessageUtils.showMessage(this, getCurrentFocus(), getString(R.string.enter_phne_number_correctly));
                }
            } else {
                if (phoneNumber.length() > 3 && phoneNumber.length() < 16) {
                    sendSmsRequestAllowed = true;
                } else {
                    MessageUtils.showMessage(this, getCurrentFocus(), getString(R.string.enter_phne_number_correctly));
                }
            }
            // The full number, for example 989121234567, replaces phoneNumber. It is used for this
            // request and later for registration and storage.
            if (sendSmsRequestAllowed) {
                StringBuilder fullPhoneNumber = new StringBuilder();
                fullPhoneNumber.append(countryCode);
                fullPhoneNumber.append(phoneNumber);
                phoneNumber = fullPhoneNumber.toString();
                // The listener is removed while the request is in flight, so repeated taps cannot
                // send duplicate requests. Each outcome below sets the listener again.
                sendCodeButton.setOnClickListener(null);
                AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(800);
                animation1.setFillAfter(true);
                sendCodeLayout.startAnimation(animation1);
                sendCodeLayout.requestFocus();
                new StringBuilder("sendPhoneNumber: phone number combination ").append(phoneNumber);
                // A new service is created and assigned to the repository's remote source before
                // each request. The call gives up after 30 seconds, and its result is handled on
                // the main thread.
                signInRepository.remoteSource.api = SignUpServiceGenerator.createService(SignInOrUpApi.class);
                signInRepository.remoteSource.api.getSms(deviceId, phoneNumber).timeout(30, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Object object) {
                        SmsResponse response = (SmsResponse)object;
                        // Status 2 means the SMS was sent. Any running countdown is replaced, and
                        // the countdown is restarted from 240. The button is animated into its
                        // enter role, and sendingCode makes the next tap verify the code.
                        if (response.status == 2) {
                            // send was success
                            resetCountdown();
                            countDownView.setVisibility(View.VISIBLE);
                            countDownController.start(240);
                            animateSendButton();
                            sendingCode = true;
                            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendPhoneNumber();
                                }
                            });
                        }
                        else if (response.status == -1) {
                            // send was failed
                            new StringBuilder("onSuccess: send sms was  failure").append(response.status).append(" ").append(response.message);
                            // Status -1 shows the sms_already_taken message for 3000 ms.
                            // sendingCode is left unchanged, so the next tap sends the request
                            // again.
                            try {
                                DialogHelper.showTimedDescriptionDialog(SignUpActivity.this, getString(R.string.sms_already_taken), 3000);
                            } catch (Exception e) {
                                e.printStackTrace();;
                            }
                            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendPhoneNumber();
                                }
                            });
                        }
                        else {
                            // Any other status shows a retry message for 3000 ms and restores the
                            // button, with sendingCode left unchanged.
                            try {
                                DialogHelper.showTimedDescriptionDialog(SignUpActivity.this, getString(R.string.sms_problem_retry), 3000);
                            } catch (Exception e) {
                                e.printStackTrace();;
                            }
                            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendPhoneNumber();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A network error or a timeout goes through onFinished. That hides the
                        // countdown, clears sendingCode and offers the retry dialog before the
                        // button listener is restored.
                        onFinished();
                        sendCodeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendPhoneNumber();
                            }
                        });
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * An apiVersion above 1 blocks the flow with an update dialog. Otherwise the method compares
     * the server data versions with the stored ones, syncs what is newer and continues to the
     * purchased products and then the promoter screen.
     */
    void applyApiSettings(ApiSettings settings) {
        if (settings.apiVersion > 1) { // update now dialog
                TimedDialog blocker = new TimedDialog(this);
                // The confirm button opens appUrlAndroid in a viewer and dismisses the dialog. A
                // failure to launch is ignored, which leaves the dialog open.
                DialogHelper.showConfirmUpdateDialog(this, blocker, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent web = new Intent(Intent.ACTION_VIEW);
                            web.setData(Uri.parse(settings.appUrlAndroid));
                            startActivity(web);
                            blocker.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                }, getString(R.string.update), getString(R.string.must_update_app)
                        , getString(R.string.confirm));
        } else {
            // apply api version with shared preferences
            // update loaded category and products version and be sure to set shared prefrences initial load key
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("shared_preference_check_data_version_first_time", false).apply();
            long productVersion = settings.productVersion;
            long categoryVersion = settings.categoryVersion;
            new StringBuilder("apply: prod = ").append(productVersion).append(" cat = ").append(categoryVersion);
            // Stored versions default to 0. On a first run, any positive server version therefore
            // counts as newer and triggers a sync.
            long oldprodVersion = PreferenceManager.getDefaultSharedPreferences(this).getLong("shared_preference_product_data_version", 0);
            long oldCatVersion = PreferenceManager.getDefaultSharedPreferences(this).getLong("shared_preference_category_data_version", 0);
            new StringBuilder(" apply oldprodVersion ").append(oldprodVersion).append(": oldCatVersion = ").append(oldCatVersion);
            // When neither version is newer, the screen goes offline and continues straight to the
            // promoter screen without syncing anything.
            if (categoryVersion <= oldCatVersion && productVersion <= oldprodVersion) {
                // data version is not changed
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                goToPromoter();
            } else {
                // maybe some category or products changed
                // setting product and category version
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("shared_prefernece_online_mode", true).apply();
                // Each new version is saved once its sync has brought the data (status 1), so a
                // sync that fails is retried on the next run.
                Consumer<ProductListResponse> productsSynced = new Consumer<ProductListResponse>() {
                    @Override
                    public void accept(ProductListResponse response) {
                        if (response.status == 1) {
                            PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this).edit().putLong("shared_preference_product_data_version", productVersion).apply();
                        }
                    }
                };
                Consumer<CategoryListResponse> categoriesSynced = new Consumer<CategoryListResponse>() {
                    @Override
                    public void accept(CategoryListResponse response) {
                        if (response.status == 1) {
                            PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this).edit().putLong("shared_preference_category_data_version", categoryVersion).apply();
                        }
                    }
                };
                // A sync that fails still leads on to the promoter screen.
                Consumer<Throwable> syncFailed = new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        goToPromoter();
                    }
                };

                boolean categoryChanged = false;
                boolean prodductChanged = false;
                if (categoryVersion > oldCatVersion) {
                    categoryChanged = true;
                }
                if (productVersion > oldprodVersion) {
                    prodductChanged = true;
                }
                // If exactly one version is newer, only that data is synced, and the method
                // returns after subscribing. Example: stored category 3 and product 5, server
                // category 4 and product 5 gives a categories-only sync. Only when both are newer
                // does control fall through to the zip below.
                if (!categoryChanged || !prodductChanged) {
                    if (categoryChanged) {
                        categoryRepository.syncCategories(this, AppUtils.getDeviceId(this), AppUtils.getSignInToken(this))
                                .doOnNext(categoriesSynced).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer() { // categories loaded then fetch purchased products
                                    @Override
                                    public void accept(Object categories) {
                                        loadPurchasedProducts();
                                    }
                                }, syncFailed);
                        return;
                    }
                    if (prodductChanged) {
                        productRepository.fetchAndSaveProducts(AppUtils.getDeviceId(this)
                                , AppUtils.getSignInToken(this))
                       .doOnNext(productsSynced).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Consumer() {
                           @Override
                           public void accept(Object products) {
                               loadPurchasedProducts();
                           }
                       }, syncFailed);
                        return;
                    }
                }
                // must be merge and sync concurrently
                Observable.zip(categoryRepository.syncCategories(this, AppUtils.getDeviceId(this)
                        , AppUtils.getSignInToken(this)).doOnNext(categoriesSynced), productRepository.fetchAndSaveProducts(AppUtils.getDeviceId(this)
                        , AppUtils.getSignInToken(this)).doOnNext(productsSynced), new BiFunction() {
                    @Override
                    public Object apply(Object categories, Object products) {
                        return new Object();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object results) {
                        loadPurchasedProducts();
                    }
                }, syncFailed);
            }

        }
    }

    /**
     * Status 1 continues the flow, -1 reports a wrong code, and any other status is treated as a
     * failure the user can retry from the start.
     */
    void handleRegisterResponse(RegisterResponse response) {
        switch (response.status) {
            case 1:
                // set shared prefrences access token string encoded
                registrationPending = true;
                String accessToken = response.data.apiToken;
                // A missing token or one shorter than 3 characters is treated as a failed
                // attempt, and the user can retry sending.
                if (accessToken == null || accessToken.length() < 3) {
                    // Clearing sendingCode makes the next tap request a fresh SMS instead of
                    // verifying again.
                    sendingCode = false;
                    progressDialog.dismiss();
                    try {
                        DialogHelper.showTimedDescriptionDialog(this, getString(R.string.please_retry), 2500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (accessToken== null || accessToken.length() <= 2) {
                        throw new IllegalArgumentException("register token can't be null");
                    }
                    // The token is stored encrypted with StringCodec. If encryption throws,
                    // nothing is stored and the flow still continues.
                    try {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putString("shared_prefrences_sign_in_token", StringCodec.encrypt(accessToken)).apply();
                    } catch (Exception e) {
                    }
                    // The stored value is the combined country code and number built in
                    // sendPhoneNumber.
                    if (phoneNumber.length() > 0) {
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit().putString("shared_preferances_user_phone_number", phoneNumber).apply();
                    }
                    // The countdown is stopped and released once the code has been accepted.
                    if (countDownController != null) {
                        countDownController.stop();
                        countDownController = null;
                    }
                    // If the settings have enabled set, the screen goes offline and opens the
                    // promoter screen directly; otherwise applyApiSettings decides. A failed
                    // request also goes offline to the promoter screen.
                    splashRepository.fetchSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Object object) {
                            ApiSettings settings = (ApiSettings) object;
                            if (settings.enabled) {
                                // return to promoter activity
                                PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                                goToPromoter();
                            } else { // apply api settings
                                applyApiSettings(settings);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                            goToPromoter();
                        }
                    });

                }
                break;
            // A wrong code keeps sendingCode set, so the user can correct the typed code and tap
            // again without a new SMS.
            case -1:
                MessageUtils.showMessage(this, getCurrentFocus(), "کد وارد شده صحیح نیست");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // Clearing sendingCode makes the next tap request a new SMS.
            default:
                sendingCode = false;
                try {
                    DialogHelper.showTimedDescriptionDialog(this, getString(R.string.phone_or_activation_code_problem), 2500);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Saved under the device id key on every readDeviceId call, which keeps the stored value in
     * step with the id last sent to the server.
     */
    private void  saveDeviceId(String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("shared_prefernece_device_id", deviceId).apply();
    }
    /**
     * Needs either an SMS code or a typed code. It registers with the device id, the code and
     * phoneNumber, and shows the progress dialog until handleRegisterResponse, goToPromoter or an
     * error dismisses it.
     */
    final void verifyActivationCode() {
        boolean validated = true;
        if (activationCode == null && activationCodeInput.getText().length() <= 0)  {
            validated = false;
            MessageUtils.showMessage(this, getCurrentFocus(), "فیلدهای خالی را پر کنید");
        }
        if (!validated) {
            return;
        }
        String deviceId = readDeviceId();
        Single<RegisterResponse> request;
        // The typed code is used only when no SMS code has arrived.
        if (activationCode == null) {
            request = signInRepository.register(deviceId, activationCodeInput.getText().toString()
                                    , phoneNumber);
        } else {
            request = signInRepository.register(deviceId, activationCode, phoneNumber);
        }
        progressDialog.show();
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(Object object) {
                RegisterResponse response = (RegisterResponse)object;
                handleRegisterResponse(response);
            }

            // On a network error only the progress dialog is dismissed. sendingCode stays set, so
            // another tap retries the verification.
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }
    /**
     * onErrorResumeNext turns a failed fetch into a response with status -9 and the error text, so
     * the stream completes normally. The response is not read here, and the promoter screen opens
     * whether the fetch succeeds or fails.
     */
    void loadPurchasedProducts() {
        productRepository.fetchPurchasedProducts(AppUtils.getDeviceId(this), AppUtils.getSignInToken(this))
                .onErrorResumeNext(new Function() {
                    @Override
                    public Object apply(Object error) {
                        Throwable throwable = (Throwable)error;
                        UserProductsResponse productsResponse = new UserProductsResponse();
                        productsResponse.status = -9;
                        productsResponse.message = "error : " + throwable.toString();
                        return Observable.just(productsResponse);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscriptions.add(disposable);
                    }

                    @Override
                    public void onNext(Object productsResponse) {
                    }

                    @Override
                    public void onComplete() {
                        goToPromoter();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        goToPromoter();
                    }
                });
    }
    /**
     * A running controller is stopped and replaced by a new one bound to the same views and
     * listener. One that is not running is reused as it is.
     */
    void resetCountdown() {
        if(countDownController.running) {
            countDownController.stop();
            countDownController = null;
            countDownController = new CountdownController(this, this, minutesText, secondsText);
        }
    }
    /**
     * The second startAnimation on the same view replaces the first, so the visible motion is the
     * button rising 600 px back into place over 1000 ms. The label changes to the enter text once
     * that motion ends, matching the verify role the button now has.
     */
    void animateSendButton() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 600);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        sendCodeButton.startAnimation(animation);
        TranslateAnimation animation2 = new TranslateAnimation(0, 0, 600, 0);
        animation2.setDuration(1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendText.setText(R.string.enter);
            }
        }, 1000);
        sendCodeButton.startAnimation(animation2);
    }
    /**
     * Finishing this activity after starting the promoter screen means a back press there does not
     * return to sign up.
     */
    final void  goToPromoter() {
        progressDialog.dismiss();
        startActivity(new Intent(SignUpActivity.this, PromoterActivity.class));
        finish();
    }
    /**
     * The permission request is asynchronous, so this call goes on without waiting for an answer.
     * A SecurityException from getDeviceId is swallowed, which leaves the id null.
     */
    final String readDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
        }
        String deviceId = null;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException notGranted) {
        }
        // devices without telephony, or without the permission, report no id, fall back to ANDROID_ID
        if (deviceId == null || deviceId.length() < 5 ) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        saveDeviceId(deviceId);
        return deviceId;
    }
    /**
     * Only the phone field is required. Its message is anchored to the logo view, and the code
     * field is not checked here.
     */
    final boolean validateFields() {
        boolean areValidated = true;
        int size = activationCodeInput.getText().length();
        if (phoneInput.getText().length() == 0) {
            areValidated = false;
            MessageUtils.showMessage(this, findViewById(R.id.sign_up_activity_logo), getString(R.string.fill_necessary_fields));
        }
        return areValidated;
    }
}
