/*
 * Sends a bonus code and emits the resulting BonusResponse.
 */
package weltavik.ir.hadi.bonusCode;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;

public interface BonusCodeRepository {

    Observable<BonusResponse> submitCode(String code);

}
