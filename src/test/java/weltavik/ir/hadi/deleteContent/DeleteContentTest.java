/*
 * Checks the delete-content screen opened from the drawer, which deletes downloads by root
 * category after a confirm dialog, or all of them at once. Each test first plants downloads with
 * downloaded, which writes a downloadedProducts row keyed by product id and an empty file under
 * the app's videos folder. The screen needs both the row and the file to act. Products 101 and 301
 * sit under different root categories, so one deletion can be told apart from the other by which
 * file survives.
 */
package weltavik.ir.hadi.deleteContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;

public class DeleteContentTest extends AppSession {

    /** After the confirm dialog, a root category's downloaded lessons are deleted, another's stay. */
    @Test
    public void deletesOneCategorysDownloadsAfterConfirm() throws IOException {
        signedIn();
        device.launch();
        device.waitFor(3);
        File english = downloaded(101, "clesson101.mp4");
        File algebra = downloaded(301, "clesson301.mp4");
        drawer("حذف فایل‌ها");
        device.tap("زبان انگلیسی");
        // Confirming deletes and closes the screen, returning to the main screen.
        device.tap("حذف");
        device.waitFor(1);
        assertFalse(english.exists());
        assertTrue(algebra.exists());
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
    }

    /** Returning from the confirm dialog deletes nothing; "delete all" empties the videos folder and closes. */
    @Test
    public void returnKeepsFilesAndDeleteAllRemovesEvery() throws IOException {
        signedIn();
        device.launch();
        device.waitFor(3);
        File english = downloaded(101, "clesson101.mp4");
        File algebra = downloaded(301, "clesson301.mp4");
        drawer("حذف فایل‌ها");
        device.tap("ریاضی");
        // Returning from the dialog keeps the delete screen on top with both files in place.
        device.tap("بازگشت");
        assertTrue(english.exists() && algebra.exists());
        assertEquals(DeleteContentActivity.class, device.top().getClass());
        // Delete all asks nothing here; it removes both files and closes the screen at once.
        device.tap("fragment_delete_delete_all");
        assertFalse(english.exists() || algebra.exists());
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
    }

    /** The row and the file that a finished download of a product's lesson leaves. */
    private File downloaded(int productId, String diskName) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", "lesson " + productId);
        values.put("disk_name", diskName);
        // The row's disk_name is the same name the file below is created under.
        values.put("path", "files/" + productId + "/" + diskName);
        values.put("full_name", "clesson" + productId);
        values.put("product_id", productId);
        DatabaseHelper.getInstance(device.app).getWritableDatabase().insert("downloadedProducts", null, values);
        File file = new File(device.app.getApplicationInfo().dataDir, "videos/" + diskName);
        // mkdirs creates the videos folder on first use; createNewFile must return true, so a file
        // already there from an earlier call fails the test.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}
