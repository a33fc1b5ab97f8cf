package weltavik.ir.hadi.productShow;

import android.view.View;

/**
 * Sets the held view to GONE when run. It can be posted to a Handler to hide the view later.
 */
public final class ViewHider implements Runnable {

    /**
     * the main View
     */
    final View view;

    public ViewHider(View v) {
        view = v;
    }

    /**
     * set visible state to GONE to hide main View
     */
    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
