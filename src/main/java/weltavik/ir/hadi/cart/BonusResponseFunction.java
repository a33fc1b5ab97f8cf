package weltavik.ir.hadi.cart;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;

/**
 * Passes the BonusResponse on unchanged; a value of any other type fails the cast at once.
 */
final class BonusResponseFunction implements f {

    final CartRepository repository;

    BonusResponseFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object a(Object bonusResponse) {
        return h_2.a((BonusResponse) bonusResponse);
    }
}
