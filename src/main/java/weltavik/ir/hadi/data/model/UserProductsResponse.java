/*
 * Gson shape of the user's products reply: an integer status, a message and a list of entries that
 * each hold only a product id.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UserProductsResponse {

    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName(value = "message")
    public String message;
    @Expose
    @SerializedName(value = "data")
    public List<UserProduct> data;

    /**
     * Each entry keeps only the product id, so other keys in the reply's data items are ignored
     * when parsing.
     */
    public final class UserProduct {

        @Expose
        @SerializedName("product_id")
        public int productId;

    }
}
