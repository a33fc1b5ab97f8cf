/*
 * Wraps a Context so MainCategoryManager can hand it to the injector builder.
 */
package weltavik.ir.hadi.mainCategoryShow;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
