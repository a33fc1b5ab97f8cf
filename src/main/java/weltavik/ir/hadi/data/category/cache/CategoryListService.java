/*
 * Static entry point for the category list request: each call builds a CategoryApi through
 * ServiceGenerator and returns its Observable as is, with no scheduler, retry or error handling
 * added.
 */
package weltavik.ir.hadi.data.category.cache;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.category.api.CategoryApi;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;

/**
 * Each call goes through ServiceGenerator.createService, and nothing is kept between calls.
 */
public final class CategoryListService {
    public static Observable<CategoryListResponse> getCategories(String deviceId, String apiToken) {
        return ServiceGenerator.createService(CategoryApi.class).getCategories(deviceId, apiToken);
    }
}
