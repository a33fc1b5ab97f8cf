/*
 * Moves category data between the remote API and local SQLite tables. syncCategories fetches the
 * list from CategoryListService, wipes and rewrites the category table and each category's image
 * and file rows, then stores the background value in default shared preferences. The other
 * instance methods read or flip cart flags through one shared CategoryDao and the deferred queries
 * of CategoryQuery. The static fetch methods only build version requests, and they return null
 * when building fails.
 */
package weltavik.ir.hadi.data.category;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.category.api.CategoryApi;
import weltavik.ir.hadi.data.category.cache.CategoryListService;
import weltavik.ir.hadi.data.category.local.CategoryDao;
import weltavik.ir.hadi.data.category.local.CategoryMediaWriter;
import weltavik.ir.hadi.data.category.local.CategoryQuery;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.model.VersionResponse;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class CategoryRepository {
    Context context;
    public CategoryDao dao;
    CategoryListService categoryListService;
    public CategoryRepository(Context context) {
        this.context = context;
        categoryListService = new CategoryListService();

        // CategoryDao.instance is a process-wide static. Only the first repository creates it, and
        // later ones reuse it, including the Context it was built with.
        if (CategoryDao.instance == null) {
            CategoryDao.instance = new CategoryDao(context);
        }
        dao = CategoryDao.instance;
    }

    /**
     * Gets categories from CategoryListService.getCategories. When the response has rows, it
     * rewrites the local table, media rows and background preference before passing the response
     * on.
     */
    public final Observable<CategoryListResponse> syncCategories(final Context context, final String deviceId, String apiToken) {
        // Any request error becomes a response with an empty data list. The stream therefore does
        // not fail, and the flatMap below skips every write, which leaves the existing local data
        // in place.
        return CategoryListService.getCategories(deviceId, apiToken).onErrorReturn(new Function<Object, CategoryListResponse>() {
            @Override
            public final CategoryListResponse apply(Object error) {
                ArrayList<Category> categories = new ArrayList<Category>();
                return new CategoryListResponse("CategoryRepository can't get product data from server ", categories);
            }
        }).flatMap(new Function<CategoryListResponse, Observable<CategoryListResponse>>() {
            @Override
            public final Observable<CategoryListResponse> apply(CategoryListResponse categoryListResponse) {
                if (categoryListResponse.data.size() > 0) {
                    CategoryDao categoryDao = dao;
                    List<Category> categories = categoryListResponse.data;

                    DatabaseHelper helper = categoryDao.database;
                    ContentValues cv = new ContentValues();

                    // Deletes every category row whose id is not -1 before reinserting, so
                    // categories no longer sent by the server disappear locally. Deleted rows take
                    // their add_to_card values with them, because cv below never sets that column.
                    helper.getWritableDatabase().delete("category", "id != ?", new String[]{"-1"});
                    int n = 0;

                    while (true) {
                        if (n >= categories.size()) {
                            break;
                        }
                        final Category category = categories.get(n);
                        // Media rows are replaced per category before the category row is written.
                        // Each writer first deletes that category's old rows.
                        CategoryMediaWriter.saveImages(category.images, category.categoryId, helper);
                        CategoryMediaWriter.saveFiles(category.files, category.categoryId, helper);
                        // cv is reused across iterations, but all five keys are overwritten on
                        // each pass, so no value carries over from the previous category.
                        cv.put("id", category.categoryId);
                        cv.put("name", category.name);
                        cv.put("parent", category.parentId);
                        cv.put("catDiscount", category.categoryValue);
                        cv.put("preview_text", category.previewText);
                        // With CONFLICT_IGNORE, the insert returns -1 when the id already exists,
                        // as for the surviving id -1 row or an id repeated in the response. The
                        // update then rewrites that row and leaves its add_to_card untouched.
                        if (helper.getWritableDatabase().insertWithOnConflict("category", null, cv,
                                SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                            helper.getWritableDatabase().update("category", cv, "id == ?",
                                    new String[]{category.categoryId + ""});
                        }
                        ++n;
                    }
                    // The background is stored only when it is non-empty, so an empty value keeps
                    // the previously saved one.
                    if (categoryListResponse.background.length() > 0) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shared_prefernece_main_background", categoryListResponse.background).apply();
                    }
                }
                return Observable.just(categoryListResponse);
            }
        });
    }

    /**
     * The update runs at once when this method is called, not on subscription. The returned
     * Completable only reports the outcome.
     */
    public final Completable addToCart(final int pid) {
        CategoryDao categoryDao = dao;
        ContentValues cv = new ContentValues();
        cv.put("add_to_card", 1);
        // Completes only when exactly one row changed. An id with no row updates zero rows and
        // yields an error.
        if (categoryDao.database.getWritableDatabase().update("category", cv, "id = " + pid, null) == 1L) {
            return Completable.complete();
        }
        return Completable.error(new Throwable("can't add category to cart"));
    }

    public final Completable removeFromCart(final List<Integer> ids) {
        return dao.removeFromCart(ids);
    }

    public final Observable<CategoryListResponse> loadCategory(final int pid) {
        return dao.loadCategory(pid);
    }

    /**
     * fromCallable defers the query until the Single is subscribed.
     */
    public final Single<Boolean> isInCart(final int pid) {
        CategoryDao categoryDao = dao;
        CategoryQuery query = new CategoryQuery();
        DatabaseHelper helper = categoryDao.database;
        return Single.fromCallable(query.isInCartTask(helper, pid));
    }

    /**
     * cid is matched against category_id in the products table. The result is true when any
     * product of that category has cart_added set to 1.
     */
    public final Single<Boolean> hasCartedProducts(final int cid) {
        CategoryDao categoryDao = dao;
        CategoryQuery query = new CategoryQuery();
        DatabaseHelper helper = categoryDao.database;
        return Single.fromCallable(query.hasCartedProductsTask(helper, cid));
    }

    /**
     * If building the service throws, the stack trace is printed and null is returned, so callers
     * must check for null before subscribing.
     */
    public static Single<VersionResponse> fetchCategoryVersion(final String deviceId, final String apiToken) {
        try {
            return ServiceGenerator.createService(CategoryApi.class).getCategoryVersion(deviceId, apiToken);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same as fetchCategoryVersion but for the product version endpoint, with the same null result
     * on failure.
     */
    public static Single<VersionResponse> fetchProductVersion(final String deviceId, final String apiToken) {
        try {
            return ServiceGenerator.createService(CategoryApi.class).getProductVersion(deviceId, apiToken);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loads one category by id, together with its images and files. A negative n returns every
     * category, and an id with no row gives status -1 with an empty list.
     */
    public final Observable<CategoryListResponse> getCategory(final int n) {
        CategoryDao categoryDao = this.dao;
        CategoryQuery query = new CategoryQuery();
        DatabaseHelper helper = categoryDao.database;
        return Observable.fromCallable(query.categoryByIdTask(helper, n));
    }
}
