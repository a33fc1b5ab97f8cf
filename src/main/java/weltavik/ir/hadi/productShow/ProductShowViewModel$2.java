package weltavik.ir.hadi.productShow;

import a.b.h_2;

import weltavik.ir.hadi.data.model.ProductListResponse;

/**
 * Saves the response under productId, then passes it on unchanged whatever its status.
 */
final class ProductShowViewModel$2 implements a.b.d.f {
    final int productId;

    final ProductShowViewModel model;

    ProductShowViewModel$2(ProductShowViewModel model, int productId)  {
        this.model = model; this.productId = productId;
    }

    @Override
    public final Object a(Object o) {
        ProductListResponse productListResponse = (ProductListResponse) o;
        this.model.repository.saveSingleProduct(this.productId,productListResponse);
        return h_2.a(productListResponse);
    }
}
