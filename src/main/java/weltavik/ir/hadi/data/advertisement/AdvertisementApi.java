package weltavik.ir.hadi.data.advertisement;

import a.b.h_2;

import weltavik.ir.hadi.data.advertisement.response.AdvertisementResponse;

import c.c.f;
import c.c.t;

public interface AdvertisementApi {
    
    /**
     * Both values are sent under the names device_id and api_token.
     */
    @f(a = "rpsapi_get_advertisement")
    h_2<AdvertisementResponse> getAdvertisement(@t(a = "device_id") String deviceId, @t(a = "api_token") String token);
    
}
