/*
 * Builds the listening screen's quiz views directly in a bare Robolectric AppCompatActivity, feeds
 * them tagged text, and checks what they show. It also checks how taps and typing are judged and
 * reported, and what resume, complete and stop do. Tagged text goes through Html.fromHtml first,
 * so <br> becomes a line break. All shown TextViews are gathered from the window by a recursive
 * walk. Answers that listeners report are appended to one list, which the tests compare in order.
 */
package weltavik.ir.hadi.productListening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productListening.question.QuestionAdapter;
import weltavik.ir.hadi.productListening.question.QuestionPager;
import weltavik.ir.hadi.productListening.question.QuestionView;
import weltavik.ir.hadi.productListening.fillout.FillInView;
import weltavik.ir.hadi.productListening.listener.PlaybackListener;

/** The tagged quiz texts as the listening screen shows them, and the answers checked on the device. */
public class QuizViewsTest extends AppSession {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh activity and an
     * empty reported list.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Listener calls in order of arrival: "text=right" for blanks, or first, middle and last for
     * pager pages.
     */
    private final List<String> reported = new ArrayList<>();

    private static String html(String text) {
        // Turns markup into plain text, so "[Qa]Sky?[/Qa]<br>[Ci]Blue[/Ci]" becomes two lines with
        // a newline between them.
        return Html.fromHtml(text).toString();
    }

    private void show(View view) {
        activity.setContentView(view);
        // The one-second wait lets posted layout and attach work run before the test reads the
        // views.
        device.waitFor(1);
    }

