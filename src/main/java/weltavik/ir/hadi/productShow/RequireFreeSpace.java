/*
 * Checks disk space for a product response inside a flatMap. It emits the response unchanged when
 * hasEnoughSpace passes, and otherwise emits an error whose text starts with -10.
 */
package weltavik.ir.hadi.productShow;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.model.ProductListResponse;

/**
 * Turns a low-space response directly into an error. Unlike fetchVideo's inline check, that
 * response is not passed on to be saved.
 */
final class RequireFreeSpace implements Function {
    final ProductShowViewModel model;

    RequireFreeSpace(ProductShowViewModel model){
        this.model = model;
    }

    @Override
    public final Object apply(Object response) {
        ProductListResponse productListResponse = (ProductListResponse) response;
        if (!ProductShowViewModel.hasEnoughSpace(productListResponse)) {
            return Observable.error(new Throwable("-10 disk space shortage"));
        }
        // Wrapping the response in just keeps it on the same stream, so the next step receives it
        // as is.
        return Observable.just(productListResponse);
    }
}
