/*
 * Exercises the product page's problem dialog for product 101 after buying it. It submits
 * questions, reads them back from the test server, and checks that each is shown as waiting or
 * answered. questions() keeps only this product's server messages. openProblemDialog waits for the
 * submit button, so each step starts from a ready dialog. Replies are set on the server, and
 * device.alarm() must return 1 before the app is expected to show them.
 */
package weltavik.ir.hadi.productShow.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productShow.ProductSession;
import weltavik.ir.hadi.productShow.ProductShowActivity;

public class ProblemTest extends ProductSession {

    /**
     * An empty question is refused; a question is sent and stored by the server; once the
     * messages are fetched it shows as waiting, and the teacher's reply, opened from the inbox,
     * shows as answered.
     */
    @Test
    public void questionIsSentThenShownWaitingAndAnswered() {
        server.setWallet(PHONE, 100000);
        buy(101);
        openProblemDialog();
        // With an empty text, submitting only shows a toast, and the server must hold no message.
        device.tap("fragment_problem_solving_submit");
        assertEquals(device.app.getString(R.string.fill_necessary_fields), toast());
        assertTrue(questions().isEmpty());

        device.type("fragment_problem_solving_edit_text", "صدا قطع می‌شود");
        device.tap("fragment_problem_solving_submit");
        // The success toast shows that the send has finished, so the server is read only after it.
        await(() -> device.app.getString(R.string.we_respond_soon).equals(toast()));
        List<JsonObject> messages = questions();
        assertEquals(1, messages.size());
        assertEquals("صدا قطع می‌شود", messages.get(0).get("msg_body").getAsString());

        assertEquals(1, device.alarm());
        openProblemDialog();
        assertTrue(device.screen().contains("fragment_problem_solving_text_question: صدا قطع می‌شود"));
        assertTrue(device.screen().contains(device.app.getString(R.string.waiting)));

        // The reply is set only on the server; the app learns of it when the inbox is fetched
        // below.
        server.replyMessage(messages.get(0).get("id").getAsInt(), "بلندگو را روشن کنید");
        // The two backs leave the dialog and the product page before the footer's message tab is
        // tapped.
        device.back();
        device.back();
        device.tap("footer_message");
        await(() -> device.find("بلندگو را روشن کنید") != null);
        device.tap("بلندگو را روشن کنید");
        await(() -> device.top() instanceof ProductShowActivity
                && device.screen().contains("fragment_problem_solving_text_anser: بلندگو را روشن کنید"));
    }

    /** After a new question, the dialog shows that latest one, not the answered one before it. */
    @Test
    public void latestQuestionShows() {
        server.setWallet(PHONE, 100000);
        buy(101);
        openProblemDialog();
        device.type("fragment_problem_solving_edit_text", "سوال اول");
        device.tap("fragment_problem_solving_submit");
        await(() -> device.dialog() == null);
        // Takes the id of the only question so far, the first one for 101 in the server's list.
        server.replyMessage(questions().get(0).get("id").getAsInt(), "پاسخ اول");
        assertEquals(1, device.alarm());

        openProblemDialog();
        assertTrue(device.screen().contains("پاسخ اول"));
        // With the first question answered and shown, newItem starts another one.
        device.tap(device.app.getString(R.string.newItem));
        device.waitFor(1);
        device.type("fragment_problem_solving_edit_text", "سوال دوم");
        device.tap("fragment_problem_solving_submit");
        await(() -> device.dialog() == null);
        device.back();
        device.tap("footer_message");
        // Opening the inbox brings in the first reply; the test then checks that the later,
        // unanswered question is still the one shown.
        await(() -> device.find("پاسخ اول") != null);
        device.back();

        device.open("app://ads.example?prd=101");
        openProblemDialog();
        assertTrue(device.screen().contains("fragment_problem_solving_text_question: سوال دوم"));
        assertTrue(device.screen().contains(device.app.getString(R.string.waiting)));
    }

    /** The user's questions about product 101 that the server holds. */
    private List<JsonObject> questions() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : server.messagesOf(PHONE)) {
            // Messages about other products are dropped; callers that take get(0) expect exactly
            // one entry for 101 at that point.
            if (message.get("product_id").getAsInt() == 101) {
                list.add(message);
            }
        }
        return list;
    }

    private void openProblemDialog() {
        await(() -> device.find("fragment_product_show_problem_button") != null);
        device.tap("fragment_product_show_problem_button");
        device.waitFor(1);
        await(() -> device.find("fragment_problem_solving_submit") != null);
    }
}
