/*
 * Wraps a list of category items so they can pass as one value; the no-argument form starts empty.
 */
package weltavik.ir.hadi.deleteContent;

import java.util.ArrayList;
import java.util.List;

public final class CategoryList {
    List<weltavik.ir.hadi.mainCategoryShow.CategoryItem> categories;

    public CategoryList(List<weltavik.ir.hadi.mainCategoryShow.CategoryItem> categories) {
        this.categories = new ArrayList<>();
        this.categories = categories;
    }

    public CategoryList() {
        this.categories = new ArrayList<>();
    }
}
