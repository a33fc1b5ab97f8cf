/*
 * Shows one tagged line of a question page and colours it by its role. setTextContent reads the
 * leading tag to pick a role and strips the tag with a role-specific pattern; clicks and the
 * onResume and onStop callbacks switch between the role colour and the normal violet.
 * applyTypeface must run before any colour change, since it stores the context and builds the
 * shake animation those use.
 */
package weltavik.ir.hadi.productListening.question;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productListening.TagPatterns;
import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.views.CustomTypeFaceTextView;
import weltavik.ir.hadi.views.DimenUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.regex.Matcher;

public final class QuestionTextView extends CustomTypeFaceTextView implements ExtendedPlaybackListener {


    /**
     * Role of the line, set by setTextContent through setmType.
     */
    private TextRole type;
    private TranslateAnimation shakeAnimation;
    private Matcher matcher;
    private String text;
    private Context context;
    /**
     * Flips on each onComplete of a MORE_DESCRIPTION line; starts true in applyTypeface.
     */
    private boolean expanded;
    private String extracted;
    ArrayList<Object> tags = new ArrayList<>();
    /**
     * Whether the role colour is showing; the click handler, onResume and onStop keep it in step
     * with the colour actually set.
     */
    boolean highlighted;


    public QuestionTextView(Context context) {
        super(context);
    }

    /**
     * Correct answers turn green and shake, questions, extra descriptions and unknown lines keep
     * their colour, and any other role, ANSWER included, turns red.
     */
    final void applyTextColor() {
        if (type == TextRole.CORECT_ANSWER) {
            setTextColor(context.getResources().getColor(R.color.color_text_green));
            playShake();
        } else if (type == TextRole.QUESTION || type == TextRole.MORE_DESCRIPTION || type == TextRole.UNKNOWN) {

        } else {
            setTextColor(
                    context.getResources().getColor(R.color.text_red));
        }
    }

    final void applyNormalColor() {
        setTextColor(
                context.getResources().getColor(R.color.colorvioletText));
    }

    private void playShake() {
        startAnimation(shakeAnimation);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void applyTypeface(Context context) {
        super.applyTypeface(context);
        // Each click swaps between the role colour and the normal colour.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (final Object _tag : tags) {

                }
                if (highlighted) {
                    applyNormalColor();
                } else {
                    applyTextColor();
                }
                highlighted = !highlighted;
            }
        });
        // Moves the text vertically from -4 to 4 pixels in 72 ms, repeated 3 times for 4 runs,
        // about 288 ms in all.
        shakeAnimation = new TranslateAnimation(0, 0, -4, 4);
        shakeAnimation.setDuration(72);
        shakeAnimation.setRepeatCount(3);
        shakeAnimation.setInterpolator(new BounceInterpolator());
        this.context = context;
        expanded = true;
        applyNormalColor();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        applyTextColor();
        highlighted = true;
    }

    @Override
    public void onStop() {
        applyNormalColor();
        highlighted = false;
    }

    @Override
    public void onComplete() {
        // Only extra-description lines react: the first call after applyTypeface runs zoomIn, the
        // next fadeOutWithOption for 245 ms, and so on alternately.
        if (type == TextRole.MORE_DESCRIPTION) {
            if (expanded) {
                ViewAnimations.zoomIn(this, 250);
            } else {
                ViewAnimations.fadeOutWithOption(this, true, 250 - 5);
            }
            expanded = !expanded;
        }
    }


    public void setTextContent(String text) {
        // The trimmed text is kept both in the field, which the content patterns read, and in the
        // local that UNKNOWN lines display.
        this.text = text.trim();
        text = this.text;
        TextRole type2 = TextRole.UNKNOWN;

        // the leading tag decides the role of the line
        if (text.startsWith("[Qa]")) {
            type2 = TextRole.QUESTION;
            setmType(type2);
        } else if (text.startsWith("[Ai]")) {
            type2 = TextRole.ANSWER;
            setmType(type2);

        } else if (text.startsWith("[Ci]")) {
            type2 = TextRole.CORECT_ANSWER;

            setmType(type2);
        } else if (text.startsWith("[Ha]")) {
            type2 = TextRole.MORE_DESCRIPTION;
            setmType(type2);
            // Extra-description lines start hidden and are animated later by onComplete.
            setVisibility(GONE);
            text = "\n\n" + text;
        } else {
            type2 = TextRole.UNKNOWN;
            setmType(type2);
        }

        try {
            switch (type) {
                case QUESTION:
                    matcher = TagPatterns.getQaContentPattern().matcher(this.text);
                    break;
                case ANSWER:
                    matcher = TagPatterns.getAiContentPattern().matcher(this.text);
                    break;
                case CORECT_ANSWER:
                    matcher = TagPatterns.getCiContentPattern().matcher(this.text);
                    break;
                case MORE_DESCRIPTION:
                    matcher = TagPatterns.getHaContentPattern().matcher(this.text);
                    break;
                case UNKNOWN:
                    matcher = TagPatterns.getQaContentPattern().matcher(this.text);
                    break;
            }
            // When the pattern does not match, the line shows as empty rather than with its raw
            // tag.
            extracted = "";
            if (matcher.find()) {
                extracted = matcher.group(1);
            }
        } catch (Exception e) {

        }

        // Only UNKNOWN lines show the whole text; every other role shows group 1 of its content
        // pattern.
        String putText =
                (type == TextRole.UNKNOWN) ? text : extracted;

        setText(putText);
        if (type == TextRole.QUESTION) {
            setGravity(Gravity.LEFT);
        } else if (type == TextRole.UNKNOWN) {
            setGravity(Gravity.LEFT);
        } else if (type == TextRole.MORE_DESCRIPTION) {
            setGravity(Gravity.LEFT);
            setTextSize(12F);
        } else {
            // Answer lines are shifted 12 dp to the right by translation, which moves the whole
            // drawn view.
            int paddingStart = DimenUtils.dpToPx(12);
            setTranslationX(paddingStart);
            setGravity(Gravity.LEFT);
        }
    }

    public void setmType(TextRole type) {
        this.type = type;
    }


    public enum TextRole {
        QUESTION, ANSWER, CORECT_ANSWER, MORE_DESCRIPTION, UNKNOWN;
    }

}
