/*
 * Retrofit endpoints for categories, each a GET with device_id and api_token query parameters. The
 * list call returns an Observable; each version call returns a Single that emits one
 * VersionResponse or an error.
 */
package weltavik.ir.hadi.data.category.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.model.VersionResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CategoryApi {
    
    @GET("rpsapi_category_list")
    Observable<CategoryListResponse> getCategories(@Query("device_id") String deviceId, @Query("api_token") String securityToken);
    
    @GET("rpsapi_product_version")
    Single<VersionResponse> getProductVersion(@Query("device_id") String deviceId, @Query("api_token") String securityToken);
    
    @GET("rpsapi_category_version")
    Single<VersionResponse> getCategoryVersion(@Query("device_id") String deviceId, @Query("api_token") String securityToken);
}
