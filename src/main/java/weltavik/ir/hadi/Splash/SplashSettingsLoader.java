/*
 * Fetches the server settings for this device and sign-in token and reduces them to a single
 * ApiSettings value. A request error or any status other than 1 becomes default settings with
 * enabled set to true, so the caller never sees the request fail.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.signInOrUp.model.ApiSettings;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettingsResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

public final class SplashSettingsLoader {
    private final SignInOrUpRepository settingsSource;
    private final Context context;
    private final String clientId;
    private final String clientKey;

    public SplashSettingsLoader(Context context) {
        this.settingsSource = new SignInOrUpRepository(context);
        this.context = context;
        // The id and token are read once here, so every fetchSettings call sends the values
        // current at construction.
        this.clientId = AppUtils.getDeviceId(context);
        this.clientKey = AppUtils.getSignInToken(context);
    }

    public final Observable<ApiSettings> fetchSettings() {
        return SignInOrUpRepository.getApiSettings(clientId, clientKey)
                .onErrorResumeNext(new Function<Throwable, Observable<ApiSettingsResponse>>() {
                    @Override
                    public Observable<ApiSettingsResponse> apply(Throwable err) {
                        new StringBuilder("getSettingsData onErrorResumeNext  apply: called ").append(err.toString());
                        // A failed request becomes a status -9 response, which the flatMap below
                        // treats like any other status that is not 1.
                        ApiSettingsResponse res = new ApiSettingsResponse();
                        res.status = -9;
                        res.message = err.toString();
                        res.settings = new ApiSettings();
                        return Observable.just(res);
                    }
                }).flatMap(new Function<ApiSettingsResponse, Observable<ApiSettings>>() {
                    @Override
                    public Observable<ApiSettings> apply(ApiSettingsResponse res) {
                        ApiSettings settings;
                        // Example: a network error gives status -9, so SettingsObserver receives
                        // enabled = true and opens the main screen in offline mode without
                        // syncing.
                        if (res.status == 1) {
                            settings = res.settings;
                        } else {
                            settings = new ApiSettings();
                            settings.enabled = true;
                        }
                        return Observable.just(settings);
                    }
                });
    }
}
