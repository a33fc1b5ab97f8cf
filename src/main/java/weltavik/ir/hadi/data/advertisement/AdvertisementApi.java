/*
 * Retrofit endpoint: a GET to rpsapi_get_advertisement carrying device_id and api_token query
 * parameters, emitting the parsed response.
 */
package weltavik.ir.hadi.data.advertisement;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.advertisement.response.AdvertisementResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdvertisementApi {
    
    @GET("rpsapi_get_advertisement")
    Observable<AdvertisementResponse> getAdvertisement(@Query("device_id") String deviceId, @Query("api_token") String token);
    
}
