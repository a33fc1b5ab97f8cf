/*
 * Drives a button through idle, progress and done states by animating its layout width and drawing
 * over its normal content. startAnimation saves the idle text and width, then plays a set that
 * first shrinks the width and then loops an arc rotation. showDone cancels that set and grows a
 * fill, after which an IconAnimator fades the icon in. reset cancels all of them and restores what
 * startAnimation saved. The animators only write fields such as arcStart, fillFraction and the
 * icon alpha and call invalidate; onDraw picks what to draw from the state field.
 */
package weltavik.ir.hadi.views.circularButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * A button that shrinks into a circle with a spinning arc while work runs, and can then show a
 * done state: a filled circle with an icon. reset() brings back the text and width it had.
 */
public class CircularProgressButton extends AppCompatButton {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_DONE = 2;

    /**
     * One of the STATE_ values. Callers may set it to -1 before reset().
     */
    public int state = STATE_IDLE;
    /**
     * Public so callers can reach the current run's animators; each startAnimation replaces the
     * whole holder.
     */
    public ButtonAnimators buttonAnimators;
    public IconAnimator iconAnimator;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw for both the arc box and the icon box, so drawing allocates nothing.
     */
    private final RectF bounds = new RectF();
    /**
     * Captured by the first startAnimation only and kept through reset, so every reset restores
     * these first values.
     */
    private CharSequence idleText;
    /**
     * Null until captured. It holds the raw layout width, which may be MATCH_PARENT or
     * WRAP_CONTENT and is restored as such.
     */
    private Integer idleLayoutWidth;
    private float arcStart;
    private float fillFraction;
    private Bitmap doneIcon;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Three dp in pixels, so at density 2 the stroke is 6 px wide.
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Keeps the text and layout width, clears the text, shrinks the width to the height over
     * 300 ms, and then spins the arc until showDone or reset. Does nothing while already spinning.
     */
    public void startAnimation() {
        // Without this guard, a second call while spinning would rebuild the animators and restart
        // the shrink from the current width.
        if (state == STATE_PROGRESS)
            return;
        state = STATE_PROGRESS;
        if (idleText == null)
            idleText = getText();
        if (idleLayoutWidth == null && getLayoutParams() != null)
            idleLayoutWidth = getLayoutParams().width;
        // Empty text keeps the label from drawing inside the shrinking circle.
        setText("");
        arcPaint.setColor(getCurrentTextColor());

        buttonAnimators = new ButtonAnimators();
        // Animates from the current measured width to the height. A 600 by 120 px button ends 120
        // px wide, a square whose circle has radius 60; a button not yet laid out animates from 0
        // to 0.
        buttonAnimators.startAnimator = ValueAnimator.ofInt(getWidth(), getHeight());
        buttonAnimators.startAnimator.setDuration(300);
        buttonAnimators.startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLayoutWidth((int) animation.getAnimatedValue());
            }
        });
        // One full turn every 800 ms, repeated until cancelled. The linear interpolator keeps the
        // speed constant instead of easing at each turn.
        buttonAnimators.progressAnimator = ValueAnimator.ofFloat(0f, 360f);
        buttonAnimators.progressAnimator.setDuration(800);
        buttonAnimators.progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        buttonAnimators.progressAnimator.setInterpolator(new LinearInterpolator());
        buttonAnimators.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcStart = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        buttonAnimators.animatorSet = new AnimatorSet();
        // The spin starts only once the shrink ends. Because the spin repeats forever, the set
        // never ends by itself and must be cancelled by showDone or reset.
        buttonAnimators.animatorSet.playSequentially(buttonAnimators.startAnimator, buttonAnimators.progressAnimator);
        buttonAnimators.animatorSet.start();
    }

    /**
     * Stops the spin, grows a circle of fillColor over 300 ms and then fades icon in over it.
     */
    public void showDone(int fillColor, Bitmap icon) {
        if (buttonAnimators == null)
            buttonAnimators = new ButtonAnimators();
        state = STATE_DONE;
        // Cancelling the set also stops the repeating spin inside it.
        if (buttonAnimators.animatorSet != null)
            buttonAnimators.animatorSet.cancel();
        doneIcon = icon;
        fillPaint.setColor(fillColor);
        // A new IconAnimator starts with alpha 0, so the icon is drawn fully transparent while the
        // circle grows.
        iconAnimator = new IconAnimator(this);
        buttonAnimators.finishAnimator = ValueAnimator.ofFloat(0f, 1f);
        buttonAnimators.finishAnimator.setDuration(300);
        buttonAnimators.finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fillFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // onAnimationEnd also runs when the animator is cancelled, so the icon fade starts only if
        // the state is still done.
        buttonAnimators.finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A reset during the fill leaves the icon hidden.
                if (state == STATE_DONE && iconAnimator != null && iconAnimator.animator != null)
                    iconAnimator.animator.start();
            }
        });
        buttonAnimators.finishAnimator.start();
    }

    /**
     * Cancels every running animator and restores the idle text and width. The animator objects
     * are kept, so a caller can still release them.
     */
    public void reset() {
        // Set first, so the finish animator's end callback, fired by the cancel below, sees idle
        // and never starts the icon fade.
        state = STATE_IDLE;
        if (buttonAnimators != null) {
            // The finish animator is outside the set and is cancelled on its own; cancelling an
            // animator that is not running does nothing.
            if (buttonAnimators.animatorSet != null)
                buttonAnimators.animatorSet.cancel();
            if (buttonAnimators.startAnimator != null)
                buttonAnimators.startAnimator.cancel();
            if (buttonAnimators.progressAnimator != null)
                buttonAnimators.progressAnimator.cancel();
            if (buttonAnimators.finishAnimator != null)
                buttonAnimators.finishAnimator.cancel();
        }
        if (iconAnimator != null && iconAnimator.animator != null)
            iconAnimator.animator.cancel();
        // Both are null when startAnimation never ran, and then the text and width stay as they
        // are.
        if (idleText != null)
            setText(idleText);
        if (idleLayoutWidth != null)
            setLayoutWidth(idleLayoutWidth);
        // Clearing the icon stops it from being drawn, even though IconAnimator keeps its last
        // alpha.
        doneIcon = null;
        fillFraction = 0f;
        invalidate();
    }

    private void setLayoutWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
            return;
        params.width = width;
        // Assigning the params back, not just changing width, is what makes the view lay itself
        // out again.
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side, so a 120 by 120 px view gives 60.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (state == STATE_PROGRESS) {
            // Twice the stroke width on each side keeps the round-capped stroke inside the circle.
            // A 6 px stroke gives a 12 px inset, so a 120 px box shrinks to 96 px.
            float inset = arcPaint.getStrokeWidth() * 2;
            bounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
            // A 270 degree sweep leaves a quarter gap, which turns as arcStart rotates.
            canvas.drawArc(bounds, arcStart, 270f, false, arcPaint);
        } else if (state == STATE_DONE) {
            // Grows from the centre: at fraction 0.5 and radius 60 the circle has radius 30.
            canvas.drawCircle(cx, cy, radius * fillFraction, fillPaint);
            if (doneIcon != null && iconAnimator != null) {
                // The icon takes the middle half of the circle.
                iconPaint.setAlpha(iconAnimator.alpha);
                bounds.set(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2);
                canvas.drawBitmap(doneIcon, null, bounds, iconPaint);
            }
        }
    }
}
