/*
 * Drives the product page's quiz through the simulated device and the test server. The voice test
 * buys product 101 after funding the wallet, then records an answer: speak() copies a raw resource
 * into the recorder's output path. It then checks the uploaded answer record, and checks that a
 * second attempt still recording uploads nothing on send. Last, it checks that the teacher's reply
 * reaches the product page through the inbox. The text test checks that a type 2 quiz keeps its
 * answer hidden until quiz_send is tapped.
 */
package weltavik.ir.hadi.productShow.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productShow.ProductSession;
import weltavik.ir.hadi.productShow.ProductShowActivity;

public class QuizTest extends ProductSession {

    /**
     * The voice quiz downloads its media into quiz/, records an answer and uploads it; the
     * teacher's opinion then shows when the inbox opens the product page for it.
     */
    @Test
    public void voiceAnswerIsUploadedAndTheOpinionShown() throws Exception {
        // The wallet is funded before buy(101) so the purchase has a balance to draw on.
        server.setWallet(PHONE, 100000);
        buy(101);
        device.tap("fragment_product_show_quiz_button");
        // Waits for both the quiz view and the media downloaded as quiz/cquiz101.mp4, so the
        // question text is checked only once the download has landed.
        await(() -> device.find("quiz_scroll_text") != null && file("quiz/cquiz101.mp4").exists());
        assertTrue(device.screen().contains("خودتان را معرفی کنید."));

        device.tap("quiz_answer_scroll");
        // The first tap starts recording, speak() fills the output file, and the second tap stops
        // it, so send has a file to upload.
        speak();
        device.tap("quiz_answer_scroll");
        device.tap("record_send");
        await(() -> "به زودی نتیجه آزمون به شما اعلام میشود".equals(toast()));
        List<JsonObject> answers = server.answersOf(PHONE);
        // The newest answer is the last one in the server's list; the list's size is kept to show
        // later that the blocked send added nothing.
        JsonObject answer = answers.get(answers.size() - 1);
        assertEquals(101, answer.get("product_id").getAsInt());
        assertEquals("1", answer.get("type").getAsString());
        // Type "1" marks a voice answer, unlike the text quiz's type 2, and the stored file name
        // carries the product id 101.
        assertEquals("QuizAnswerAndroid101.mp4", answer.get("user_answer").getAsString());

        // A new attempt closed while recording, then another: record starts a new recording, and
        // send uploads nothing while it runs.
        device.tap("fragment_product_show_quiz_button");
        // The newItem option starts a fresh attempt, and record_send shows again once it is ready.
        device.tap(device.app.getString(R.string.newItem));
        await(() -> device.find("record_send") != null);
        device.tap("quiz_answer_scroll");
        // Back closes the dialog while recording; the next attempt's record tap must then start a
        // new recording, which quizDialog.recording confirms.
        device.back();
        device.tap("fragment_product_show_quiz_button");
        device.tap(device.app.getString(R.string.newItem));
        await(() -> device.find("record_send") != null);
        device.tap("quiz_answer_scroll");
        assertTrue(quizDialog.recording);
        speak();
        device.tap("record_send");
        // Send is tapped while the recording still runs, so after one second the server's answer
        // count must be unchanged.
        device.waitFor(1);
        assertEquals(answers.size(), server.answersOf(PHONE).size());
        device.back();

        // The reply is posted on the server for the first uploaded answer, by its id; back then
        // leaves the product page for the screen with the footer inbox.
        server.answerQuiz(answer.get("id").getAsInt(), "تلفظ خوب بود");
        device.back();
        device.tap("footer_message");
        await(() -> device.find("تلفظ خوب بود") != null);
        device.tap("تلفظ خوب بود");
        // The inbox entry, tapped by its own text, must bring ProductShowActivity to the top with
        // the reply in teacher_opinion.
        await(() -> device.top() instanceof ProductShowActivity && device.find("teacher_opinion") != null);
        assertTrue(device.screen().contains("teacher_opinion: تلفظ خوب بود"));
    }

    /** The microphone's part: what the recorder captures lands in its output file. */
    private void speak() throws Exception {
        try (InputStream voice = device.app.getResources().openRawResource(R.raw.ptr)) {
            // Robolectric's recorder writes no audio, so the bytes of R.raw.ptr are copied to the
            // path set on quizDialog.recorder, giving send a real file.
            Files.copy(voice, new File(shadowOf(quizDialog.recorder).getOutputPath()).toPath());
        }
    }

    /** A text quiz (type 2) shows its question, and its answer only when asked. */
    @Test
    public void textQuizRevealsItsAnswer() {
        // 120000 is enough for the purchase of product 102 to succeed.
        server.setWallet(PHONE, 120000);
        buy(102);
        device.tap("fragment_product_show_quiz_button");
        await(() -> device.find("quiz_text") != null);
        assertTrue(device.screen().contains("برای خرید نان چه می‌گویید؟"));
        // The answer is absent before quiz_send and present right after it with no wait, so the
        // reveal happens on the tap itself.
        assertFalse(device.screen().contains("I would like some bread, please."));
        device.tap("quiz_send");
        assertTrue(device.screen().contains("I would like some bread, please."));
    }
}
