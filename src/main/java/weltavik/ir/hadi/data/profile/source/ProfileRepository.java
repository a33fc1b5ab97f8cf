/*
 * Exposes the profile endpoints: each static method builds a ProfileApi through ServiceGenerator
 * and returns Retrofit's Observable unchanged. The constructor sets a Context and a new, empty
 * ProfileLocalCache, but neither static method reads them.
 */
package weltavik.ir.hadi.data.profile.source;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.profile.api.ProfileApi;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.profile.source.local.ProfileLocalCache;

import android.content.Context;

public final class ProfileRepository {
    Context context;

    public ProfileRepository(Context context) {
        this.context = context;
        ProfileLocalCache profileLocalCache = new ProfileLocalCache();
        this.localCache = profileLocalCache;
    }

    ProfileLocalCache localCache;

    /**
     * ServiceGenerator.createService is called on every invocation; no ProfileApi is kept in a
     * field.
     */
    public static Observable<ProfileResponse> getProfile(String deviceId, String api_token) {

        ProfileApi profileApi = ServiceGenerator.createService(ProfileApi.class);

        return profileApi.getProfile(deviceId, api_token);
    }

    /**
     * Passes all ten arguments straight through in the order ProfileApi.saveProfile declares them,
     * so swapping two strings here would send them under the wrong form fields.
     */
    public static Observable<ProfileResponse> saveProfile(
            String deviceId, String api_token,
            String firstName, String lastName, String email,
            String country, String state, String city,
            String title, String birthday) {

        ProfileApi profileApi = ServiceGenerator.createService(ProfileApi.class);

        return profileApi.saveProfile(deviceId, api_token, firstName, lastName, email, country, state, city, title, birthday);
    }
}
