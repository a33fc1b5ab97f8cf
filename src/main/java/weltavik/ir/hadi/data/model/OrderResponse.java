/*
 * Gson shape of the order reply: a status, a message and a data object holding the list of ordered
 * product ids.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OrderResponse {
    /**
     * In this reply status is parsed as a String, while the other reply models here parse it as an
     * int.
     */
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("data")
    public OrderList data;

    public final class OrderedProduct {
        @Expose
        @SerializedName("product_id")
        public int productId;
    }

    public final class OrderList {
        @Expose
        @SerializedName(value = "orders")
        public List<OrderedProduct> orders;
    }
}
