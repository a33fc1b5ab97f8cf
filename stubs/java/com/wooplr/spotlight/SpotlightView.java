/*
 * Stands in for the Spotlight coach-mark library (com.github.wooplr:Spotlight), which is not served
 * by the package registries. Only the members the app calls are here.
 */
package com.wooplr.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

/**
 * A full-screen overlay laid over the activity: a translucent mask with a round hole over the
 * target view, a ring around the hole, and a heading and sub-heading joined to the ring by a line.
 * Each usage id is shown once; the ids already shown are kept in SharedPreferences.
 */
public class SpotlightView extends FrameLayout {

    private static final String PREFERENCES_NAME = "spotlight_view_preferences";

    private View target;
    private String usageId;
    private SpotlightListener listener;
    private int maskColor = 0x70000000;
    private int lineAndArcColor = Color.WHITE;
    private boolean performClick;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private boolean enableDismissAfterShown;
    private boolean enableRevealAnimation;
    private long introAnimationDuration = 400;
    private long fadeinTextDuration = 400;
    private long lineAnimDuration = 300;

    private final LinearLayout textContainer;
    private final TextView headingTv;
    private final TextView subHeadingTv;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF ringBounds = new RectF();
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];

    private float centerX;
    private float centerY;
    private float radius;
    /** Share of the ring and line drawn so far, from 0 to 1. */
    private float lineProgress;
    /** True once the intro animation has ended. */
    private boolean ready;
    private boolean dismissed;

    public SpotlightView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(24);
        textContainer.setPadding(padding, 0, padding, 0);
        headingTv = new TextView(context);
        headingTv.setGravity(Gravity.CENTER);
        headingTv.setTextColor(Color.WHITE);
        headingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        subHeadingTv = new TextView(context);
        subHeadingTv.setGravity(Gravity.CENTER);
        subHeadingTv.setTextColor(Color.WHITE);
        subHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textContainer.addView(headingTv, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textContainer.addView(subHeadingTv, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textContainer.setAlpha(0f);
        addView(textContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        maskPath.setFillType(Path.FillType.EVEN_ODD);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Finds the centre and radius of the hole from where the target sits in the window.
     */
    private void locateTarget() {
        if (target == null) {
            return;
        }
        target.getLocationInWindow(location);
        getLocationInWindow(ownLocation);
        centerX = location[0] - ownLocation[0] + target.getWidth() / 2f;
        centerY = location[1] - ownLocation[1] + target.getHeight() / 2f;
        radius = Math.max(target.getWidth(), target.getHeight()) / 2f + dp(8);
    }

    /**
     * Puts the texts below the hole when the target is in the upper half, and above it otherwise.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        locateTarget();
        int height = textContainer.getMeasuredHeight();
        int gap = dp(48);
        int textTop;
        if (centerY < (bottom - top) / 2f) {
            textTop = (int) (centerY + radius + gap);
        } else {
            textTop = (int) (centerY - radius - gap) - height;
        }
        textContainer.layout(0, textTop, right - left, textTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        maskPaint.setColor(maskColor);
        canvas.drawPath(maskPath, maskPaint);

        if (lineProgress > 0f) {
            linePaint.setColor(lineAndArcColor);
            ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(ringBounds, -90f, 360f * lineProgress, false, linePaint);
            float lineStart;
            float lineEnd;
            if (textContainer.getTop() > centerY) {
                lineStart = centerY + radius;
                lineEnd = textContainer.getTop();
            } else {
                lineStart = centerY - radius;
                lineEnd = textContainer.getBottom();
            }
            canvas.drawLine(centerX, lineStart, centerX, lineStart + (lineEnd - lineStart) * lineProgress, linePaint);
        }
    }

    /**
     * A touch on the hole dismisses the spotlight (clicking the target when performClick is set).
     * A touch elsewhere dismisses it when dismissOnTouch is set, or when enableDismissAfterShown is
     * set and the intro has ended. Every touch is consumed, so nothing under the mask is reached.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;
            boolean onTarget = dx * dx + dy * dy <= radius * radius;
            if (onTarget) {
                if (performClick && target != null) {
                    target.performClick();
                }
                dismiss();
            } else if (dismissOnTouch || (enableDismissAfterShown && ready)) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds the overlay to the activity's window unless its usage id was shown before.
     */
    private void show(Activity activity) {
        if (usageId != null) {
            SharedPreferences prefs = preferences(activity);
            if (prefs.getBoolean(usageId, false)) {
                return;
            }
            prefs.edit().putBoolean(usageId, true).apply();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        if (enableRevealAnimation && Build.VERSION.SDK_INT >= 21) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    locateTarget();
                    android.animation.Animator reveal = ViewAnimationUtils.createCircularReveal(
                            SpotlightView.this, (int) centerX, (int) centerY, radius,
                            (float) Math.hypot(getWidth(), getHeight()));
                    reveal.setDuration(introAnimationDuration);
                    reveal.start();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onIntroEnded();
                        }
                    }, introAnimationDuration);
                }
            });
        } else {
            setAlpha(0f);
            animate().alpha(1f).setDuration(introAnimationDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    onIntroEnded();
                }
            });
        }
    }

    /**
     * Fades the texts in and draws the ring and line.
     */
    private void onIntroEnded() {
        ready = true;
        textContainer.animate().alpha(1f).setDuration(fadeinTextDuration);
        ValueAnimator lineAnimator = ValueAnimator.ofFloat(0f, 1f);
        lineAnimator.setDuration(lineAnimDuration);
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        lineAnimator.start();
    }

    /**
     * Fades the overlay out, removes it, then tells the listener.
     */
    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        animate().cancel();
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(SpotlightView.this);
                }
                if (listener != null) {
                    listener.onUserClicked(usageId);
                }
            }
        });
    }

    /**
     * Collects the settings of one spotlight; show() lays it over the activity.
     */
    public static class Builder {

        private final Activity activity;
        private final SpotlightView spotlightView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.spotlightView = new SpotlightView(activity);
        }

        /**
         * Takes over every setting of the given config.
         */
        public Builder setConfiguration(SpotlightConfig config) {
            performClick(config.performClick);
            headingTvColor(config.headingTvColor);
            headingTvSize(config.headingTvSize);
            subHeadingTvColor(config.subHeadingTvColor);
            subHeadingTvSize(config.subHeadingTvSize);
            maskColor(config.maskColor);
            lineAndArcColor(config.lineAndArcColor);
            dismissOnTouch(config.dismissOnTouch);
            dismissOnBackPress(config.dismissOnBackpress);
            return this;
        }

        public Builder introAnimationDuration(int duration) {
            spotlightView.introAnimationDuration = duration;
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            spotlightView.enableRevealAnimation = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            spotlightView.performClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(int duration) {
            spotlightView.fadeinTextDuration = duration;
            return this;
        }

        public Builder headingTvColor(int color) {
            spotlightView.headingTv.setTextColor(color);
            return this;
        }

        /**
         * Text size in sp.
         */
        public Builder headingTvSize(int size) {
            spotlightView.headingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder headingTvText(String text) {
            spotlightView.headingTv.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            spotlightView.subHeadingTv.setTextColor(color);
            return this;
        }

        /**
         * Text size in sp.
         */
        public Builder subHeadingTvSize(int size) {
            spotlightView.subHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            spotlightView.subHeadingTv.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            spotlightView.maskColor = color;
            return this;
        }

        public Builder target(View target) {
            spotlightView.target = target;
            return this;
        }

        public Builder lineAnimDuration(int duration) {
            spotlightView.lineAnimDuration = duration;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            spotlightView.lineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            spotlightView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            spotlightView.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        /**
         * When true, a touch anywhere dismisses the spotlight once its intro has ended.
         */
        public Builder enableDismissAfterShown(boolean enable) {
            spotlightView.enableDismissAfterShown = enable;
            return this;
        }

        /**
         * The id under which the spotlight is remembered as shown.
         */
        public Builder usageId(String usageId) {
            spotlightView.usageId = usageId;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            spotlightView.listener = listener;
            return this;
        }

        /**
         * Lays the spotlight over the activity, unless its usage id was shown before; in that case
         * the returned view has no parent.
         */
        public SpotlightView show() {
            spotlightView.show(activity);
            return spotlightView;
        }
    }
}
