/*
 * Re-emits an OrderResponse as a one-item Observable, for use wherever a Function producing an
 * Observable is expected.
 */
package weltavik.ir.hadi.cart;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.model.OrderResponse;

final class OrderResponseFunction implements Function {

    final CartRepository repository;

    OrderResponseFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object apply(Object order) {
        return Observable.just((OrderResponse) order);
    }
}
