package weltavik.ir.hadi.cart;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.model.OrderResponse;

/**
 * Passes the OrderResponse on unchanged; a value of any other type fails the cast.
 */
final class OrderResponseFunction implements f {

    final CartRepository repository;

    OrderResponseFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object a(Object order) {
        return h_2.a((OrderResponse) order);
    }
}
