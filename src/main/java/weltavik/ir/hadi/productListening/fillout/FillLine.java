/*
 * A horizontal row for one question line that carries a type. Type 2 rows hide themselves as soon
 * as the type is set and stay hidden until show is called.
 */
package weltavik.ir.hadi.productListening.fillout;

import android.content.Context;
import android.widget.LinearLayout;

public final class FillLine extends LinearLayout {

    private int lineType;

    public FillLine(Context context) {
        super(context);
    }

    public final void show() {
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    public final int getmLineType() {
        return lineType;
    }

    /**
     * Types other than 2 leave the visibility as it was.
     */
    public final void setType(int n) {
        this.lineType = n;
        if (this.lineType == 2) {
            setVisibility(GONE);
        }
    }
}
