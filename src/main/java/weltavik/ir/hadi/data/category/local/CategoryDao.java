/*
 * Wraps the shared DatabaseHelper for cart flag resets and child-category loading on the category
 * table. The static instance field lets CategoryRepository reuse one DAO.
 */
package weltavik.ir.hadi.data.category.local;

import io.reactivex.Completable;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public final class CategoryDao {
    public static CategoryDao instance;
    Context context;
    public DatabaseHelper database;

    public CategoryDao(Context context) {
        this.database = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public final Completable removeFromCart(final List<Integer> list) {
        ContentValues contentValues = new ContentValues();
        // Builds a literal IN list with commas between items and none after the last, so ids [4,
        // 7] give "(4,7)".
        String string = "(";
        for (int i = 0; i < list.size(); ++i) {
            string += String.valueOf(list.get(i));
            if (i != list.size() - 1) {
                string += ",";
            }
        }
        final String string2 = string + ")";
        contentValues.put("add_to_card" , 0);
        int count = this.database.getWritableDatabase().update("category", contentValues, "id IN " + string2, null);
        // Fails only when no row changed. A partial match, such as one of two ids existing, still
        // completes.
        if (count == 0) {
            return Completable.error(new Throwable("can't update purchase data into CATEGORY table"));
        }
        return Completable.complete();
    }

    /**
     * Returns the children of category n through their parent column. A negative n returns every
     * category, and the query runs on subscription.
     */
    public final Observable<CategoryListResponse> loadCategory(final int n) {
        return Observable.fromCallable(new CategoryQuery().categoriesTask(database , n));
    }
}
