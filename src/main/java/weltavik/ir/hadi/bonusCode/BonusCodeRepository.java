package weltavik.ir.hadi.bonusCode;

import a.b.h_2;

import weltavik.ir.hadi.data.wallet.model.BonusResponse;

public interface BonusCodeRepository {

    /**
     * Submits a bonus code and yields the server's BonusResponse for it.
     */
    h_2<BonusResponse> submitCode(String code);

}
