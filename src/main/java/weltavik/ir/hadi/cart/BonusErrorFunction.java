/*
 * Turns an error in a bonus stream into a single BonusResponse with status -9, the throwable's
 * text as its message and an empty WalletBonusType as data. Downstream therefore receives a normal
 * value rather than an error.
 */
package weltavik.ir.hadi.cart;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.model.WalletBonusType;

final class BonusErrorFunction implements Function {
    final CartRepository repository;

    BonusErrorFunction(CartRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object apply(Object o) {
        Throwable throwable = (Throwable) o;
        new StringBuilder("getBonus onErrorResumeNext ").append(throwable.toString());
        BonusResponse bonusResponse = new BonusResponse();
        bonusResponse.status = -9;
        bonusResponse.message = throwable.toString();
        bonusResponse.data = new WalletBonusType();
        return Observable.just(bonusResponse);
    }
}
