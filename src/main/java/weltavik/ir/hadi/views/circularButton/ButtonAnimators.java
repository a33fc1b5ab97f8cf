/*
 * A plain holder with no behaviour, whose fields start null. CircularProgressButton replaces it on
 * each startAnimation and creates one in showDone if none exists. reset cancels whichever fields
 * are set.
 */
package weltavik.ir.hadi.views.circularButton;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * The animators of one CircularProgressButton run. startAnimator shrinks the button into a circle,
 * progressAnimator spins the arc, and animatorSet plays the two in turn. finishAnimator grows the
 * done fill.
 */
public final class ButtonAnimators {
    public ValueAnimator startAnimator;
    public ValueAnimator finishAnimator;
    public ValueAnimator progressAnimator;
    public AnimatorSet animatorSet;
}
