/*
 * Shows short messages to the user. Above KitKat it uses a Snackbar anchored to the given view,
 * and otherwise a custom toast inflated from a layout resource. Exceptions while showing are
 * swallowed, so a message can be dropped without any notice.
 */
package weltavik.ir.hadi.utils;

import weltavik.ir.hadi.R;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class MessageUtils {

    public static void showMessage(Context context, View view, String message) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // Snackbar.make needs the view to sit in a hierarchy with a suitable parent; if it
                // throws, the message is dropped and no toast is shown instead.
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                return;
            }
        } else {
            showToast(context, message);
        }
    }

    public static void showToast(Context context, String message) {
        // Inflate View
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom_view2, null, false);

        // Setup Text
        ((TextView) layout.findViewById(R.id.toasy_custom_view_text)).setText(message);

        // Construct Toast
        Toast customToast = new Toast(context);
        customToast.setView(layout);
        customToast.setDuration(Toast.LENGTH_SHORT);

        // The toast is placed at the bottom centre, shifted 10 px on x and 20 px on y.
        customToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 20);

        try{
            customToast.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
