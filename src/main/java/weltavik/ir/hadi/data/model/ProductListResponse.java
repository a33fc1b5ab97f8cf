/*
 * Gson shape of the product list and single-product replies: an integer status, a message and a
 * list of products.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProductListResponse {

    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName(value = "message")
    public String message;
    @Expose
    @SerializedName(value = "data")
    public List<Product> data;

    /**
     * data starts null, so a reply without a "data" key leaves it null rather than empty.
     */
    public ProductListResponse() {
        data = null;

    }

    /**
     * Builds a reply locally instead of from JSON and fixes status at -9, a value no parsing path
     * in this class sets.
     */
    public ProductListResponse(String message, List<Product> data) {
        status = -9;
        this.message = message;
        this.data = data;
    }
}
