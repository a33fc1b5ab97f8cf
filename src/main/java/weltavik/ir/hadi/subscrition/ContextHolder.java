/*
 * Wraps an Android Context in a package-visible field so injectors can read it.
 */
package weltavik.ir.hadi.subscrition;

import android.content.Context;

public class ContextHolder {
    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
