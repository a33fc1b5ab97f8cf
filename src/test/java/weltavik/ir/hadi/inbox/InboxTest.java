/*
 * Checks the inbox list: new teacher answers are ordered ahead of older messages, each row carries
 * or lacks the new-message mark, and each kind of item opens its own screen. Every test starts
 * with firstVisit, which signs in and opens the inbox once, so answers the server gains afterwards
 * count as new against that visit. The server then adds a quiz opinion or a message reply, and the
 * inbox is opened again through the footer button. unread climbs from a text's view to its
 * RecyclerView row and reads whether that row's new mark is visible.
 */
package weltavik.ir.hadi.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.inbox.ad.InboxAdActivity;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;

public class InboxTest extends AppSession {

    /**
     * Row texts the tests find and compare: the first two are messages already on the server, and
     * the last two are what the tests make the server add.
     */
    private static final String WELCOME = "به اپلیکیشن خوش آمدید!";
    private static final String NOTICE = "جشنواره تابستانه";
    private static final String OPINION = "آفرین، درست است";
    private static final String REPLY = "از دو طرف ۲ کم کنید";

    /** Signs in, opens the main screen and visits the inbox once, as a first-time user would. */
    private void firstVisit() {
        signedIn();
        device.launch();
        device.waitFor(2);
        device.tap("footer_message");
        // Back right away returns to the main screen, leaving the inbox visited exactly once.
        device.back();
    }

    /** Whether the inbox row that shows the text carries the new-message mark. */
    private boolean unread(String text) {
        // The parent walk stops at the RecyclerView's direct child, so the mark read belongs to
        // this text's row.
        View row = device.find(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.inbox_Adapter_item_new2).getVisibility() == View.VISIBLE;
    }

    /** The teacher's opinion and reply come first, marked unread; the opinion opens its product. */
    @Test
    public void newRepliesComeFirstUnreadAndOpenTheProduct() {
        firstVisit();
        server.answerQuiz(1, OPINION);
        server.replyMessage(4, REPLY);
        device.tap("footer_message");
        String screen = device.screen();
        // Order in the screen dump follows order in the list, so both new answers must come before
        // the welcome message.
        assertTrue(screen, screen.contains(OPINION) && screen.contains(REPLY)
                && screen.indexOf(REPLY) < screen.indexOf(WELCOME) && screen.indexOf(OPINION) < screen.indexOf(WELCOME));
        assertTrue(unread(OPINION) && unread(REPLY) && !unread(WELCOME));
        device.tap(OPINION);
        assertEquals(ProductShowActivity.class, device.top().getClass());
        // An opinion opens the product page with the product id, 301 here, under
        // extra_called_from_call_center.
        assertEquals(301, device.top().getIntent().getIntExtra("extra_called_from_call_center", 0));
    }

    /** An opened opinion stays read on the next visit; a reply on a lesson opens the product page. */
    @Test
    public void openedItemsStayReadAndRepliesOpenTheLesson() {
        firstVisit();
        server.answerQuiz(1, OPINION);
        server.replyMessage(4, REPLY);
        device.tap("footer_message");
        device.tap(OPINION);
        // The first back closes the opinion dialog that the product page shows, the second the page.
        device.back();
        device.back();
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
        device.tap("footer_message");
        // Opening the opinion marked it read, while the reply, not opened yet, keeps its mark.
        assertFalse(unread(OPINION));
        assertTrue(unread(REPLY));
        device.tap(REPLY);
        assertEquals(ProductShowActivity.class, device.top().getClass());
        // A reply on a lesson passes the same product id as an opinion, but under a different
        // extra key.
        assertEquals(301, device.top().getIntent().getIntExtra("EXTRA_CALLED_FROM_CALL_CENTER_PROBLEM_SOLVING", 0));
    }

    /** An HTML notice opens the notice screen, a notice its dialog, a reply on a listening test that screen. */
    @Test
    public void noticesAndListeningRepliesOpenTheirScreens() {
        firstVisit();
        // Message 3 is on a listening test, so its reply opens the listening screen rather than
        // the product page.
        server.replyMessage(3, REPLY);
        device.tap("footer_message");
        device.tap(NOTICE);
        assertEquals(InboxAdActivity.class, device.top().getClass());
        // The notice's HTML reaches the notice screen with its markup intact.
        assertTrue(device.top().getIntent().getStringExtra("EXTRA_CONTENT").contains("<b>تابستانه</b>"));
        device.back();
        device.tap(WELCOME);
        assertTrue(device.screen(), device.screen().contains("dialog description_dialog_text: " + WELCOME));
        device.back();
        device.tap(REPLY);
        assertEquals(ListningActivity.class, device.top().getClass());
        assertEquals(204, device.top().getIntent().getIntExtra("PARENT_ID", 0));
    }
}
