package weltavik.ir.hadi.data.signInOrUp.source.remote;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettingsResponse;

public final class SignUpRemoteSource  {

    /**
     * Built through SignUpServiceGenerator when the source is constructed, while getApiSettings
     * goes through ServiceGenerator instead.
     */
    public SignInOrUpApi api = SignUpServiceGenerator.createService(SignInOrUpApi.class);

    public static Observable<ApiSettingsResponse> getApiSettings(String deviceId, String apiToken) {
        return ServiceGenerator.createService(SignInOrUpApi.class).getApiSettings(deviceId, apiToken);
    }
}
