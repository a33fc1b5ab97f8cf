/*
 * Seek bar laid out and drawn vertically: width and height are swapped when measuring and sizing,
 * and the canvas is turned a quarter turn before normal drawing. A touch maps the finger's height
 * to progress, with the top giving the maximum.
 */
package weltavik.ir.hadi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
        this.setMinimumWidth(12);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.setMinimumWidth(12);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMinimumWidth(12);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height maps the horizontal track onto
        // the view, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:

            case MotionEvent.ACTION_UP:
                // ACTION_DOWN and ACTION_MOVE fall through to this case. Example: with max 100 and
                // height 400, y=100 gives 100-25 = 75, y=0 gives 100 and y=400 gives 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                new StringBuilder().append(getProgress());
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }
}
