/*
 * Sends sign-in and sign-up requests to the network and adds timeouts. getApiSettings delegates to
 * a static SignUpRemoteSource method. register and getCities each store a newly created service in
 * the shared remoteSource.api before calling it, register through SignUpServiceGenerator and
 * getCities through ServiceGenerator, so that field holds whichever service was assigned last.
 */
package weltavik.ir.hadi.data.signInOrUp.source;

import io.reactivex.Observable;
import io.reactivex.Single;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettingsResponse;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.model.RegisterResponse;
import weltavik.ir.hadi.data.signInOrUp.source.local.SignInLocalDataSource;
import weltavik.ir.hadi.data.signInOrUp.source.remote.SignUpRemoteSource;
import weltavik.ir.hadi.data.signInOrUp.source.remote.SignUpServiceGenerator;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class SignInOrUpRepository {

    public SignInOrUpRepository(Context context) {
        this.localSource = new SignInLocalDataSource(context);
    }

    /**
     * Built from the Context in the constructor; no method in this class reads it.
     */
    public SignInLocalDataSource localSource;

    /**
     * Its api field is overwritten on every call to register or getCities.
     */
    public SignUpRemoteSource remoteSource = new SignUpRemoteSource();

    /**
     * timeout makes the Observable fail with a TimeoutException when no item arrives within 10
     * seconds.
     */
    public static Observable<ApiSettingsResponse> getApiSettings(String deviceId, String lineNumber) {

        return
                SignUpRemoteSource.getApiSettings(deviceId, lineNumber)
                        .timeout(10L, TimeUnit.SECONDS);

    }

    /**
     * Uses SignUpServiceGenerator rather than ServiceGenerator and allows 30 seconds before the
     * Single fails with a TimeoutException.
     */
    public final Single<RegisterResponse> register(String deviceId, String activation_code, String line_number) {
        SignUpRemoteSource remote = remoteSource;
        remote.api = SignUpServiceGenerator.createService(SignInOrUpApi.class);

        return remote.api
                .register(deviceId, activation_code, line_number)
                .timeout(30L, TimeUnit.SECONDS);

    }

    /**
     * Adds no timeout, unlike the two methods above. A null state_code throws a
     * NullPointerException at equalsIgnoreCase. For example, "" goes to getAllCities, while "12"
     * goes to getCities with state_code=12.
     */
    public final Observable<CitiesResponse> getCities(String deviceId, String api_token, String state_code) {
        SignUpRemoteSource remote = remoteSource;
        remote.api = ServiceGenerator.createService(SignInOrUpApi.class);

                // an empty state code asks for every city
                return state_code.equalsIgnoreCase("") ?
                        remote.api.getAllCities(deviceId, api_token)
                        : remote.api.getCities(deviceId, api_token, state_code);
    }
}
