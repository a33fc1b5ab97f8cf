package weltavik.ir.hadi.deleteContent;

import a.b.h_2;

import java.util.ArrayList;

public interface DeleteContentDataSource {

    h_2<CategoryList> loadCategories();

    /**
     * Emits how many file deletes were attempted. The search appends the child category ids it
     * finds to ids.
     */
    h_2<Integer> deleteContent(int categoryId, ArrayList<Integer> ids);

}
