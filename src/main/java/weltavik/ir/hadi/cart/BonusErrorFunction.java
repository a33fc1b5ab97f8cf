package weltavik.ir.hadi.cart;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.model.WalletBonusType;

/**
 * Turns a Throwable into a status -9 BonusResponse with the error text as its message. A new
 * WalletBonusType fills data, so readers of data on this response never get null.
 */
final class BonusErrorFunction implements f {
    final CartRepository repository;

    BonusErrorFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object a(Object o) {
        Throwable throwable = (Throwable) o;
        new StringBuilder("getBonus onErrorResumeNext ").append(throwable.toString());
        BonusResponse bonusResponse = new BonusResponse();
        bonusResponse.status = -9;
        bonusResponse.message = throwable.toString();
        bonusResponse.data = new WalletBonusType();
        return h_2.a(bonusResponse);
    }
}
