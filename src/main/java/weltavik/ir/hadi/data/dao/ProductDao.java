/*
 * Builds Product objects from the local products table, filling each with its rows from the offer
 * table and, in some methods, from productFiles. getProduct loads a single row by id, while
 * getProductsByCategoryIds and getProductsByIds load lists wrapped in a ProductListResponse.
 * productsCallable defers the category query until its Callable is called. For each product row,
 * the private helpers getOffers and productFilesOf run their own queries on the same readable
 * database, so a list load costs two extra queries per product. The column-to-field mapping is
 * repeated in the three product readers and has to be kept in step when the schema changes.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.cipherUtils.StringCodec;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.Offer;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method except productsCallable is static; productsCallable needs an instance but reads no
 * instance state.
 */
public final class ProductDao {

    static Product getProduct(DatabaseHelper sqLiteOpenHelper,
                              int productId) {
        Cursor c = null;
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        Product product;
        // The id is concatenated into the selection, so whereArgs stays null; productId 42 gives
        // "id = 42".
        String where = "id = " + String.valueOf(productId);
        String[] whereArgs = null;

        try {
            c = db.query("products", null, where, whereArgs, null,
                    null, "sort_key");

            // Only the first row is read, even if several rows share the id.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    int id = c.getInt(c.getColumnIndexOrThrow("id"));
                    int category_id = c.getInt(c.getColumnIndexOrThrow("category_id"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    // The avalabel column supplies the price argument of the Product constructor.
                    int price = c.getInt(c.getColumnIndexOrThrow("avalabel"));
                    int list_order = c.getInt(c.getColumnIndexOrThrow("list_order"));
                    int quiz_type = c.getInt(c.getColumnIndexOrThrow("quiz_type"));
                    String quiz_txt = c.getString(c.getColumnIndexOrThrow("quiz_txt"));
                    String quiz_answer = c.getString(c.getColumnIndexOrThrow("quiz_answer"));
                    int discount = c.getInt(c.getColumnIndexOrThrow("discount"));
                    String previewText = c.getString(c.getColumnIndexOrThrow("previewText"));
                    int productType = c.getInt(c.getColumnIndexOrThrow("product_type"));
                    // Column is_purchased feeds bookmarked and column cart_added feeds purchased.
                    // Each flag is true only when the stored integer is exactly 1, so a stored 2
                    // gives false.
                    int bookmark = c.getInt(c.getColumnIndexOrThrow("is_purchased"));
                    int purchased = c.getInt(c.getColumnIndexOrThrow("cart_added"));
                    boolean is_purchased = bookmark == 1;
                    // While this cursor is still open, productFilesOf and getOffers each open and
                    // close a separate cursor for this id.
                    List<ProductFile> files = productFilesOf(sqLiteOpenHelper, id);
                    new StringBuilder("getProduct: files found ").append(files.size());
                    product = new Product(
                            id,
                            name,
                            category_id,
                            description,
                            getOffers(sqLiteOpenHelper, id),
                            price,
                            list_order,
                            quiz_type,
                            quiz_txt,
                            discount,
                            files
                    );
                    // Fields that the constructor does not take are assigned after construction.
                    product.previewText = previewText;
                    product.bookmarked = is_purchased;
                    product.productType = productType;
                    product.purchased = purchased == 1;
                    product.quizAnswer = quiz_answer;
                } else {
                    throw new IllegalArgumentException("can't move to first");
                }
            } else {
                // A missing id yields a Product from the no-argument constructor instead of null,
                // so callers cannot detect a missing id with a null check.
                product = new Product();//not found
            }
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return product;
    }

    /**
     * Wraps getProductsByCategoryIds so the query runs on whichever thread invokes call(), not
     * when the Callable is created. Only the data list is returned, so status and message are
     * dropped and an empty table simply gives an empty list.
     */
    public final Callable<List<Product>> productsCallable(final DatabaseHelper helper,
                                                   final List<Integer> ids) {
        return new Callable<List<Product>>() {

            @Override
            public List<Product> call() {
                return getProductsByCategoryIds(helper, ids).data;
            }
        };
    }

    static ProductListResponse getProductsByCategoryIds(DatabaseHelper sqLiteOpenHelper,
                                                        List<Integer> ids) {
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

        String idsStr = "";
        String[] whereArgs = null;

        // An empty ids list leaves the selection empty, and all products are returned, ordered by
        // sort_key; [2, 5] gives "category_id in (2,5)" with the ids inline.
        if (ids.size() > 0) {
            idsStr += "category_id in (";
            for (int i = 0; i < ids.size(); i++) {
                idsStr += String.valueOf(ids.get(i));
                if (i != ids.size() - 1) idsStr += ",";
            }
            idsStr += ")";
        }

        Cursor c = db.query("products",
                null,
                idsStr,
                whereArgs,
                null,
                null,
                "sort_key");

        ProductListResponse response = new ProductListResponse();
        List<Product> products = new ArrayList<>();
        response.message = "succsesful";
        // The second assignment wins, so a response with rows carries "succesful".
        response.message = "succesful";
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    int id = c.getInt(c.getColumnIndexOrThrow("id"));
                    int category_id = c.getInt(c.getColumnIndexOrThrow("category_id"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    // Same mapping as getProduct: avalabel feeds price, is_purchased feeds
                    // bookmarked, cart_added feeds purchased.
                    int price = c.getInt(c.getColumnIndexOrThrow("avalabel"));
                    int list_order = c.getInt(c.getColumnIndexOrThrow("list_order"));
                    int quiz_type = c.getInt(c.getColumnIndexOrThrow("quiz_type"));
                    String quiz_txt = c.getString(c.getColumnIndexOrThrow("quiz_txt"));
                    String quiz_answer = c.getString(c.getColumnIndexOrThrow("quiz_answer"));
                    int discount = c.getInt(c.getColumnIndexOrThrow("discount"));
                    String previewText = c.getString(c.getColumnIndexOrThrow("previewText"));
                    int productType = c.getInt(c.getColumnIndexOrThrow("product_type"));
                    int bookmark = c.getInt(c.getColumnIndexOrThrow("is_purchased"));
                    int purchased = c.getInt(c.getColumnIndexOrThrow("cart_added"));
                    boolean is_purchased = bookmark == 1;
                    List<ProductFile> files = productFilesOf(sqLiteOpenHelper, id);
                    new StringBuilder("getProduct: files found ").append(files.size());
                    // The Product is built with a new empty list, so products from this method
                    // carry no files even though productFilesOf is queried for each row; offers
                    // are still filled in.
                    Product product = new Product(
                            id, name,
                            category_id,
                            description,
                            getOffers(sqLiteOpenHelper, id),
                            price, list_order,
                            quiz_type,
                            quiz_txt,
                            discount,
                            new ArrayList<>()
                    );
                    product.previewText = previewText;
                    product.bookmarked = is_purchased;
                    product.productType = productType;
                    product.purchased = purchased == 1;
                    product.quizAnswer = quiz_answer;
                    products.add(product);
                    c.moveToNext();
                }
            } else {
                throw new IllegalArgumentException("can't move to first");
            }
        } else {
            // No rows: status becomes -1 with an explanatory message, and data is still set to the
            // empty list below rather than left null.
            response.status = -1;
            response.message = "first populate table with remote data";
        }
        response.data = products;
        // Close failures are printed and do not affect the returned response.
        try {
            if (c != null) c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns every offer row for the product ordered by id, or every offer in the table when the
     * id is negative, and an empty list when there are none.
     */
    private static List<Offer> getOffers(SQLiteOpenHelper sqLiteOpenHelper, int prodyctId) {
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<Offer> offers = new ArrayList<>();
        String where = "";
        String[] whereArgs = null;
        if (prodyctId >= 0) {   //if productID is -1 , will return all products
            where = "product_id = ? ";
            whereArgs = new String[]{String.valueOf(prodyctId)};
        }
        Cursor c = null;

        try {
            c = db.query("offer", null, where, whereArgs, null, null, "id");

            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int id = c.getInt(c.getColumnIndexOrThrow("id"));
                        int price = c.getInt(c.getColumnIndexOrThrow("price"));
                        int product_id = c.getInt(c.getColumnIndexOrThrow("product_id"));
                        String name = c.getString(c.getColumnIndexOrThrow("name"));
                        // The constructor order is id, name, price, product_id, which differs from
                        // the order the columns are read in.
                        offers.add(new Offer(id, name, price, product_id));
                        c.moveToNext();
                    }
                } else {
                    throw new IllegalArgumentException("can't move to first");
                }
            }
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offers;
    }

