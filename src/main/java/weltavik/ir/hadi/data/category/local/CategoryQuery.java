/*
 * Reads categories and their media back from SQLite, handing them out as Callables that run only
 * when invoked. categoryTask and queryCategory build a WHERE clause from their arguments and map
 * each category row to a Category. For every row they issue two more queries that load its images
 * and files, ordered by insert time. isInCart and hasCartedProducts scan rows for a cart flag and
 * return a boolean. An empty result in the list readers sets status -1 instead of throwing, while
 * a cursor that reports rows but cannot move to the first one throws IllegalArgumentException.
 */
package weltavik.ir.hadi.data.category.local;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.model.ImageFile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoryQuery {

    /**
     * Loads all children of category n, whatever their cart flag, when the Callable is called.
     */
    public final Callable<CategoryListResponse> categoriesTask(final SQLiteOpenHelper sqLiteOpenHelper, final int n) {
        return new Callable<CategoryListResponse>() {
            @Override
            public final CategoryListResponse call() {
                return categoryTask(sqLiteOpenHelper, n, false);
            }
        };
    }

    /**
     * A negative categoryId drops the parent filter. With inCartOnly the cart condition is added:
     * categoryId 5 gives "parent = ? AND ( add_to_card = 1 )" with argument "5", while -1 gives
     * just "add_to_card = 1 " with no arguments.
     */
    static CategoryListResponse categoryTask(final SQLiteOpenHelper sqLiteOpenHelper, final int categoryId, boolean inCartOnly) {

        final SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        String selection = "";
        String[] selectionArgs = null;
        if (categoryId >= 0) {
            selection = "parent = ?";
            selectionArgs = new String[]{String.valueOf(categoryId)};
        }
        if (inCartOnly) {
            if (selection.length() > 0) {
                selection += " AND ( add_to_card = 1 )";
            } else {
                selection = "add_to_card = 1 ";
            }
        }
        // An empty selection and an empty orderBy mean no WHERE clause and no ordering, so rows
        // come back in SQLite's default order.
        Cursor cursor
                = db.query("category", null, selection, selectionArgs, null, null, "");
        // Status starts at 1 and changes to -1 only when nothing matches. data is set in both
        // cases and is empty when nothing matched.
        CategoryListResponse categoryListResponse = new CategoryListResponse();
        categoryListResponse.status = 1;
        categoryListResponse.message = "successful";

        List<Category> categories = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String previewText = cursor.getString(cursor.getColumnIndexOrThrow("preview_text"));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int parent = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
                    int catDiscount = cursor.getInt(cursor.getColumnIndexOrThrow("catDiscount"));
                    int addToCart = cursor.getInt(cursor.getColumnIndexOrThrow("add_to_card"));
                    // Each row costs two further queries on the same helper, one for images and
                    // one for files.
                    categories.add(new Category(id, name, parent, previewText,
                                    queryImages(sqLiteOpenHelper, id),
                                    queryFiles(sqLiteOpenHelper, id), catDiscount,
                            addToCart)
                    );
                    cursor.moveToNext();
                }
            } else {
                // The exception leaves the method before the close below runs.
                throw new IllegalArgumentException("can't move to first");
            }
        } else {
            categoryListResponse.status = -1;
            categoryListResponse.message = "first populate table with remote data";
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
            }
        }
        categoryListResponse.data = categories;
        return categoryListResponse;
    }

    /**
     * Uses the same row mapping as categoryTask but filters on id instead of parent and has no
     * cart filter. A negative pid returns every category.
     */
    static CategoryListResponse queryCategory(final DatabaseHelper openDatabase, final int pid) {
        final SQLiteDatabase db = openDatabase.getReadableDatabase();

        String selection = "";
        String [] selectionArgs = null;

        if (pid >= 0) {
            selection = "id = ?";
            selectionArgs = new String[]{String.valueOf(pid)};
        }
        Cursor c = db.query("category", null, selection, selectionArgs, null, null, "");

        CategoryListResponse response = new CategoryListResponse();
        response.status = 1;
        response.message= "successful";
        final List<Category> categories = new ArrayList<>();
        if (c != null && c.getCount()> 0) {

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    String previewText = c.getString(c.getColumnIndexOrThrow("preview_text"));
                    int cId = c.getInt(c.getColumnIndexOrThrow("id"));
                    c.getInt(c.getColumnIndexOrThrow("parent"));
                    int catDiscount = c.getInt(c.getColumnIndexOrThrow("catDiscount"));
                    int parent = c.getInt(c.getColumnIndexOrThrow("parent"));
                    int inCard = c.getInt(c.getColumnIndexOrThrow("add_to_card"));
                    categories.add(new Category(cId, name, parent, previewText,
                            queryImages(openDatabase, cId),
                            queryFiles(openDatabase, cId),
                            catDiscount,
                            inCard
                    ));
                    c.moveToNext();
                }
            }
            else {
                throw new IllegalArgumentException("can't move to first");
            }

        }
        else {
            response.status = -1;
            response.message = "first populate table with remote data";
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception ex) {
            }
        }
        response.data = categories;
        return response;
    }

    /**
     * Returns only categories flagged in the cart, across all parents, as a bare list without
     * status or message.
     */
    public final Callable<List<Category>> categoriesInCart(final SQLiteOpenHelper sqLiteOpenHelper) {
        return new Callable<List<Category>>() {
            @Override
            public final List<Category> call() {
                return categoryTask(sqLiteOpenHelper, -1, true).data;
            }
        };
    }

    /**
     * The query runs only when call() is invoked, which Single.fromCallable in CategoryRepository
     * does on subscription.
     */
    public final Callable<Boolean> isInCartTask(final SQLiteOpenHelper sqLiteOpenHelper, final int pid) {
        return new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                return isInCart(sqLiteOpenHelper, pid);
            }
        };
    }

    /**
     * Defers hasCartedProducts until call(), which reads the products table rather than the
     * category table.
     */
    public final Callable<Boolean> hasCartedProductsTask(final SQLiteOpenHelper sqLiteOpenHelper, final int cid) {
        return new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                return hasCartedProducts(sqLiteOpenHelper, cid);
            }
        };
    }

    /**
     * Defers queryCategory until call(), so Observable.fromCallable runs it on subscription.
     */
    public final Callable<CategoryListResponse> categoryByIdTask(final DatabaseHelper helper, final int pid) {
        return new Callable<CategoryListResponse>() {
            @Override
            public final CategoryListResponse call() {
                return queryCategory(helper, pid);
            }
        };
    }

    /**
     * A pid above 0 reads only that row. For 0 or less, every category is scanned in id order, so
     * pid 0 is handled like a negative id here, unlike in queryCategory.
     */
    static boolean isInCart(final SQLiteOpenHelper openDatabase, final int pid) {
        final SQLiteDatabase db = openDatabase.getReadableDatabase();

        String selection = "";
        String [] selectionArgs = null;

        if (pid > 0) {
            selection = "id = ?";
            selectionArgs = new String[]{String.valueOf(pid)};

        }
        Cursor c = db.query("category", null, selection, selectionArgs, null, null, "id");

        CategoryListResponse response = new CategoryListResponse();
        response.status = 1;
        response.message= "successful";
        int inCart = 0;
        if (c != null && c.getCount()> 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Each row overwrites inCart, so only the last row visited decides the result.
                    // The method returns true only when that value is exactly 1.
                    inCart = c.getInt(c.getColumnIndexOrThrow("add_to_card"));
                    c.moveToNext();
                }
            }
            else {
                throw new IllegalArgumentException("can't move to first");
            }

        }
        else {
            response.status = -1;
            response.message = "first populate table with remote data";
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception ex) {
            }
        }
        return inCart == 1;
    }

    /**
     * Reads the products table. With cid above 0, only products whose category_id is cid are
     * scanned; otherwise all products are.
     */
    static boolean hasCartedProducts(final SQLiteOpenHelper openDatabase, final int cid) {
        String selection = "";
        boolean ret = false;
        String[] selectionArgs = null;
        final SQLiteDatabase db = openDatabase.getReadableDatabase();

        if (cid > 0) {
            selection = "category_id = ?";
            selectionArgs = new String[]{String.valueOf(cid)};
        }
        Cursor c = db.query("products", null, selection, selectionArgs, null, null, "id");

        if (c != null && c.getCount()> 0) {
            ret = false;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                        // Stops at the first product whose cart_added is 1. An empty match leaves
                        // ret false.
                        if (c.getInt(c.getColumnIndexOrThrow("cart_added")) == 1) {
                            ret = true;
                            break;
                        }
                        c.moveToNext();
                }
            }
            else {
                throw new IllegalArgumentException("can't move to first");
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A negative categoryId reads images of all categories. Rows are ordered by the date stamp
     * that CategoryMediaWriter writes.
     */
    private static List<ImageFile> queryImages(final SQLiteOpenHelper sqLiteOpenHelper, int categoryId) {
        final SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

        List<ImageFile> images = new ArrayList<>();

        String selection = "";
        String[] selectionArgs = null;
        if (categoryId >= 0) {
            selection = "category_id = ?";
            selectionArgs = new String[]{String.valueOf(categoryId)};
        }
        String[] columns = {"path", "disk_name", "extension"};
        // All columns are fetched, including the fileName column read below.
        Cursor c = db.query("images", null, selection, selectionArgs, null, null, "date");
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String path = c.getString(c.getColumnIndexOrThrow("path"));
                    String diskName = c.getString(c.getColumnIndexOrThrow("disk_name"));
                    String extension = c.getString(c.getColumnIndexOrThrow("extension"));
                    String fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                    images.add(new ImageFile(diskName,path, extension, fileName));
                    c.moveToNext();
                }
            }
            else {
                throw new IllegalArgumentException("can't move to first");
            }
        }
        if (c != null) {
            try {
                c.close();
            }
            catch (Exception ex) {

            }
        }
        return images;
    }

    private static List<Attachment> queryFiles(final SQLiteOpenHelper sqLiteOpenHelper, int categoryId) {
        final SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

        List<Attachment> attachs = new ArrayList<>();

        String selection = "";
        String[] selectionArgs = null;

        if (categoryId >= 0) {
            selection = "category_id = ? ";
            selectionArgs = new String[]{String.valueOf(categoryId)};
        }
        // Only path, disk_name and extension are fetched, matching the three values an Attachment
        // receives.
        Cursor c = db.query("files", new String[]{"path","disk_name", "extension"}, selection, selectionArgs, null, null, "date");
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String path = c.getString(c.getColumnIndexOrThrow("path"));
                    String diskName = c.getString(c.getColumnIndexOrThrow("disk_name"));
                    String extension = c.getString(c.getColumnIndexOrThrow("extension"));
                    attachs.add(new Attachment(diskName, path, extension));
                    c.moveToNext();
                }
            }
            else {
                throw new IllegalArgumentException("can't move to first");
            }
        }
        // Close failures are ignored, so the list built so far is still returned.
        if (c != null) {
            try {
                c.close();
            }
            catch (Exception ex) {

            }
        }
        return attachs;
    }
}
