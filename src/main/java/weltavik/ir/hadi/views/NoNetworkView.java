/*
 * Vertical LinearLayout built entirely in code. It holds a bordered background, an image for the
 * missing network and a CustomTypeFaceTextView showing the retry string. It spans the parent's
 * width and sets a weight sum of 10, and the image takes weight 2 of that sum.
 */
package weltavik.ir.hadi.views;

import weltavik.ir.hadi.R;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class NoNetworkView extends LinearLayout {

    public NoNetworkView(Context context) {
        super(context);
        // On API 20 and below, vector drawables from resources are enabled before the layout is built.
        boolean aboveKitKatWatch = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
        if (!aboveKitKatWatch) {
            // This AppCompat setting is static and process-wide, so once any instance is built on
            // an old device it stays on for all later inflation and drawable loading.
            android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setWeightSum(10);
        setLayoutParams(params);
        setBackground(context.getResources().getDrawable(R.drawable.border_custom));

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_network_available));
        LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;
        childParams.weight = 2;
        imageView.setLayoutParams(childParams);
        addView(imageView);

        CustomTypeFaceTextView textView = new CustomTypeFaceTextView(context);
        textView.setText(context.getString(R.string.retry));
        LayoutParams textParams = new LayoutParams(0, 0);
        textParams.gravity = Gravity.CENTER;
        textParams.weight = 8;
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }
}
