package weltavik.ir.hadi.productShow;

import a.b.h_2;

import weltavik.ir.hadi.data.model.ProductListResponse;

/**
 * Turns a low-space response directly into an error. Unlike fetchVideo's inline check, that
 * response is not passed on to be saved.
 */
final class ProductShowViewModel$3 implements a.b.d.f {
    final ProductShowViewModel model;

    ProductShowViewModel$3(ProductShowViewModel model){
        this.model = model;
    }

    @Override
    public final Object a(Object o) {
        ProductListResponse productListResponse = (ProductListResponse) o;
        if (!ProductShowViewModel.hasEnoughSpace(productListResponse)) {
            return h_2.a(new Throwable("-10 disk space shortage"));
        }
        return h_2.a(productListResponse);
    }
}
