/*
 * Loads a Typeface from the asset path fonts/<path>.ttf, so callers pass the bare font name
 * without folder or extension.
 */
package weltavik.ir.hadi.utils;

import android.content.Context;
import android.graphics.Typeface;

public final class FontUtils {
	
	public static Typeface loadFont(Context context, String path) {
		return Typeface.createFromAsset(
				context.getAssets(),
				"fonts/" + path + ".ttf"
				);
	}
}
