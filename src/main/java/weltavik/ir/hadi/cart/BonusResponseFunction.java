/*
 * Re-emits a BonusResponse as a one-item Observable, so the response can be returned wherever a
 * Function producing an Observable is expected.
 */
package weltavik.ir.hadi.cart;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;

final class BonusResponseFunction implements Function {

    final CartRepository repository;

    BonusResponseFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object apply(Object bonusResponse) {
        return Observable.just((BonusResponse) bonusResponse);
    }
}
