/*
 * Holds a Gson-parsed reply made of an integer status and a nested data object that carries a
 * single integer amount.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AmountResponse {

    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("data")
    public AmountData data;

    public static final class AmountData {
        @Expose
        @SerializedName("amount")
        public int amount;
    }
}
