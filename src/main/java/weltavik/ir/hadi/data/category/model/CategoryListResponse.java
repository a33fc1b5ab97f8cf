/*
 * Gson envelope for the category list: status, message, categories and a background string.
 */
package weltavik.ir.hadi.data.category.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CategoryListResponse {
    
    @Expose
    @SerializedName("status")
    public int status;
    
    @Expose
    @SerializedName("message")
    public String message;
    
    @Expose
    @SerializedName("data")
    public List<Category> data = null;
    
    @Expose
    @SerializedName("background")
    public String background;
    
    public CategoryListResponse() {
    }
    
    /**
     * Builds a response in code, with status fixed at -9 and background left null.
     */
    public CategoryListResponse(String message, List<Category> data) {
        this.status = -9;
        this.message = message;
        this.data = data;
    }
}
