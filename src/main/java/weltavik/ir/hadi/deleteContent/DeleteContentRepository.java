/*
 * Backs the deletion screen with category data from CategoryRepository, and with products and
 * media files from ProductRepository. loadCategories turns the categories returned for id 0 into
 * CategoryItems, falling back to an empty list on error. deleteContent collects a category's id
 * tree through getChildCategoryIds, which appends to the caller's list as it goes. It then maps
 * those ids to products, the products to media files, and the files to paths under the videos
 * folder, deleting each path and emitting how many deletions were attempted.
 */
package weltavik.ir.hadi.deleteContent;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.mainCategoryShow.CategoryItem;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteContentRepository implements DeleteContentDataSource {
    final Context context;
    private final CategoryRepository localDataSource;
    final ProductRepository remoteDataSource;
    /**
     * Holds the result of the latest File.delete call; each attempt overwrites it.
     */
    boolean deleteSucceeded;

    public DeleteContentRepository(Context context) {
        this.context = context;
        localDataSource = new CategoryRepository(context);
        remoteDataSource = new ProductRepository(context);
    }

    @Override
    public Observable<CategoryList> loadCategories() {
        // On failure a placeholder response with status -9, an empty data list and the error text
        // stands in, so the chain emits an empty CategoryList instead of an error and the screen
        // closes.
        return this.localDataSource.loadCategory(0).onErrorResumeNext(e -> {
            CategoryListResponse errorSafeModel = new CategoryListResponse();
            errorSafeModel.status = -9;
            errorSafeModel.data = new ArrayList<>();
            errorSafeModel.message = e.toString();
            return Observable.just(errorSafeModel);
        }).map(response -> {
            List<CategoryItem> items = new ArrayList<>();
            if (response.data.size() != 0) {
                List<Category> categories = response.data;
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    CategoryItem item = new CategoryItem(category.categoryId, category.name, category.parentId, category.images, category.files, category.previewText, category.categoryValue);
                    // A category is marked active only when its position equals 1.
                    item.active = category.position == 1;
                    items.add(item);
                }
            }
            return items;
        }).flatMap(response -> {

            return Observable.just(new CategoryList(response));
        });
    }

    @Override
    public Observable<Integer> deleteContent(int categoryId, ArrayList<Integer> catIds) {

        // The first lookup adds the direct children to catIds, and the loop then runs the same
        // lookup for each child, adding grandchildren. The descent stops there, so deeper levels
        // are not collected.
        return getChildCategoryIds(categoryId, catIds)
                .flatMap(ids -> {

                    new StringBuilder("deleteContent collectIds apply: called with ").append(ids.size());
                    if (ids.size() > 0) {
                        for (Integer id : ids) {
                            new StringBuilder("apply: id to search ").append(id);
                            // blockingFirst waits for each child's lookup, so all grandchildren
                            // are in catIds before the list is emitted.
                            getChildCategoryIds(id, catIds).blockingFirst();
                        }
                    }
                    // Emits catIds, the list passed in, which now holds the tapped id, its
                    // direct children and theirs. For example, tapping 5 with children 7 and 8,
                    // and 9 under 7, gives [5, 7, 8, 9].
                    return Observable.just(catIds);
                }).flatMap(ids -> {
                    new StringBuilder("deleteContent getting products apply: called with categories ").append(ids);
                    return remoteDataSource.fetchProductsByCategoryIds(ids);
                }).flatMap(products -> {
                    new StringBuilder("deleteContent apply: called getting videos , product size ").append(products.size());
                    // Only product ids go forward; loadMediaFiles works from the ids alone.
                    List<Integer> prodIds = new ArrayList<>();
                    for (Product product : products) {
                        new StringBuilder("deleteContent apply: product ").append(product.name).append(" ").append(product.id);
                        prodIds.add(product.id);
                    }
                    return Observable.just(prodIds);
                })
                .flatMap(productIds -> {
                    new StringBuilder("deleteContent apply: getting files from products ").append(productIds);
                    return remoteDataSource.loadMediaFiles(productIds);
                })
                .flatMap(productFiles -> {
                    List<String> paths = new ArrayList<>();
                    for (ProductFile file : productFiles) {
                        new StringBuilder("deleteContent apply: path ").append(file.getDiskName());
                        // Each file's disk name is its file name inside the videos folder, as used
                        // in the deletion step below.
                        paths.add(file.getDiskName());
                    }
                    return Observable.just(paths);
                })
                .flatMap(paths -> {
                    new StringBuilder("deleteContent apply: called finnaly deleting vids , paths ").append(paths.size());
                    // count tallies the non-empty paths tried, not the files removed: paths
                    // ["a.mp4", "", null, "b.mp4"] give 2 even if neither file existed, since
                    // delete returns false instead of throwing.
                    int count = 0;
                    for (String path : paths) {
                        if (path != null && path.length() > 0) {
                            // Trimming drops surrounding whitespace from the stored name before it
                            // is joined to the directory.
                            File toDelete = new File(AppUtils.getDataDirectory(context) + File.separator + "videos" + File.separator + path.trim());
                            try {
                                new StringBuilder("apply: file existed ").append(toDelete.exists());
                                deleteSucceeded = toDelete.delete();
                                new StringBuilder("apply: deleting video ").append(toDelete.getPath())
                                        .append(deleteSucceeded ? " succeded" : " failed ");
                                count++;
                            } catch (Exception e) {
                            }
                        }
                    }
                    return Observable.just(count);
                });
    }


    /**
     * Emits the ids of the categories loadCategory returns for categoryId, treated here as its
     * children, and also appends them to catIds. Callers rely on that side effect to gather the
     * whole tree, and a category with no children adds nothing.
     */
    public Observable<List<Integer>> getChildCategoryIds(int categoryId, List<Integer> catIds) {

        return this.localDataSource.loadCategory(categoryId).flatMap(response -> {
            List<Integer> ids = new ArrayList<>();
            for (Category category : response.data) {
                ids.add(category.categoryId);
            }
            catIds.addAll(ids);
            return Observable.just(ids);
        });
    }
}
