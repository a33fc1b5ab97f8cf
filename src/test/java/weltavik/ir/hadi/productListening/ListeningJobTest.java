/*
 * Walks one listening lesson from start to end on the simulated device. It opens the lesson from
 * the category screens, activates it with an empty wallet, pays through the test server and
 * returns through an app link. It then plays the lesson, answers its quiz and deletes it. The
 * helpers find the listening fragment in the current ListningActivity and read a text view's
 * colour, which is how the test tells right answers from wrong ones.
 */
package weltavik.ir.hadi.productListening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppUtils;

public class ListeningJobTest extends AppSession {

    /**
     * Valid only while the top activity is a ListningActivity; on any other screen the cast fails.
     */
    private ListeningFragment fragment() {
        return (ListeningFragment) ((ListningActivity) device.top()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_listening_main_container);
    }

    private int colour(String text) {
        return ((TextView) device.find(text)).getCurrentTextColor();
    }

    /**
     * An unowned lesson shows its price and intro; activating without money leads to the
     * charge screen, and once paid the app comes back, buys the lesson, plays it decrypted and
     * checks the tapped answers; the menu deletes the downloaded copy.
     */
    @Test
    public void activateAfterChargeThenAnswerAndDelete() {
        signedIn();
        device.launch();
        device.waitFor(3);
        device.tap("زبان انگلیسی");
        device.waitFor(2);
        device.tap("شنیداری");
        device.waitFor(2);
        device.tap("شنیداری ۱: انتخاب");
        device.waitFor(3);
        String screen = device.screen();
        assertTrue(screen, screen.contains("5000 تومان") && screen.contains("آزمون چندگزینه‌ای"));
        // A positive duration shows that the intro media was loaded into the player.
        assertTrue(fragment().player.getDuration() > 0);

        device.tap("fragment_listening_activation_button");
        device.tap("ادامه");
        device.tap("افزایش موجودی");
        assertEquals(SubscriptionShowActivity.class, device.top().getClass());
        device.tap("بسته ۵۰ هزار تومانی");
        // The last intent the app sent out is the gateway link, and its final path segment is the
        // payment id that the server is told to mark as paid.
        String gateway = String.valueOf(device.sentOut.get(device.sentOut.size() - 1).getData());
        server.markPaid(Integer.parseInt(gateway.substring(gateway.lastIndexOf('/') + 1)));
        // The link that the payment page would open brings the app back into the charge flow,
        // which then completes the purchase.
        device.open("app://ads.example?nav=charge");
        device.waitFor(5);

        // The server balance after both the charge and the purchase.
        assertEquals(450000, server.wallet(PHONE));
        // The bought lesson is stored under videos/ as clesson plus the product id, 201 here.
        File lesson = new File(AppUtils.getDataDirectory(device.app) + "/videos/clesson201.mp4");
        assertTrue(lesson.exists());
        assertTrue(fragment().player.getDuration() > 0);
        // With no player error and a positive duration, the stored lesson played back through the
        // app's decrypting source.
        assertNull(fragment().player.getPlayerError());
        device.tap("fragment_listening_test_solving_right");
        device.waitFor(1);
        device.tap("Green");
        device.tap("Blue");
        // Green was tapped first and shows red as a wrong answer; Blue shows green as the right
        // one.
        assertEquals(ContextCompat.getColor(device.app, R.color.text_red), colour("Green"));
        assertEquals(ContextCompat.getColor(device.app, R.color.color_text_green), colour("Blue"));

        device.menu("menu_product_show_delete");
        device.tap("بله");
        assertFalse(lesson.exists());
    }
}
