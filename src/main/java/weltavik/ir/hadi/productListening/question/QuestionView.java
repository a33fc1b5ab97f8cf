/*
 * Lays out one page as a vertical stack of QuestionTextView lines. setContentText builds the lines
 * from the page text, either one per line break or as a single block for a passage, and the
 * playback callbacks onResume, onStop and onComplete pass to every line in order. Each line's tags
 * list gets this page as its only entry.
 */
package weltavik.ir.hadi.productListening.question;

import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class QuestionView extends LinearLayout implements ExtendedPlaybackListener {

    /**
     * Lines currently shown, rebuilt on each setContentText; the playback callbacks walk this
     * list.
     */
    private List<QuestionTextView> textViews = new ArrayList<>();
    private String contentText;
    private LinearLayout.LayoutParams itemParams;
    private QuestionPager.ItemType type;
    private Context context;


    public QuestionView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // One params object is shared by every split line, giving each 8 px side and 24 px top and
        // bottom margins.
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.LEFT;
        itemParams.setMargins(8, 24, 8, 24);
        setPadding(16, 8, 16, 8);
    }

    private QuestionTextView createTextView(String chunk) {
        QuestionTextView qtv = new QuestionTextView(context);
        qtv.setTextContent(chunk);
        qtv.setLayoutParams(itemParams);
        return qtv;
    }


    public void setDescription(String questionDescription) {


    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        for (QuestionTextView questionTextView : textViews) {
            questionTextView.onResume();
        }
    }

    @Override
    public void onStop() {
        for (QuestionTextView questionTextView : textViews) {
            questionTextView.onStop();
        }
    }

    @Override
    public void onComplete() {
        for (QuestionTextView questionTextView : textViews) {
            questionTextView.onComplete();
        }
    }

    public String getContentText() {
        return contentText;
    }

    /**
     * setmType must be called before this, because the type chooses between line splitting and a
     * single block. Each call replaces the views of an earlier call.
     */
    public void setContentText(String text) {
        removeAllViews();
        textViews.clear();
        this.contentText = text.trim();
        text = this.contentText;
        String chunk;
        boolean first = true;

        // Replaces the padding set in the constructor.
        setPadding(8, 8, 16, 8);
        int loopindex = 0;

        if (type != QuestionPager.ItemType.PASSAGE) {
            // one text view per line, however many lines there are
            while (true) {
                // After each trim the text never starts with a newline, so 0 cannot occur and -1
                // marks the last line. For "[Qa] A?\n[Ai] x" this gives 7, yielding "[Qa] A?" and
                // then "[Ai] x".
                int firstBreakLinePosition = text.indexOf("\n");
                if (firstBreakLinePosition > 0) {
                    chunk = text.substring(0, firstBreakLinePosition).trim();
                    text = text.substring(firstBreakLinePosition);
                    text = text.trim();
                    final QuestionTextView qtv;
                    if (first) {
                        first = false;
                        qtv = createTextView(chunk);
                        textViews.add(qtv);
                    } else {
                        qtv = createTextView(chunk);
                        textViews.add(qtv);
                    }
                } else {
                    // An empty text still yields one line, with an empty chunk.
                    chunk = text.trim();
                    textViews.add(createTextView(chunk));
                    break;
                }
            }
            requestLayout();
        } else {
            chunk = text.trim();
            final QuestionTextView qtv;
            qtv = new QuestionTextView(context);
            qtv.setTextContent(chunk + "\n\n");
            // The passage view gets its own params, so it has none of the margins the split lines
            // get.
            qtv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textViews.add(qtv);
        }
        if (textViews.size() > 0) {
            int amount = textViews.size();
            setWeightSum(amount);
            for (QuestionTextView _textView : textViews) {
                // Each line's padding is set here in pixels, after setTextContent has run.
                _textView.setPadding(16, 8, 16, 8);
                addView(_textView);
            }
            for (QuestionTextView qtv : textViews) {
                qtv.tags = new ArrayList<>();
                qtv.tags.add(this);
            }
        }
    }


    public void setmType(QuestionPager.ItemType type) {
        this.type = type;
    }
}
