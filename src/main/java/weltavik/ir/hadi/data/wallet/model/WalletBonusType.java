/*
 * Gson model for the numeric bonus_type inside BonusResponse's data field.
 */
package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class WalletBonusType {
    @SerializedName("bonus_type")
    @Expose
    public int bonusType;
}
