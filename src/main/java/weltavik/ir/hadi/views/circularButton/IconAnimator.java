/*
 * Fades an icon in over 250 ms by animating an int from 0 to 255 into alpha and invalidating the
 * target on each frame. The animator is built here but not started; whoever creates this object
 * starts it.
 */
package weltavik.ir.hadi.views.circularButton;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the done icon of a CircularProgressButton in. The button reads alpha when it draws.
 */
public final class IconAnimator {
    public ValueAnimator animator;
    /**
     * Package-private and 0 until the animator runs, so the icon stays invisible until the fade
     * starts.
     */
    int alpha;

    IconAnimator(final View target) {
        animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
                target.invalidate();
            }
        });
    }
}
