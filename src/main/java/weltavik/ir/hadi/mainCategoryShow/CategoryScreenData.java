/*
 * Pairs the section and category lists for one screen; both lists must be non-null, because each
 * check calls size() on them.
 */
package weltavik.ir.hadi.mainCategoryShow;

import java.util.List;

public final class CategoryScreenData {

    public List<CategorySection> sections;
    public List<CategoryItem> categories;

    public CategoryScreenData(List<CategorySection> sections, List<CategoryItem> categories) {
        this.sections = sections;
        this.categories = categories;
    }

    public boolean shouldShowCategoriesOnly() {
        return categories.size() > 0 && sections.size() == 0;
    }

    public boolean hasSections() {
        return sections.size() > 0;
    }
}
