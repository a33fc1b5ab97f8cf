/*
 * Base class for the product page tests. Before each test it signs in, launches the app and waits
 * for the main category activity. Subclasses chain its helpers together: a polling wait, a lookup
 * of files in the app's data folder, a reader for the latest toast and a purchase shortcut.
 */
package weltavik.ir.hadi.productShow;

import static org.junit.Assert.fail;

import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.utils.AppUtils;

/**
 * A signed-in user on the main screen, with what the product page tests read: the app's files, the
 * latest toast, and waiting for the app's background work.
 */
public abstract class ProductSession extends AppSession {

    @Before
    public void startOnMainScreen() {
        signedIn();
        device.launch();
        await(() -> device.top() instanceof CategoryShowMainActivityActivity);
    }

    /** Lets the clock and the background work run until the condition holds, or fails. */
    protected void await(BooleanSupplier condition) {
        // The limit is 30 seconds of wall-clock time, while each round advances the device by 0.2
        // seconds; a condition that never holds fails with the current screen and toast instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("still waiting; screen:\n" + device.screen() + "toast: " + toast());
            }
            device.waitFor(0.2);
        }
    }

    /** A file under the app's data folder, e.g. "videos/clesson101.mp4". */
    protected File file(String path) {
        return new File(AppUtils.getDataDirectory(device.app), path);
    }

    /** The text of the latest toast, which the app shows in a view of its own. */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with no custom view is a plain text toast, so Robolectric's recorded text is
        // returned.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // The app's custom layout holds the text in toasy_custom_view_text; when a custom view
        // lacks that view, the result is null.
        TextView text = toast.getView().findViewById(R.id.toasy_custom_view_text);
        return text == null ? null : String.valueOf(text.getText());
    }

    /** Opens the product page from a link and buys the product, which the wallet pays. */
    protected void buy(int productId) {
        // Needs a funded wallet, as the callers arrange with setWallet; otherwise the balance
        // dialog appears and the final wait fails after 30 seconds.
        device.open("app://ads.example?prd=" + productId);
        await(() -> device.find("fragment_product_show_buy_button") != null);
        device.tap("fragment_product_show_buy_button");
        device.tap(device.app.getString(R.string.continuee));
        // The quiz button appearing is taken as the sign that the purchase went through.
        await(() -> device.find("fragment_product_show_quiz_button") != null);
    }
}
