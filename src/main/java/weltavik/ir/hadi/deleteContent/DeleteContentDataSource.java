/*
 * Contract for loading the listed categories and for deleting content under a category, both as
 * Observables.
 */
package weltavik.ir.hadi.deleteContent;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface DeleteContentDataSource {

    Observable<CategoryList> loadCategories();

    Observable<Integer> deleteContent(int categoryId, ArrayList<Integer> ids);

}
