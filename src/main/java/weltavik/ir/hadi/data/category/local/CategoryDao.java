package weltavik.ir.hadi.data.category.local;

import a.b.b_2;
import a.b.h_2;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/**
 * Holds the shared DatabaseHelper. CategoryRepository keeps one instance in the static field.
 */
public final class CategoryDao {
    public static CategoryDao instance;
    Context context;
    public DatabaseHelper database;

    public CategoryDao(Context context) {
        this.database = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public final b_2 removeFromCart(final List<Integer> list) {
        ContentValues contentValues = new ContentValues();
        // Builds the IN list by hand. For example, [3, 7, 12] becomes "(3,7,12)".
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
        // Counts as a failure only when none of the ids matched a row.
        if (count == 0) {
            return b_2.a(new Throwable("can't update purchase data into CATEGORY table"));
        }
        return b_2.a();
    }

    /**
     * Loads the children of parent n. A negative n returns every category.
     */
    public final h_2<CategoryListResponse> loadCategory(final int n) {
        return h_2.a(new CategoryQuery().categoriesTask(database , n));
    }
}
