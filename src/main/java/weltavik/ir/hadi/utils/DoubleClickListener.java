/*
 * Click listener that calls onDoubleClick when two clicks arrive less than 380 ms apart, measured
 * by System.currentTimeMillis.
 */
package weltavik.ir.hadi.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private long clickTime;

    @Override
    public void onClick(View v) {
        clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 380) {
            onDoubleClick();
            lastClickTime = 1;
        }
        lastClickTime = clickTime;
    }

    protected abstract void onDoubleClick();
}
