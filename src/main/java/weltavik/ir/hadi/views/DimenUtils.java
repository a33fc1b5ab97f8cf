/*
 * Converts dp to pixels with the system's display metrics, so no Context is needed.
 */
package weltavik.ir.hadi.views;

import android.content.res.Resources;

public final class DimenUtils {

    /**
     * Converts density-independent pixels to pixels with the display density of the system
     * resources, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        // At density 1.5, 15 dp is 22.5 and rounds to 23 px; at density 2.0, 16 dp is 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
