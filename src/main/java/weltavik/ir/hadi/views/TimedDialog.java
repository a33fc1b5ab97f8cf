/*
 * Dialog with no title bar, a transparent background, half dim and centred gravity, whose content
 * is stretched to the full window width. It can dismiss itself after timeoutMillis: show posts a
 * dismiss runnable when the timeout is zero or more. A listener set through setOnDismissListener
 * also removes that pending post when the dialog closes.
 */
package weltavik.ir.hadi.views;

import weltavik.ir.hadi.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class TimedDialog extends Dialog {
    private Handler handler;

    /**
     * Delay in milliseconds before automatic dismissal; -1, set in init, means no automatic
     * dismissal.
     */
    private long timeoutMillis;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TimedDialog(Context context) {
        super(context);
        init();
    }

    /**
     * The byte argument only selects this constructor, which applies the CustomDialogtheme style.
     */
    public TimedDialog(Context context, byte b) {
        super(context, R.style.CustomDialogtheme);
        init();
    }

    private void init() {
        timeoutMillis = -1L;
        // FEATURE_NO_TITLE has to be requested before content is set, which is why
        // it runs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(drawable);
            window.setDimAmount(0.5f);
            window.getAttributes().gravity = Gravity.CENTER;
        }
    }

    private void fitWindowWidth() {
        Window window = getWindow();
        if (window != null) {
            // This is reapplied after every content
            // change, so the window stays full width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.addContentView(view, layoutParams);
        fitWindowWidth();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fitWindowWidth();
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        fitWindowWidth();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        fitWindowWidth();
    }

    @Override
    public final void setOnDismissListener(final OnDismissListener listener) {
        // The caller's listener is wrapped so that closing the dialog also cancels the pending
        // auto-dismiss. That cancellation happens only through this wrapper, so
        // setOnDismissListener must have been called, even with null, for it to take effect.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                if (handler != null) {
                    handler.removeCallbacks(dismissRunnable);
                }
            }
        });
    }

    @Override
    public final void show() {
        super.show();
        // Each show creates a new Handler on the calling thread's looper and replaces the previous
        // one. With a timeout of 3000 the dialog closes about three seconds after it is shown.
        if (timeoutMillis > -1L) {
            handler = new Handler();
            handler.postDelayed(dismissRunnable, timeoutMillis);
        }
    }
}
