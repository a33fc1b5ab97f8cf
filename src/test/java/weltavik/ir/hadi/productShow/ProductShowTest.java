/*
 * Covers the product page for product 101. It buys the product with an empty wallet by way of the
 * charge screen and back. For an owned product it checks the download, how the file is stored,
 * deletion and the free-space check. Stored lesson bytes are read back through the app's
 * EncryptedFileDataSource, using CipherKeyUtils's cipher, key and IV, and compared byte for byte
 * with a raw video resource. So the test checks the decrypted content, not the file's layout.
 */
package weltavik.ir.hadi.productShow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.CipherKeyUtils;
import weltavik.ir.hadi.cipherUtils.EncryptedFileDataSource;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;

public class ProductShowTest extends ProductSession {

    /**
     * A product not owned plays its intro and offers its price; without money the order leads
     * to the charge screen, and once the wallet is charged that screen brings the user back to
     * the product, which is bought and its lesson downloaded.
     */
    @Test
    public void notOwnedProductIsBoughtAfterTheWalletIsCharged() {
        device.open("app://ads.example?prd=101");
        // The price line shows once the product details have loaded; for a product that is not
        // owned, only the intro is fetched.
        await(() -> device.screen().contains("10000 " + device.app.getString(R.string.tooman)));
        assertTrue(file("videos/intro101.mp4").exists());

        device.tap("fragment_product_show_buy_button");
        device.tap(device.app.getString(R.string.continuee));
        await(() -> device.dialog() != null && device.screen().contains("موجودی شما کافی نیست"));
        device.tap(device.app.getString(R.string.continuee));
        assertEquals(SubscriptionShowActivity.class, device.top().getClass());
        // The product id is kept in preferences so the charge screen can bring the user back to
        // this product.
        assertEquals(101, PreferenceManager.getDefaultSharedPreferences(device.app)
                .getInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", 0));

        // Charging is simulated by setting the server balance directly, and the link then resumes
        // the flow.
        server.setWallet(PHONE, 150000);
        device.open("app://ads.example?nav=charge");
        await(() -> file("videos/clesson101.mp4").exists() && device.find("fragment_product_show_quiz_button") != null);
        assertEquals(ProductShowActivity.class, device.top().getClass());
        // The server takes the purchase out of the 150000 and leaves 50000.
        assertEquals(50000, server.wallet(PHONE));
    }

    /**
     * An owned lesson is downloaded with its progress into videos/, stored as served, and reads
     * back decrypted to the video; the menu deletes it; without free space nothing is fetched.
     */
    @Test
    public void ownedLessonIsStoredEncryptedDeletedAndNeedsFreeSpace() throws Exception {
        server.setWallet(PHONE, 100000);
        buy(101);
        // buy waits only for the quiz button, so progress text reading 100% confirms that the
        // download has finished too.
        assertEquals("100%", ((TextView) device.top().findViewById(R.id.product_download_progressBar_percent)).getText().toString());
        // One row for each of its intro, lesson and quiz files.
        assertEquals(3, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(device.app).getReadableDatabase(),
                "downloadedProducts", "product_id = 101"));
        assertArrayEquals(rawVideo(), decrypted("videos/clesson101.mp4"));

        device.menu("menu_product_show_delete");
        device.tap(device.app.getString(R.string.yes_str));
        await(() -> device.top() instanceof CategoryShowMainActivityActivity);
        assertEquals(device.app.getString(R.string.deleted), toast());
        assertFalse(file("videos/clesson101.mp4").exists());

        // Registers the storage as 1000000 blocks with 0 free and 0 available, so reopening the
        // product must only show the storage-full toast and fetch nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 0, 0);
        device.open("app://ads.example?prd=101");
        await(() -> device.app.getString(R.string.local_storage_is_full).equals(toast()));
        assertFalse(file("videos/clesson101.mp4").exists());
    }

    private byte[] rawVideo() throws Exception {
        // The plain video bytes that the decrypted lesson must equal.
        try (InputStream in = device.app.getResources().openRawResource(R.raw.ptr)) {
            return readAll(in, null);
        }
    }

    /** The file as the player reads it, through the app's own key and data source. */
    private byte[] decrypted(String path) throws Exception {
        // The source is built from CipherKeyUtils's cipher, key bytes and IV bytes, the same parts
        // the test expects the player to use.
        EncryptedFileDataSource source = new EncryptedFileDataSource(CipherKeyUtils.createCipher(),
                new SecretKeySpec(CipherKeyUtils.getSecretKeyBytes(), "AES"),
                new IvParameterSpec(CipherKeyUtils.getIvBytes()), null);
        // open has to come before any read, and close in finally releases the file even if reading
        // throws.
        source.open(new DataSpec(Uri.fromFile(file(path))));
        try {
            return readAll(null, source);
        } finally {
            source.close();
        }
    }

    /**
     * Reads in 4096-byte chunks from whichever argument is non-null, until a read returns 0 or
     * less; both sources return a negative value at the end.
     */
    private static byte[] readAll(InputStream in, EncryptedFileDataSource source) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in != null ? in.read(buffer) : source.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
