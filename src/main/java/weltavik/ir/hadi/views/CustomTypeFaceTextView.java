/*
 * Text view that sets the font FontUtils.loadFont returns for "IRAN Sans", in bold style, from
 * each of its three constructors. applyTypeface is public, so callers can reapply this font after
 * another typeface has been set.
 */
package weltavik.ir.hadi.views;

import weltavik.ir.hadi.utils.FontUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTypeFaceTextView extends AppCompatTextView {
    public CustomTypeFaceTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomTypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    public void applyTypeface(Context context) {
        setTypeface(FontUtils.loadFont(context, "IRAN Sans"), Typeface.BOLD);
    }
}
