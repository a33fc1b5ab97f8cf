/*
 * Recognizes a single upward swipe on a view and hands it to onSwipeUp, which subclasses override.
 * The down position is kept between the events of one touch, and only the up event decides. The
 * view's screen density turns the dp threshold into pixels.
 */
package weltavik.ir.hadi.mainCategoryShow.messages;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports an upward swipe. A touch counts as a swipe up when it ends at least
 * 50dp above where it started and moved more vertically than horizontally.
 */
public abstract class SwipeListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_DP = 50;

    private float downX;
    private float downY;

    /**
     * The down event is consumed so that the rest of the touch reaches this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // Screen y grows downward, so a finger moving up gives a positive dy.
                float dy = downY - event.getY();
                // On a screen with density 2.0 the threshold is 100 px. A finger that ends 120 px
                // higher and 40 px to the side counts as a swipe up.
                float minDistance = SWIPE_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                if (dy >= minDistance && dy > Math.abs(dx)) {
                    onSwipeUp();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Called once for each upward swipe. Does nothing here.
     */
    public void onSwipeUp() {
    }
}
