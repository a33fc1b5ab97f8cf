/*
 * Declares the Retrofit HTTP calls for reading a profile, submitting a presenter and saving
 * profile fields. Each call returns an RxJava Observable and identifies the caller with a device
 * id and an API token.
 */
package weltavik.ir.hadi.data.profile.api;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.profile.model.StatusResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ProfileApi {

    /**
     * A GET with device id and token sent as query-string parameters; the reply is parsed into a
     * ProfileResponse.
     */
    @GET("rpsapi_get_profile")
    Observable<ProfileResponse> getProfile(
            @Query("device_id") String deviceId,
            @Query("api_token") String api_token
    );

    /**
     * A form-encoded POST that sends the presenter value as a form field next to device id and
     * token; only a status and a message come back.
     */
    @FormUrlEncoded
    @POST("rpsapi_submit_presenter")
    Observable<StatusResponse> submitPresenter(
            @Field("device_id") String deviceId,
            @Field("api_token") String api_token,
            @Field("presenter") String presenter
    );

    /**
     * A form-encoded POST that sends all eight profile fields as strings; the reply is parsed as a
     * ProfileResponse, the same shape getProfile returns.
     */
    @FormUrlEncoded
    @POST("rpsapi_save_profile")
    Observable<ProfileResponse> saveProfile(
            @Field("device_id") String deviceId,
            @Field("api_token") String api_token,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("email") String email,
            @Field("country") String country,
            @Field("state") String state,
            @Field("city") String city,
            @Field("title") String title,
            @Field("birthday") String birthday
    );
}
