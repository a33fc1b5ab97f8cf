/*
 * Replaces the stored image and file rows of one category. Each method first deletes that
 * category's existing rows, then inserts one row per list entry, stamped with the current time.
 * CategoryQuery uses that stamp as the sort key when it reads the rows back.
 */
package weltavik.ir.hadi.data.category.local;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class CategoryMediaWriter {

    public static void saveImages(List<ImageFile> images, int categoryId, DatabaseHelper helper) {
        try {
            images.size();
            // A failing delete is only printed and inserting still continues, so old rows can
            // remain next to the new ones.
            helper.getWritableDatabase().delete("images", "category_id = ?", new String[]{String.valueOf(categoryId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ContentValues cv = new ContentValues();
        // cv is reused, but every key is rewritten on each pass, so a row never inherits values
        // from the previous entry.
        for (ImageFile imageFile : images) {
            cv.put("category_id", categoryId);
            cv.put("extension", imageFile.extension);
            cv.put("path", imageFile.path);
            cv.put("fileName", imageFile.fileName);
            cv.put("disk_name", imageFile.diskName);
            // The yyyy-MM-dd HH:mm:ss format sorts lexically in time order, which ordering by date
            // relies on. Entries written within the same second share one stamp.
            cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            helper.getWritableDatabase().insertWithOnConflict("images", null, cv,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
    /**
     * Mirrors saveImages for attachments, except that no fileName is stored and rows go through a
     * plain insert.
     */
    public static void saveFiles(List<Attachment> files, int pId, DatabaseHelper helper) {
        try {
            files.size();
            helper.getWritableDatabase().delete("files", "category_id = ? ", new String[]{String.valueOf(pId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        for (Attachment fileObject : files) {
            cv.put("category_id", pId);
            cv.put("extension", fileObject.extension);
            cv.put("path", fileObject.path);
            cv.put("disk_name", fileObject.diskName);
            cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and
            // the loop moves on to the next file.
            helper.getWritableDatabase().insert("files", null, cv);
        }
    }
}
