/*
 * Reads rows of the downloadedProducts table and turns them into ProductFile results.
 * findVideoFile and findQuizVideo load every row of one product (or of all products for a negative
 * id) into MediaItem objects, passing path, disk_name and full_name through StringCodec.decrypt.
 * They then scan those items in id order for a name pattern, and fall back to a ProductFile of
 * empty strings with -1 as its last argument. getFilesByProductIds instead returns one ProductFile
 * per matching row. Each method opens and closes its own cursor, and the methods share no state.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.cipherUtils.StringCodec;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.MediaItem;
import weltavik.ir.hadi.data.model.ProductFile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; every method is static and receives the helper it queries through.
 */
public final class DownloadedFileDao {
    // Prefers a downloaded file whose name contains "clesson", then one containing "intro".
    static ProductFile findVideoFile(SQLiteOpenHelper sqLiteOpenHelper,
                                            int productId){
        Cursor c = null;
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<MediaItem> files = new ArrayList<>();
        String where = "";
        String[] whereArgs = null;
        // Any negative productId leaves the selection empty, which Android's query treats as no
        // WHERE clause, so every downloaded row is scanned; productId 12 instead gives "product_id
        // = ?" bound to "12".
        if (productId >= 0) {   //if productID is -1 , will return all products
            where = "product_id = ? ";
            whereArgs = new String[]{String.valueOf(productId)};
        }
        try {
            // Rows come back ordered by id, so when several files match a pattern below, the one
            // with the lowest id wins.
            c = db.query("downloadedProducts",
                    null,
                    where,
                    whereArgs,
                    null,
                    null,
                    "id");

            // An empty result skips the loop and leaves files empty. A non-empty cursor that still
            // cannot move to its first row raises IllegalArgumentException, and the finally block
            // closes the cursor anyway.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int file_id = c.getInt(c.getColumnIndexOrThrow("id"));
                        String path = c.getString(c.getColumnIndexOrThrow("path"));
                        String disk_name = c.getString(c.getColumnIndexOrThrow("disk_name"));
                        int product_id = c.getInt(c.getColumnIndexOrThrow("product_id"));
                        String name = c.getString(c.getColumnIndexOrThrow("name"));
                        String full_name = c.getString(c.getColumnIndexOrThrow("full_name"));

                        // path, disk_name and full_name go through StringCodec.decrypt before they
                        // are stored in the MediaItem, so the substring tests below run on the
                        // decoded values; name is kept as read.
                        files.add(new MediaItem(
                                file_id,
                                product_id,
                                name,
                                StringCodec.decrypt(path),
                                StringCodec.decrypt(disk_name),
                                StringCodec.decrypt(full_name)
                        ));
                        c.moveToNext();
                    }
                } else {
                    throw new IllegalArgumentException("can't move to first");
                }
            }
        } finally {
            // A failure while closing is printed and swallowed, so it cannot replace the method's
            // result or an exception already propagating from the try block.
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no rows the method returns a placeholder of five empty strings and -1 rather than
        // null, so callers have to test for that -1.
        if (files.size() == 0) return new ProductFile("", "",
                "", "", "", -1);
        try {
            for (MediaItem file : files) {
                new StringBuilder("getFiles: files name ").append(file.getPreviewUrl());
                new StringBuilder("getFiles: files path ").append(file.getImageUrl());
                new StringBuilder("getFiles: files name ").append(file.getFileUrl());
                // This is the first pass. Lower-casing makes the test case-insensitive, so a URL
                // such as ".../CLesson_3.mp4" matches "clesson". The result takes the MediaItem's
                // size as its last argument.
                if (file.getFileUrl().toLowerCase().contains("clesson")) {
                    new StringBuilder("getFiles ,  found video : ").append(file.getFileUrl());
                    new StringBuilder("getFiles ,  found video : ").append(file.getPreviewUrl());
                    new StringBuilder("getFiles ,  found video : ").append(file.getImageUrl());
                    return new ProductFile(file.getPreviewUrl(), file.getImageUrl(),
                            file.getFileUrl(), "", "", file.size);
                }
            }
            // The second pass runs only when no file matched "clesson", so an "intro" file is
            // chosen only as a fallback, again lowest id first.
            for (MediaItem file : files) {
                if (file.getFileUrl().toLowerCase().contains("intro")) {
                    new StringBuilder("getFiles ,  found video : ").append(file.getFileUrl());
                    new StringBuilder("getFiles ,  found video : ").append(file.getPreviewUrl());
                    return new ProductFile(file.getPreviewUrl(), file.getImageUrl(),
                            file.getFileUrl(), "", "", file.size);
                }
            }
        } catch (Exception ignore) {
        }
        // Reached when neither pattern matches, or when a scan throws (for example, a null
        // getFileUrl() failing on toLowerCase). Both cases give the same placeholder as an empty
        // table.
        return new ProductFile("", "",
                 "", "", "", -1);

    }

    /**
     * Returns one ProductFile per downloaded row whose product_id is in productIds. Each is built
     * from disk_name, path and full_name as stored, with no StringCodec.decrypt step, then two
     * empty strings and the product_id.
     */
    static List<ProductFile> getFilesByProductIds(SQLiteOpenHelper sqLiteOpenHelper, List<Integer> productIds){

        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<ProductFile> products = new ArrayList<>();
        String productIdsStr = "";
        String[] whereArgs = null;
        // The IN clause is written with the ids inline, so whereArgs stays null; [3, 7] becomes
        // "product_id in ( 3 , 7 )". An empty list leaves the selection empty, and every
        // downloaded row is returned.
        if (productIds.size() > 0) {
            productIdsStr += "product_id in ( ";
            for (int i = 0; i < productIds.size(); i++) {
                productIdsStr += String.valueOf(productIds.get(i));
                if (i != productIds.size() - 1) productIdsStr += " , ";
            }
            productIdsStr += " )";
        }
        Cursor c = null;
        try {
            c = db.query("downloadedProducts",
                    null,
                    productIdsStr,
                    whereArgs,
                    null,
                    null,
                    "id");
            if (c != null && c.getCount() > 0) {
                new StringBuilder("getFilesByProductIds: file counts ").append(c.getCount());
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        c.getInt(c.getColumnIndexOrThrow("id"));
                        String path = c.getString(c.getColumnIndexOrThrow("path"));
                        String disk_name = c.getString(c.getColumnIndexOrThrow("disk_name"));
                        int product_id = c.getInt(c.getColumnIndexOrThrow("product_id"));
                        c.getString(c.getColumnIndexOrThrow("name"));
                        String full_name = c.getString(c.getColumnIndexOrThrow("full_name"));

                        products.add(new ProductFile(
                                disk_name,
                                path,
                                full_name,
                                "",
                                "",
                                product_id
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
        // Whatever matched, the caller receives a non-null list, empty when no row matched.
        if (products.size() == 0) return new ArrayList<>();
        return products;
    }

    /**
     * Does the same load as findVideoFile, but makes a single pass: it returns the lowest-id row
     * whose decoded file URL contains "cquiz" in any letter case, or else the empty placeholder
     * with -1. It takes DatabaseHelper rather than the base SQLiteOpenHelper type.
     */
    static ProductFile findQuizVideo(DatabaseHelper sqLiteOpenHelper,
                                            int productId){
        Cursor c = null;
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        List<MediaItem> files = new ArrayList<>();
        String where = "";
        String[] whereArgs = null;
        // As in findVideoFile, a negative productId scans the downloads of all products.
        if (productId >= 0) {   //if productID is -1 , will return all products
            where = "product_id = ? ";
            whereArgs = new String[]{String.valueOf(productId)};
        }
        try {
            c = db.query("downloadedProducts",
                    null,
                    where,
                    whereArgs,
                    null,
                    null,
                    "id");

            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int file_id = c.getInt(c.getColumnIndexOrThrow("id"));
                        String path = c.getString(c.getColumnIndexOrThrow("path"));
                        String disk_name = c.getString(c.getColumnIndexOrThrow("disk_name"));
                        int product_id = c.getInt(c.getColumnIndexOrThrow("product_id"));
                        String name = c.getString(c.getColumnIndexOrThrow("name"));
                        String full_name = c.getString(c.getColumnIndexOrThrow("full_name"));

                        files.add(new MediaItem(
                                file_id,
                                product_id,
                                name,
                                StringCodec.decrypt(path),
                                StringCodec.decrypt(disk_name),
                                StringCodec.decrypt(full_name)
                        ));
                        c.moveToNext();
                    }
                } else {
                    throw new IllegalArgumentException("getDowloadListening can't move to first");
                }
            }
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No downloaded rows for the product gives the same placeholder as a failed match below.
        if (files.size() == 0) return new ProductFile("", "",
                "", "", "", -1);
        try {
            for (MediaItem file : files) {
                new StringBuilder("getDowloadListening ,  file list file name : ").append(file.getFileUrl());
                new StringBuilder("getDowloadListening ,  file list disk name : ").append(file.getPreviewUrl());
                if (file.getFileUrl().toLowerCase().contains("cquiz")) {
                    new StringBuilder("getDowloadListening ,  found video : ").append(file.getFileUrl());
                    new StringBuilder("getDowloadListening ,  found video : ").append(file.getPreviewUrl());
                    return new ProductFile(file.getPreviewUrl(), file.getImageUrl(),
                            file.getFileUrl(), "", "", file.size);
                }
            }
        } catch (Exception ignore) {
        }
        // Returned when no decoded file URL contains "cquiz", or when the scan throws.
        return new ProductFile("", "",
                 "", "", "", -1);

    }
}
