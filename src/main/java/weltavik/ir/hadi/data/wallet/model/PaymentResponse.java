/*
 * Gson envelope for payment requests: status, message, and a nested object holding res_num.
 */
package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PaymentResponse {
    @SerializedName("data")
    @Expose
    public PaymentData data;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public int status;

    public final class PaymentData {
        /**
         * The JSON res_num value is read as an int.
         */
        @SerializedName("res_num")
        @Expose
        public int resNum;
    }
}