    /**
     * Works like getProduct for many ids at once, and each product includes its decoded files and
     * its offers. [4, 9] yields "id in (4,9)"; an empty list selects every product, ordered by
     * sort_key.
     */
    static ProductListResponse getProductsByIds(DatabaseHelper sqLiteOpenHelper,
                                                List<Integer> ids) {
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        Cursor c = null;
        ProductListResponse response = new ProductListResponse();
        String productIdsStr = "";
        String[] whereArgs = null;
        if (ids.size() > 0) {
            productIdsStr += "id in (";
            for (int i = 0; i < ids.size(); i++) {
                productIdsStr += String.valueOf(ids.get(i));
                if (i != ids.size() - 1) productIdsStr += ",";
            }
            productIdsStr += ")";
        }
        List<Product> products = new ArrayList<>();
        // data is attached before the query, so the response holds the same list that the loop
        // fills; it is assigned again before returning.
        response.data = products;
        try {
            c = db.query("products",
                    null, productIdsStr, whereArgs, null, null, "sort_key");
            response.message = "succsesful";
            // The second assignment wins, so the message is "succesful" unless the no-rows branch
            // overwrites it.
            response.message = "succesful";
            if (c != null && c.getCount() > 0) {
                // A non-empty cursor that cannot reach its first row throws, and the finally block
                // still closes the cursor.
                if (!c.moveToFirst()) throw new IllegalArgumentException("can't move to first");
                while (!c.isAfterLast()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    int id = c.getInt(c.getColumnIndexOrThrow("id"));
                    int category_id = c.getInt(c.getColumnIndexOrThrow("category_id"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    int price = c.getInt(c.getColumnIndexOrThrow("avalabel"));
                    int list_order = c.getInt(c.getColumnIndexOrThrow("list_order"));
                    int quiz_type = c.getInt(c.getColumnIndexOrThrow("quiz_type"));
                    String quiz_txt = c.getString(c.getColumnIndexOrThrow("quiz_txt"));
                    String quiz_answer = c.getString(c.getColumnIndexOrThrow("quiz_answer"));
                    int discount = c.getInt(c.getColumnIndexOrThrow("discount"));
                    String previewText = c.getString(c.getColumnIndexOrThrow("previewText"));
                    int productType = c.getInt(c.getColumnIndexOrThrow("product_type"));
                    int bookmark = c.getInt(c.getColumnIndexOrThrow("is_purchased"));
                    int purchased = c.getInt(c.getColumnIndexOrThrow("cart_added"));
                    boolean is_purchased = bookmark == 1;
                    List<ProductFile> files = productFilesOf(sqLiteOpenHelper, id);
                    new StringBuilder("getProductByListOfId: files found ").append(files.size());
                    Product product = new Product(
                            id, name,
                            category_id,
                            description,
                            getOffers(sqLiteOpenHelper, id),
                            price,
                            list_order,
                            quiz_type,
                            quiz_txt,
                            discount,
                            files
                    );
                    product.previewText = previewText;
                    product.bookmarked = is_purchased;
                    product.productType = productType;
                    product.purchased = purchased == 1;
                    product.quizAnswer = quiz_answer;
                    products.add(product);
                    c.moveToNext();
                }
            } else {
                // Only the last message, "can't get data ", survives; status keeps whatever value
                // the response was constructed with.
                response.message = "-9";
                response.message = "can't get data ";
            }
        } finally {
            try {
                // Close failures here are ignored without printing.
                if (c != null) c.close();
            } catch (Exception ignore) {
            }
        }
        response.data = products;
        return response;
    }

    /**
     * Lists the product's rows in productFiles ordered by id, and a negative id lists every file.
     * disk_name and path are decoded with StringCodec.decrypt, while extension is passed as stored
     * into the three-argument ProductFile.
     */
    private static List<ProductFile> productFilesOf(SQLiteOpenHelper sqLiteOpenHelper,
                                                    int productId) {
        Cursor c = null;
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<ProductFile> files = new ArrayList<>();
        String where = "";
        String[] whereArgs = null;
        if (productId >= 0) {   //if productID is -1 , will return all products
            where = "product_id = ? ";
            whereArgs = new String[]{String.valueOf(productId)};
        }
        try {
            // all columns, so that "extension" can be read below
            c = db.query("productFiles",
                    null,
                    where,
                    whereArgs,
                    null,
                    null,
                    "id");

            // An empty result returns an empty list. A cursor with rows that cannot move to its
            // first one throws, after which the finally block closes it.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String path = c.getString(c.getColumnIndexOrThrow("path"));
                        String disk_name = c.getString(c.getColumnIndexOrThrow("disk_name"));
                        String extension = c.getString(c.getColumnIndexOrThrow("extension"));
                        files.add(new ProductFile(
                                StringCodec.decrypt(disk_name),
                                StringCodec.decrypt(path),
                                extension
                        ));
                        c.moveToNext();
                    }
                } else {
                    throw new IllegalArgumentException("can't move to first");
                }
            }
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }
}
