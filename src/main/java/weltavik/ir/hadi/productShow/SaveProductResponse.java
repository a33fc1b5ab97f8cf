/*
 * Stores a product response through the view model's repository as a flatMap step, then re-emits
 * the same response so later steps can still inspect it.
 */
package weltavik.ir.hadi.productShow;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.model.ProductListResponse;

/**
 * Saves the response under productId, then passes it on unchanged whatever its status.
 */
final class SaveProductResponse implements Function {
    final int productId;

    final ProductShowViewModel model;

    SaveProductResponse(ProductShowViewModel model, int productId)  {
        this.model = model; this.productId = productId;
    }

    @Override
    public final Object apply(Object response) {
        ProductListResponse productListResponse = (ProductListResponse) response;
        // The save runs before the emission, so downstream steps start only after the repository
        // call has returned.
        this.model.repository.saveSingleProduct(this.productId,productListResponse);
        return Observable.just(productListResponse);
    }
}
