/*
 * Writes product data into local SQLite tables through the DatabaseHelper's writable database:
 * purchase flags on products, a product's lesson and quiz files in downloadedProducts, its offers,
 * and its file list. saveOffers and saveProductFiles first delete every row of the product and
 * then insert the new ones, so they replace rather than merge. Disk names, paths and file names
 * are passed through StringCodec.encrypt before storage, and a failed call leaves that column out
 * of the row. All methods are static and do their database work on the calling thread.
 */
package weltavik.ir.hadi.data.dao;

import io.reactivex.Completable;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.Offer;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class ProductDataStore {

    /**
     * Sets is_purchased to 1 and cart_added to 0 on every products row whose id is in the list,
     * using one bound placeholder per id. The update runs as soon as the method is called, not on
     * subscription. The returned Completable only reports the outcome: it completes if at least
     * one row changed and errors if none did.
     */
    public static Completable markPurchased(List<String> list, DatabaseHelper dh) {
        ContentValues cv = new ContentValues();
        String codes = "";
        String[] args = new String[list.size()];
        // For a list of three ids the loop yields "(?,?,?)", and args holds the three ids in the
        // same order, so each value is bound rather than spliced into the SQL text.
        codes = codes + "(";
        for (int i = 0; i < list.size(); i++) {
            codes = codes + "?";
            args[i] = String.valueOf(list.get(i));
            if (i != list.size() - 1) {
                codes = codes + ",";
            }
        }
        codes = codes + ")";
        cv.put("is_purchased", 1);
        cv.put("cart_added", 0);
        int result = dh.getWritableDatabase().update("products",
                cv, "id IN " + codes, args);
        boolean state = result != 0;
        if (state) {
            return Completable.complete();
        } else {
            return Completable.error(new Throwable("can't update purchase data into product table"));
        }
    }


    /**
     * Expects response.data to hold at least one product whose file list is non-empty, since both
     * get(0) calls throw otherwise. Only files whose lower-cased name starts with clesson, cquiz
     * or quiz are stored. Each stored row carries the first product's name and is tied to
     * productId.
     */
    public static void saveSingleProductFiles(int productId, ProductListResponse response,
                                              DatabaseHelper dh) {

        List<ProductFile> productFileList = response.data.get(0).files;
        ProductFile firstFile = response.data.get(0).files.get(0);

        // The earlier lesson rows of the product are deleted once, before the files are inserted.
        dh.getWritableDatabase().delete("downloadedProducts", "product_id = "
                + productId + " AND " + "full_name" + " LIKE " + "'%clesson%'", null);
        for (ProductFile productFile : productFileList) {
            if (productFile.getFileName().toLowerCase().startsWith("clesson")
                    || productFile.getFileName().toLowerCase().startsWith("cquiz")
                    || productFile.getFileName().toLowerCase().startsWith("quiz")) {
                new StringBuilder("saveSingleProductfiles: file ").append(productFile.getFileName());
                new StringBuilder("saveSingleProductfiles: singleProduct has purchased with disk name ").append(productFile.getDiskName());
                new StringBuilder("saveSingleProductfiles: path ").append(productFile.getPath());

                ContentValues cv = new ContentValues();
                cv.put("name", response.data.get(0).name);
                // If encrypting a value throws, that column is left out of the row instead of
                // failing the whole save.
                try {
                    cv.put("disk_name",
                            weltavik.ir.hadi.cipherUtils.StringCodec.encrypt(productFile.getDiskName()));
                } catch (Exception ignore) {
                }
                try {
                    cv.put("path", weltavik.ir.hadi.cipherUtils.StringCodec.encrypt(productFile.getPath()));
                } catch (Exception ignore) {
                }
                try {
                    cv.put("full_name", weltavik.ir.hadi.cipherUtils.StringCodec.encrypt(productFile.getFileName()));
                } catch (Exception ignore) {
                }
                cv.put("product_id", productId);
                // CONFLICT_IGNORE makes a clashing insert return -1 instead of throwing, which
                // sends control to the update below.
                long result = dh.getWritableDatabase().insertWithOnConflict("downloadedProducts",
                        null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                // On -1 the product's row of this same file is overwritten with these values.
                if (result == -1) {
                    dh.getWritableDatabase().update("downloadedProducts",
                            cv, "product_id = ? AND full_name = ?", new String[]{String.valueOf(productId), cv.getAsString("full_name")});
                }
            }
        }
    }

    /**
     * Replaces the offer rows stored under productId with one delete and then one insert per
     * offer. The product_id written for each row comes from the offer itself, not from the
     * productId argument. An empty list just clears the product's offers.
     */
    public static void saveOffers(List<Offer> list, DatabaseHelper dh, int productId) {
        int size = list.size();
        dh.getWritableDatabase().delete("offer",
                "product_id = ?", new String[]{String.valueOf(productId)});

        for (Offer offer : list) {
            ContentValues cv = new ContentValues();
            cv.put("id", offer.id);
            cv.put("name", offer.name);
            cv.put("price", offer.price);
            cv.put("product_id", offer.productId);
            dh.getWritableDatabase().insert("offer", null, cv);
        }
    }

    /**
     * Replaces the productFiles rows of productId with one row per file, holding its encrypted
     * disk name and path. Any column whose encryption throws is omitted from that row. An empty
     * list just clears the product's rows.
     */
    public static void saveProductFiles(List<ProductFile> list, DatabaseHelper dh, int productId) {
        int size = list.size();
        dh.getWritableDatabase().delete("productFiles",
                "product_id = ?", new String[]{String.valueOf(productId)});
        for (ProductFile file : list) {
            ContentValues cv = new ContentValues();
            try {
                cv.put("disk_name",
                        weltavik.ir.hadi.cipherUtils.StringCodec.encrypt(file.getDiskName()));
            } catch (Exception ignore) {
            }
            try {
                cv.put("path", weltavik.ir.hadi.cipherUtils.StringCodec.encrypt(file.getPath()));
            } catch (Exception ignore) {
            }
            cv.put("product_id", productId);
            dh.getWritableDatabase().insert("productFiles", null, cv);
        }
    }
}
