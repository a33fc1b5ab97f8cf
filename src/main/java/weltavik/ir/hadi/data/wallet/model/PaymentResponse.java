package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

public final class PaymentResponse {
    @c_2(a = "data")
    @a_2
    public PaymentData data;
    @c_2(a = "message")
    @a_2
    public String message;
    @c_2(a = "status")
    @a_2
    public int status;

    /**
     * res_num is read as an int and stays 0 when absent.
     */
    public final class PaymentData {
        @c_2(a = "res_num")
        @a_2
        public int resNum;
    }
}
