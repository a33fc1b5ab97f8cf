/*
 * Gson model of a category list reply: the top-level "data" array becomes a list of items, and
 * each item's JSON keys are bound to its fields through SerializedName.
 */
package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CategoryListResponse {
    @SerializedName("data")
    @Expose
    public List<CategoryItem> data;

    /**
     * discount and valueNumber arrive as strings, while id is numeric.
     */
    public final class CategoryItem {
        @SerializedName("discount")
        @Expose
        public String discount;
        /**
         * Bound from the "id" key; when the key is absent Gson leaves it at 0.
         */
        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("value_number")
        @Expose
        public String valueNumber;
    }
}
