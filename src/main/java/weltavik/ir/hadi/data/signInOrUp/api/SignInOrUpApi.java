/*
 * Declares the Retrofit HTTP calls used during sign-in or sign-up: fetching API settings,
 * registering a device with an activation code and a line number, requesting an SMS, and loading
 * states and cities. Registration and the SMS call return a Single, and the other calls return an
 * Observable.
 */
package weltavik.ir.hadi.data.signInOrUp.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import weltavik.ir.hadi.data.signInOrUp.model.ApiSettingsResponse;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.model.RegisterResponse;
import weltavik.ir.hadi.data.signInOrUp.model.SmsResponse;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SignInOrUpApi {

    @GET("rpsapi_get_api_settings")
    Observable<ApiSettingsResponse> getApiSettings(
            @Query("device_id") String deviceId
            , @Query("api_token") String api_token
    );

    /**
     * Sends the activation code under the query key activate_code; the data part of the reply
     * carries an api_token, the value the token-taking calls here expect.
     */
    @GET("rpsapi_register")
    Single<RegisterResponse> register(
            @Query("device_id") String device_id,
            @Query("activate_code") String activation_code,
            @Query("line_number") String line_number
    );

    /**
     * Sends only device id and line number, with no api_token; the reply holds a status and a
     * message.
     */
    @GET("rpsapi_get_sms")
    Single<SmsResponse> getSms(
            @Query("device_id") String device_id,
            @Query("line_number") String line_number
    );

    @GET("rpsapi_get_states")
    Observable<StatesResponse> getStates(
            @Query("device_id") String deviceId
            , @Query("api_token") String api_token
    );

    /**
     * Filters the cities by state_code; getAllCities calls the same path without that parameter.
     */
    @GET("rpsapi_get_cities")
    Observable<CitiesResponse> getCities(
            @Query("device_id") String deviceId
            , @Query("api_token") String api_token
            , @Query("state_code") String state_code);

    /**
     * Uses the same endpoint as getCities but leaves out state_code; SignInOrUpRepository picks
     * this call when the state code is empty.
     */
    @GET("rpsapi_get_cities")
    Observable<CitiesResponse> getAllCities(
            @Query("device_id") String deviceId
            , @Query("api_token") String api_token
    );
}
