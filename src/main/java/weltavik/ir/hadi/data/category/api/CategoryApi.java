package weltavik.ir.hadi.data.category.api;

import a.b.h_2;
import a.b.n;

import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.model.VersionResponse;

import c.c.f;
import c.c.t;

/**
 * Every call sends the same device id and token pair.
 */
public interface CategoryApi {
    
    @f(a = "rpsapi_category_list")
    h_2<CategoryListResponse> getCategories(@t(a = "device_id") String deviceId, @t(a = "api_token") String securityToken);
    
    /**
     * VersionResponse keeps status as a String, unlike the int status of the list response.
     */
    @f(a = "rpsapi_product_version")
    n<VersionResponse> getProductVersion(@t(a = "device_id") String deviceId, @t(a = "api_token") String securityToken);
    
    @f(a = "rpsapi_category_version")
    n<VersionResponse> getCategoryVersion(@t(a = "device_id") String deviceId, @t(a = "api_token") String securityToken);
}
