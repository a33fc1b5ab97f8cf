package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

public final class ChargeListResponse {
    @c_2(a = "data")
    @a_2
    public List<CategoryItem> data;

    /**
     * discount and valueNumber arrive as strings, while id is numeric.
     */
    public final class CategoryItem {
        @c_2(a = "discount")
        @a_2
        public String discount;
        @c_2(a = "id")
        @a_2
        public int id;
        @c_2(a = "name")
        @a_2
        public String name;
        @c_2(a = "value_number")
        @a_2
        public String valueNumber;
    }
}
