/*
 * A text field for one blank that checks each edit against a hidden answer. Each change is
 * compared without regard to case. A match turns the text green, plays a short shake and reports
 * true to the AnswerCallback. A mismatch turns it red and reports false. Fields with an empty
 * hidden answer ignore their edits.
 */
package weltavik.ir.hadi.productListening.fillout;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.views.DimenUtils;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public final class BlankEditText extends AppCompatEditText {

    private Handler handler;
    private FillInView.AnswerCallback listener;
    private String hiddenAnswer;
    /**
     * Last text seen by the watcher. It is only updated while a hidden answer is set.
     */
    private String currentText;
    private Context context;
    private TranslateAnimation shakeAnimation;

    public BlankEditText(Context context) {
        super(context);
        this.context = context;
        setTextSize(14);
        setMinHeight(DimenUtils.dpToPx(40));
        hiddenAnswer = "";
        // On gaining focus with non-empty text, the current text is reported again with false,
        // even if it had matched before.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && (listener != null) && currentText != null
                    && currentText.length() != 0)
                if (listener != null)
                    listener.onAnswer(currentText, false);
        });

        // Moves 5 px either way horizontally. A repeat count of 3 gives four runs of 80 ms, so 320
        // ms in all.
        shakeAnimation = new TranslateAnimation(-5.0F, 5.0F, 0.0F, 0.0F);
        shakeAnimation.setRepeatCount(3);
        shakeAnimation.setDuration(80);
        shakeAnimation.setInterpolator(new BounceInterpolator());
        this.setGravity(17);
        this.setBackground(context.getResources()
                .getDrawable(R.drawable.background_edit_text_lie));
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // A blank given no answer keeps no text and makes no callback, so only fields set
                // through setHiddenAnwer react.
                if (hiddenAnswer.equalsIgnoreCase("")) return;
                currentText = text.toString();
                // For example, with hidden answer "Paris", typing "paris" matches. Each keystroke
                // reports, so "Pari" is reported false first.
                if (text.toString().toLowerCase().equalsIgnoreCase(hiddenAnswer)) {
                    setTextColor(context.getResources().getColor(R.color.color_text_green));
                    startAnimation(shakeAnimation);
                    if (listener != null)
                        listener.onAnswer(text.toString(), true);
                } else {
                    setTextColor(context.getResources().getColor(R.color.text_red));
                    if (listener != null)
                        listener.onAnswer(text.toString(), false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
    }

    public void setHandler(Handler hand) {
        handler = hand;
    }

    /**
     * Only edits made after this call are checked against the new answer.
     */
    public void setHiddenAnwer(String hiddenAnwer) {
        hiddenAnswer = hiddenAnwer;
    }

    /**
     * Fields keep the callback they are given at creation; FillInView passes its current listener
     * then.
     */
    public void setListener(FillInView.AnswerCallback al) {
        listener = al;
    }
}