    /**
     * Depth-first and parent before children, it collects views of the given type that are shown;
     * hidden ones such as an unrevealed [Ha] hint are left out, and the tests rely on that.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        // The loop condition checks for a ViewGroup on every round, so leaf views stop without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Trimmed, so the text "cat = " before a blank matches "cat =" in the assertions.
            texts.add(String.valueOf(view.getText()).trim());
        }
        return texts;
    }

    private TextView text(String text) {
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (String.valueOf(view.getText()).trim().equals(text)) {
                return view;
            }
        }
        // The failure lists every shown text, so a near-miss is easy to spot.
        throw new AssertionError("no " + text + " in " + texts());
    }

    private int colour(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private FillInView fillIn(ListningActivity.QuestionType type, String question, String answers) {
        FillInView view = new FillInView(activity);
        view.setType(type);
        view.setFillOutListener((text, right) -> reported.add(text + "=" + right));
        // The view is attached first and given its content afterwards; settle then runs the
        // resulting work before the caller reads any blanks.
        show(view);
        view.setQuestionAndAnswer(html(question), html(answers));
        device.settle();
        return view;
    }

    /** The passage gets the first page, each [Qa] block its own page, one line per tagged line. */
    @Test
    public void pagerShowsOnePagePerQuestionAndColoursTappedAnswers() {
        QuestionPager pager = new QuestionPager(activity);
        pager.setType(QuestionPager.ItemType.MULTICHOICE);
        pager.setPageChangeListener(new PlaybackListener() {
            public void onMiddlePage() {
                reported.add("middle");
            }

            public void onFirstPage() {
                reported.add("first");
            }

            public void onLastPage() {
                reported.add("last");
            }

            public void scrollToTop() {
            }
        });
        // The passage is page one, and each [Qa] block with the lines after it is another page:
        // passage, Sky? and Days? make 3.
        pager.setContent(html("Listen, then answer."), html("[Qa]Sky?[/Qa]<br>[Ai]Green[/Ai]<br>[Ci]Blue[/Ci]"
                + "<br>[Ha]It is blue.[/Ha]<br>[Qa]Days?[/Qa]<br>[Ci]Seven[/Ci]"));
        show(pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertTrue(texts().contains("Listen, then answer."));

        // Page 1 of 3 is neither the first nor the last, so the listener reports middle.
        pages.scrollToPosition(1);
        device.settle();
        assertEquals("middle", reported.get(reported.size() - 1));
        assertTrue(texts().toString(), texts().containsAll(List.of("Sky?", "Green", "Blue")));
        // The [Ha] hint stays hidden until the answers are revealed.
        assertFalse(texts().contains("It is blue."));
        text("Green").performClick();
        text("Blue").performClick();
        // Green, the wrong tap, turns red and Blue, the right one, turns green; tapping Blue again
        // sets it to colorvioletText.
        assertEquals(colour(R.color.text_red), text("Green").getCurrentTextColor());
        assertEquals(colour(R.color.color_text_green), text("Blue").getCurrentTextColor());
        text("Blue").performClick();
        assertEquals(colour(R.color.colorvioletText), text("Blue").getCurrentTextColor());

        // Resuming and then completing playback reveals the answers: the right choice turns green
        // again and the hint shows.
        pager.onResume();
        pager.onComplete();
        device.waitFor(1);
        assertEquals(colour(R.color.color_text_green), text("Blue").getCurrentTextColor());
        assertTrue(texts().contains("It is blue."));

        // Given raw text with newlines and no setType call, this pager's adapter holds a single
        // page.
        QuestionPager unintroduced = new QuestionPager(activity);
        unintroduced.setContent("Listen", "[Qa]Sky?[/Qa]\n[Ci]Blue[/Ci]");
        assertEquals(1, ((RecyclerView) unintroduced.getChildAt(0)).getAdapter().getItemCount());
    }

    /** A page bound to a second holder, as a recycled list does, moves into it; a page given new content shows only that. */
    @Test
    public void pagesMoveToTheirNewHolderAndTakeNewContent() {
        QuestionPager pager = new QuestionPager(activity);
        pager.setType(QuestionPager.ItemType.MULTICHOICE);
        pager.setContent(html("Listen, then answer."), html("[Qa]Sky?[/Qa]<br>[Ci]Blue[/Ci]"));
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        QuestionAdapter adapter = (QuestionAdapter) pages.getAdapter();
        // Binding one position into two holders copies what a recycled list does; because a view
        // can have only one parent, the page must end up in the later holder's container.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(pages, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(pages, 0);
        adapter.onBindViewHolder(first, 1);
        adapter.onBindViewHolder(second, 1);
        assertSame(second.itemView.findViewById(R.id.adapter_multichoice_container), adapter.getItem(1).getParent());

        QuestionView page = (QuestionView) adapter.getItem(1);
        // New content replaces the old lines: two lines give exactly two children, with the new
        // question first.
        page.setContentText("Days?\nSeven");
        assertEquals(2, page.getChildCount());
        assertEquals("Days?", String.valueOf(((TextView) page.getChildAt(0)).getText()).trim());
    }

    /** Each [Ba] becomes a blank holding its tagged word; typing is checked, case aside. */
    @Test
    public void fillInChecksEachBlankAgainstItsTaggedWord() {
        // Each [Ba] tag yields one blank, so there are two here; the text on either side of a
        // blank shows as separate trimmed pieces.
        FillInView view = fillIn(ListningActivity.QuestionType.FILL_OUT_TEXT,
                "[Qa]I [Ba]am[/Ba] a student.[/Qa]<br>[Qa]She [Ba]is[/Ba] a teacher.[/Qa]<br>[Ha]I am, she is.[/Ha]", "");
        List<EditText> blanks = all(view, EditText.class, new ArrayList<>());
        assertEquals(2, blanks.size());
        assertTrue(texts().containsAll(List.of("I", "a student.", "She", "a teacher.")));
        assertFalse(texts().contains("I am, she is."));

        // Each change is reported at once: "are" is not "am", while "IS" matches "is" when case is
        // ignored.
        blanks.get(0).setText("are");
        blanks.get(1).setText("IS");
        assertEquals(List.of("are=false", "IS=true"), reported);
        assertEquals(colour(R.color.text_red), blanks.get(0).getCurrentTextColor());
        assertEquals(colour(R.color.color_text_green), blanks.get(1).getCurrentTextColor());

        // Resume fills each blank with its tagged word and shows the hint; stop then empties the
        // blanks.
        view.onResume();
        device.settle();
        assertEquals("am", blanks.get(0).getText().toString());
        assertTrue(texts().contains("I am, she is."));
        view.onStop();
        assertEquals("", blanks.get(1).getText().toString());
    }

    /** The match box lists the items of the answer text, one a line, and takes item numbers. */
    @Test
    public void matchBoxListsItemsAndTakesTheirNumbers() {
        // In match-box mode the numbered answer list is shown one item a line beside the
        // questions.
        FillInView view = fillIn(ListningActivity.QuestionType.MATCH_BOX,
                "[Qa]cat = [Ba]1[/Ba][/Qa]<br>[Qa]dog = [Ba]2[/Ba][/Qa]", "1. gorbe<br>2. sag");
        assertTrue(texts().containsAll(List.of("1. gorbe", "2. sag", "cat =", "dog =")));
        List<EditText> blanks = all(view, EditText.class, new ArrayList<>());
        assertEquals(InputType.TYPE_CLASS_NUMBER, blanks.get(0).getInputType());
        // The same digit 2 is wrong for cat, whose tagged number is 1, and right for dog, whose
        // tagged number is 2.
        blanks.get(0).setText("2");
        blanks.get(1).setText("2");
        assertEquals(List.of("2=false", "2=true"), reported);
    }
}
