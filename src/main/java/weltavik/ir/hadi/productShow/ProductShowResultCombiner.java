/*
 * Merges a product list response and a cached-file lookup into one ProductShowResult, as a
 * BiFunction that joins two reactive streams. The first product becomes the result's product in
 * every case. Any status other than 1 also marks the result failed, with an error whose text
 * carries the status code.
 */
package weltavik.ir.hadi.productShow;

import io.reactivex.functions.BiFunction;

import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.productShow.download.CachedFile;

/**
 * Combines the product response with the cached file. The title is the file's name, or "" when
 * there is no file.
 */
final class ProductShowResultCombiner implements BiFunction {
    final ProductShowViewModel model;

    ProductShowResultCombiner(ProductShowViewModel model)  {
        this.model = model;
    }

    @Override
    public final Object apply(Object productResult, Object fileResult) {
        // The casts assume the first stream emits a ProductListResponse and the second a
        // CachedFile; any other type throws ClassCastException here.
        ProductListResponse response = (ProductListResponse) productResult;
        CachedFile cachedFile = (CachedFile) fileResult;
        // Both branches read data.get(0), so data must hold a product even when the status is an
        // error.
        if (response.status == 1){
            ProductShowResult result = new ProductShowResult(
                    response.data.get(0),
                    cachedFile.file != null ? cachedFile.file.getName() : ""
            );
            return result;
        } else {
            ProductShowResult result = new ProductShowResult(
                    response.data.get(0),
                    cachedFile.file != null ? cachedFile.file.getName() : ""
            );
            // setError matches these exact substrings, so the texts must stay "2 not owner" and
            // "-1 auth error".
            if (response.status == 2){
                result.setError(new Throwable("2 not owner"));
            } else if (response.status == -1){
                result.setError(new Throwable("-1 auth error"));
            } else {
                result.setError(new Throwable("unknown error"));
            }
            // Status 1 returns earlier with failed left at its default. Every other status sets it
            // here; for example status 3 arrives with "unknown error".
            result.failed = true;
            return result;

        }
    }
}
