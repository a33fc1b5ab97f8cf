package weltavik.ir.hadi.data.signInOrUp.source.remote;

import a.b.h_2;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi;
import weltavik.ir.hadi.data.signInOrUp.model.ApiSettingsResponse;

public final class SignUpRemoteSource  {

    /**
     * Built through SignUpServiceGenerator when the source is constructed, while signUp goes
     * through ServiceGenerator instead.
     */
    public weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi service = SignUpServiceGenerator.createService(SignInOrUpApi.class);

    public static h_2<ApiSettingsResponse> signUp(String phoneNumber, String uuid) {
        return ServiceGenerator.createService(SignInOrUpApi.class).register(phoneNumber,uuid);
    }
}
