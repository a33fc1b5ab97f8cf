package weltavik.ir.hadi.data.category.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

public final class CategoryListResponse {
    
    @a_2
    @c_2(a = "status")
    public int status;
    
    @a_2
    @c_2(a = "message")
    public String message;
    
    @a_2
    @c_2(a = "data")
    public List<Category> data = null;
    
    @a_2
    @c_2(a = "background")
    public String background;
    
    public CategoryListResponse() {
    }
    
    /**
     * Built without a network response: status is fixed at -9 and background stays null.
     */
    public CategoryListResponse(String message, List<Category> data) {
        this.status = -9;
        this.message = message;
        this.data = data;
    }
}
