/*
 * Text view that sets the font FontUtils.loadFont returns for "IRAN Sans", in bold style, from
 * each of its three constructors. The font is therefore applied whether the view is created in
 * code or inflated from layout XML, with or without a default style attribute.
 */
package weltavik.ir.hadi.views;

import weltavik.ir.hadi.utils.FontUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTypeFaceTextBold extends AppCompatTextView {
    public CustomTypeFaceTextBold(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomTypeFaceTextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomTypeFaceTextBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        setTypeface(FontUtils.loadFont(context, "IRAN Sans"), Typeface.BOLD);
    }
}
