/*
 * Builds a fill-in-the-blank exercise from a tagged question string and reacts to playback events.
 * setQuestionAndAnswer picks a text size, then buildLines turns each blank match into a caret,
 * collects the expected answers and cuts the text into [Qa] and [Ha] segments. Each segment
 * becomes one FillLine, where splitBlanks decides the order of text views and BlankEditText
 * fields. Answers go to blanks in the order the blanks appear, and each is kept in filledAnswers
 * so that onResume can write it back and onStop can clear it. setType and setFillOutListener must
 * be called before setQuestionAndAnswer, because the mode and callback are read while the views
 * are made.
 */
package weltavik.ir.hadi.productListening.fillout;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productListening.TagPatterns;
import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;
import weltavik.ir.hadi.views.CustomTypeFaceTextBold;
import weltavik.ir.hadi.views.CustomTypeFaceTextView;
import weltavik.ir.hadi.views.DimenUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FillInView extends LinearLayout implements ExtendedPlaybackListener {
    /**
     * Shared by all instances. Group 1 of each answerPattern match is taken as one answer.
     */
    public final static Pattern blankPattern = TagPatterns.getBaPattern();
    public final static Pattern answerPattern = TagPatterns.getBaContentPattern();

    /**
     * lineViews and lines hold the same FillLine objects in the same order. lineViews is what
     * onResume and onStop re-add as children.
     */
    private ArrayList<View> lineViews;
    private ArrayList<FillLine> lines;

    /**
     * Every blank in creation order. Index i matches filledAnswers index i for as long as answers
     * lasted.
     */
    private List<BlankEditText> blankViews;
    private AnswerCallback fillOutListener;
    private java.util.List<String> lineChunks;
    private CustomTypeFaceTextBold titleView;
    private LayoutParams lineParams;
    private LayoutParams blankParams;
    private LayoutParams textParams;
    private String question;
    private String answerText;
    private int lineCount;
    private String lineText;
    private String markedText;
    private String[] words;
    private String currentAnswer;
    private View lastLine;
    private ListningActivity.QuestionType inputMode;
    private Context context;
    /**
     * Queue of expected answers, consumed from the front as blanks are created.
     */
    private List<String> answers = new ArrayList<>();
    private List<String> filledAnswers;
    /**
     * Either 13 or 14, set by setQuestionAndAnswer before any line is built.
     */
    private int textSize;

    public FillInView(Context context) {
        super(context);
        this.filledAnswers = new ArrayList<>();
        blankViews = new ArrayList<>();
        this.context = context;
        lineViews = new ArrayList<>();
        lines = new ArrayList<>();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(8, 8, 8, 8);
        lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Default mode. Only MATCH_BOX changes behaviour: it adds the answer list and gives the
        // blanks numeric input.
        inputMode = ListningActivity.QuestionType.FILL_OUT_TEXT;
        lineParams.gravity = Gravity.START;
    }

    private void buildLines(String str) {
        // Every blank match becomes one caret, so a question with three blank matches gives
        // splitBlanks three carets.
        markedText = blankPattern.matcher(str).replaceAll("^");
        words = markedText.split(" ");
        lineCount = words.length / getWordCount() + 2;
        java.util.List<String> arrayList = new java.util.ArrayList<>();
        for (String addToWordStack : words) {
            arrayList.add(" " + addToWordStack);
        }
        // Answers are read from the original str, not from markedText.
        answers = extractAnswers(str);
        if (inputMode == ListningActivity.QuestionType.MATCH_BOX) {
            // Runs before the lines are added, so the item list sits above them. It consumes
            // answerText.
            addAnswerViews();
        }
        // Each segment becomes its own line, appended in order after any item list.
        lineChunks = splitSegments(markedText);
        for (String chunk : lineChunks) {
            lastLine = createLine(chunk);
            addView(lastLine);
            lineViews.add(lastLine);
        }
        requestLayout();
        invalidate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View lineView : lineViews) {
                }

            }
        }, 300);
    }

    /**
     * Cuts the text into tagged segments, each keeping its tags and ending in a line break. For
     * example, "[Qa]a ^[/Qa] [Ha]b[/Ha]" gives "[Qa]a ^[/Qa] \n " and "[Ha]b[/Ha] \n ".
     */
    private static java.util.List<String> splitSegments(String str) {
        String trim = str.trim();
        int i = 0;
        java.util.List<String> arrayList = new java.util.ArrayList<>();
        int indexOf;
        // Each pass takes at most one segment, so at most 150 are taken. Once the remainder starts
        // with neither tag, later passes add nothing.
        while (++i <= 150) {
            if (trim.startsWith("[Qa]")) {
                // The search starts at 4 to skip the opening tag. The +5 is the length of "[/Qa]",
                // so the closing tag stays inside the segment.
                indexOf = trim.indexOf("[/Qa]", 4);
                if (indexOf > 0) {
                    arrayList.add(trim.substring(0, indexOf + 5).trim() + " \n ");
                    trim = trim.substring(indexOf + 5).trim();
                } else {
                    // An unclosed tag takes the whole rest. Setting trim to " " matches no tag, so
                    // nothing more is added.
                    arrayList.add(trim.trim() + "\n");
                    trim = " ";
                }
            } else if (trim.startsWith("[Ha]")) {
                indexOf = trim.indexOf("[/Ha]", 4);
                if (indexOf > 0) {
                    arrayList.add(trim.substring(0, indexOf + 5).trim() + " \n ");
                    trim = trim.substring(indexOf + 5).trim();
                } else {
                    arrayList.add(trim.trim() + "\n");
                    trim = " ";
                }
            }
        }
        return arrayList;
    }

    /**
     * Keeps group 1 of every match in order; a match without that group is skipped by the catch.
     */
    private static java.util.List<String> extractAnswers(String str) {
        java.util.regex.Matcher matcher = answerPattern.matcher(str);
        java.util.List<String> arrayList = new java.util.ArrayList<>();
        new StringBuilder("createAnswerList: group count ").append(matcher.groupCount());
        while (matcher.find()) {
            try {
                arrayList.add(matcher.group(1));
            } catch (Exception e) {
            }
        }
        for (String answer : arrayList) {
        }
        return arrayList;
    }

    private View createLine(String str) {
        FillLine line = new FillLine(context);
        line.setMinimumHeight(DimenUtils.dpToPx(38));
        line.setLayoutParams(lineParams);
        line.setOrientation(HORIZONTAL);
        lineText = str.trim();
        // [Ha] lines get type 2, which FillLine hides at once, and their text is green. All others
        // get type 1.
        if (lineText.contains("[Ha]")) {
            line.setType(2);
        } else {
            line.setType(1);
        }
        // Strips the tags. If the content pattern does not match, the tags stay in the text.
        lineText = extractContent(lineText);
        new StringBuilder("createLine: chunk ").append(lineText);
        List<Chunk> Segments = splitBlanks(lineText);
        line.setWeightSum(getLineCount());
        for (Chunk segment : Segments) {
            boolean familiar = line.getmLineType() == 2;
            if (segment.kind == 1) {
                TextView textView = new CustomTypeFaceTextView(context);
                textView.setText(segment.text);
                textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) segment.weight);
                textParams.setMargins(4, 0, 4, 0);
                textView.setLayoutParams(textParams);
                textView.setTextSize((float) textSize);
                if (familiar) {
                    try {
                        textView.setTextColor(context.getResources().getColor(R.color.phosphoreGreen));
                    } catch (Resources.NotFoundException e) {
                    }
                }
                line.addView(textView);
            } else if (segment.kind == 2) {
                BlankEditText editText = new BlankEditText(context);
                editText.setSelectAllOnFocus(true);
                editText.setListener(fillOutListener);
                editText.setHint(" ");

                if (inputMode == ListningActivity.QuestionType.MATCH_BOX) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                blankParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) segment.weight);
                editText.setMaxWidth(DimenUtils.dpToPx(72));
                blankParams.gravity = Gravity.TOP;
                blankParams.setMarginEnd(6);
                blankParams.setMarginStart(6);
                editText.setMinimumWidth(DimenUtils.dpToPx(40));
                editText.setLayoutParams(blankParams);
                editText.setPadding(8, 0, 8, 0);
                editText.setSingleLine(true);
                // Blanks take answers in the order they appear. A blank made after the answers run
                // out keeps an empty hidden answer and ignores edits.
                if (answers.size() > 0) {
                    currentAnswer = answers.remove(0);
                    editText.setHiddenAnwer(currentAnswer);
                    editText.setHandler(new Handler());
                    filledAnswers.add(currentAnswer);
                }
                line.addView(editText);
                blankViews.add(editText);
            }
        }
        line.getChildAt(line.getChildCount() - 1).getRight();
        lines.add(line);
        return line;
    }

    /**
     * Picks the pattern from the lineText field rather than str; at its only call, the two hold
     * the same string.
     */
    private String extractContent(String str) {
        java.util.regex.Matcher matcher;
        if (lineText.contains("[Ha]")) {
            matcher = TagPatterns.getHaContentPattern().matcher(str);
        } else {
            matcher = TagPatterns.getQaContentPattern().matcher(str);
        }
        if (matcher.find()) {
            try {
                str = matcher.group(1);
            } catch (Exception e) {
            }
        }
        return str;
    }

    /**
     * Turns each caret into a blank chunk with text chunks between them. For example, "a ^ b ^"
     * gives text "a ", blank, text "b ", blank. With no caret, the whole string is one text chunk.
     */
    private static java.util.List<Chunk> splitBlanks(String str) {
        java.util.List<Chunk> arrayList = new java.util.ArrayList<>();
        String tail = null;
        if (str.contains("^")) {
            String rest = str;
            int i = 0;
            while (true) {
                int indexOf = rest.indexOf("^");
                if (indexOf == -1) {
                    break;
                }
                arrayList.add(makeTextChunk(rest.substring(0, indexOf)));
                Chunk chunk = new Chunk();
                chunk.kind = 2;
                chunk.text = "blank";
                chunk.weight = 8;
                arrayList.add(chunk);
                rest = rest.substring(indexOf + 1).trim();
                // A trailing caret ends the line without an empty text chunk.
                if (rest.length() == 0) {
                    return arrayList;
                }
                i++;
                // After the seventh blank, whatever follows on the line is dropped.
                if (i > 6) {
                    return arrayList;
                }
                // Remembered so that text after the last caret becomes the final chunk once
                // indexOf finds no more carets.
                tail = rest;
            }
        } else {
            tail = str;
        }
        arrayList.add(makeTextChunk(tail));
        return arrayList;
    }

    /**
     * Shows a header from R.string.items, then one view per newline-separated line of answerText,
     * then a spacer, a faint 1 dp by 140 dp separator and another spacer.
     */
    private void addAnswerViews() {
        titleView = new CustomTypeFaceTextBold(context);
        titleView.setText(context.getString(R.string.items));
        titleView.setGravity(Gravity.RIGHT);
        titleView.setPadding(4, 20, 28, 4);
        addView(titleView);
        int i = 0;
        java.util.List<String> arrayList = new java.util.ArrayList<>();
        while (true) {
            int next = i + 1;
            // The check comes before the add, so at most 41 items are taken from newline splits.
            if (i > 40) {
                break;
            }
            int indexOf = answerText.indexOf("\n");
            new StringBuilder("addAnswerList: answers ").append(answerText);
            if (indexOf > 0) {
                String trim = answerText.substring(0, indexOf).trim();
                // answerText is consumed here. After the loop, the field holds only the last line.
                answerText = answerText.substring(indexOf).trim();
                arrayList.add(trim);
                i = next;
            } else {
                arrayList.add(answerText.trim());
                break;
            }
        }
        for (String str : arrayList) {
            titleView = new CustomTypeFaceTextBold(context);
            titleView.setText(str);
            titleView.setGravity(Gravity.LEFT);
            addView(titleView);
        }
        titleView = new CustomTypeFaceTextBold(context);
        titleView.setText("");
        titleView.setGravity(Gravity.RIGHT);
        addView(titleView);
        titleView = new CustomTypeFaceTextBold(context);
        titleView.setText("");
        titleView.setBackgroundColor(context.getResources().getColor(R.color.sep2));
        titleView.setAlpha(0.4f);
        titleView.setHeight(DimenUtils.dpToPx(1));
        titleView.setWidth(DimenUtils.dpToPx(140));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        titleView = new CustomTypeFaceTextBold(context);
        titleView.setText("");
        titleView.setGravity(Gravity.RIGHT);
        addView(titleView);
    }

    /**
     * The weight is the length, so "years " weighs 6 and an empty string weighs 0.
     */
    private static Chunk makeTextChunk(String str) {
        Chunk chunk = new Chunk();
        chunk.kind = 1;
        chunk.text = str;
        chunk.weight = str.length();
        return chunk;
    }

    /**
     * Words per line: 10 on xlarge screens and 6 otherwise. buildLines divides the word count by
     * this.
     */
    private int getWordCount() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return 10;
        return 6;
    }

    /**
     * Weight sum for a line: 48 on xlarge screens and 34 otherwise.
     */
    private float getLineCount() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return 48f;
        return 34f;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPause() {
    }

    /**
     * Writes each stored answer into its blank. This fires the blank's watcher, so it turns green
     * and the callback gets true. Type 2 lines are then shown. Exceptions are swallowed, so a
     * failure leaves the views partly updated.
     */
    @Override
    public void onResume() {
        try {
            for (int i = 0; i < filledAnswers.size(); i++) {
                try {
                    blankViews.get(i).setText(filledAnswers.get(i));
                } catch (Exception e) {
                }
            }
            for (FillLine line : lines) {
                if (line.getmLineType() == 2) {
                    line.show();
                }
            }
            // After this only the lines are children; views added by addAnswerViews are not
            // re-added.
            removeAllViews();
            for (View lineView : lineViews) {
                FillLine line = (FillLine) lineView;
                line.show();
                this.addView(line);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Clearing fires each watcher with empty text, which turns the blank red and reports
        // false. Only blanks that got an answer are cleared.
        for (int i = 0; i < filledAnswers.size(); i++) {
            try {
                blankViews.get(i).setText("");
            } catch (Exception e) {
            }
        }
        removeAllViews();
        for (View lineView : lineViews) {
            FillLine line = (FillLine) lineView;
            // [Ha] lines are hidden again until the next onResume.
            if (line.getmLineType() == 2) {
                line.setVisibility(GONE);
            }
            this.addView(line);
        }
    }

    public void setFillOutListener(AnswerCallback listener) {
        this.fillOutListener = listener;
    }

    /**
     * context must be an Activity and answerText must not be null, since it is cast and trimmed
     * here.
     */
    public void setQuestionAndAnswer(String question, String answerText) {
        this.question = question;
        this.answerText = answerText.trim();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, 720×1280 px at 320 dpi gives 2.25 by 4 inches, a diagonal of about 4.59, so
        // size 14. 480×800 at 240 dpi gives about 3.89, so size 13.
        double width = (double) displayMetrics.widthPixels;
        double dpi = (double) displayMetrics.densityDpi;
        Double.isNaN(width);
        Double.isNaN(dpi);
        double height = (double) displayMetrics.heightPixels;
        Double.isNaN(height);
        Double.isNaN(dpi);
        // screen diagonal in inches decides the text size
        this.textSize = Math.sqrt(Math.pow(width / dpi, 2.0) + Math.pow(height / dpi, 2.0)) < ((double) 4.55f) ? 13 : 14;
        // Runs last, so textSize and answerText are ready when lines and the item list are built.
        this.buildLines(question);
    }

    public void setType(ListningActivity.QuestionType type) {
        this.inputMode = type;
    }

    /**
     * Called by each blank on every checked edit, with true on a case-insensitive match, and with
     * false when a blank with text gains focus.
     */
    public interface AnswerCallback {
        void onAnswer(String answer, boolean isSuccess);
    }
}
