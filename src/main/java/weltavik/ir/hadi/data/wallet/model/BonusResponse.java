/*
 * Gson model for both bonus calls: a numeric bonus, a nested WalletBonusType under data, and
 * message text with a status code.
 */
package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class BonusResponse {
    @SerializedName("bonus")
    @Expose
    public int bonus;
    @SerializedName("data")
    @Expose
    public WalletBonusType data;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public int status;
}
