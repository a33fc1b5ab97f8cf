/*
 * Static helpers that build and show the app's dialogs: a birthday greeting, confirm and update
 * prompts, AlertDialog choices and messages, and plain description popups. Most of them inflate a
 * layout, fill its text views and show it in a TimedDialog, and some dismiss it later through a
 * Handler post. Helpers that cast the context to AppCompatActivity need an activity context. The
 * four description helpers return at once on a null context and swallow any Exception, so a
 * failure simply shows nothing.
 */
package weltavik.ir.hadi.views;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.profile.BirthDatePrefs;
import weltavik.ir.hadi.utils.SoundPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public final class DialogHelper {

    public static void showBirthdayDialog(final Context context) {
        SoundPlayer soundPlayer = new SoundPlayer(context);
        soundPlayer.playSound();

        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(R.layout.birth_date_dialog, null, false);

        final TimedDialog dialog = new TimedDialog(context, (byte) 0);
        parent.findViewById(R.id.birth_date_img);
        TextView messageTv = (TextView) parent.findViewById(R.id.birth_date_text);

        String name = BirthDatePrefs.getBirthName(context);
        // Without a stored name the layout's own text stays. Otherwise the message becomes the
        // name followed by the localized greeting strings.
        if (name.length() > 0) {
            messageTv.setText(name + " " + context.getString(R.string.dear) + " " + context.getString(R.string.happy_birth_day));
        }
        WebView webView = (WebView) parent.findViewById(R.id.birth_date_webview);

        dialog.setContentView(parent);
        dialog.show();

        // The bundled page is loaded after the dialog is shown. Overview mode together with a wide
        // viewport lets the page scale down to fit the web view.
        webView.loadUrl("file:///android_asset/birthday.html");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, normally the UI thread. If dismissing throws, for example because the window is
        // already gone, the exception is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 25000);
    }

    /**
     * The caller supplies the TimedDialog, so its theme and any dismiss listener are chosen
     * outside. The click listeners go on the yes and no text views, and the dialog stays open
     * after a click unless a listener dismisses it.
     */
    public static void showConfirmDialog(Context context, TimedDialog dialog,
                                         View.OnClickListener onCancelListener, View.OnClickListener onYesListener, String title, String description, String cancel, String yes) {

        AppCompatActivity act = (AppCompatActivity) context;
        LayoutInflater inflater = act.getLayoutInflater();
        View parent = inflater.inflate(R.layout.confirm_dialog_view, null, false);
        TextView titleTv = (TextView) parent.findViewById(R.id.dialog_confirm_title);
        TextView descTv = (TextView) parent.findViewById(R.id.dialog_confirm_description);
        TextView yesTv = (TextView) parent.findViewById(R.id.dialog_confirm_yes);
        TextView noTv = (TextView) parent.findViewById(R.id.dialog_confirm_no);
        titleTv.setText(title);
        descTv.setText(description);
        yesTv.setText(yes);
        noTv.setText(cancel);
        yesTv.setOnClickListener(onYesListener);
        noTv.setOnClickListener(onCancelListener);
        dialog.setContentView(parent);
        dialog.show();
    }

    /**
     * Works like showConfirmDialog but has a single button and calls setCancelable(false). Back
     * press cannot close it, so leaving it depends on what the yes listener does.
     */
    public static void showConfirmUpdateDialog(Context context, TimedDialog dialog,
                                               View.OnClickListener onYesListener, String title, String description, String yes) {

        AppCompatActivity act = (AppCompatActivity) context;
        LayoutInflater inflater = act.getLayoutInflater();
        View parent = inflater.inflate(R.layout.confirm_update_view, null, false);
        TextView titleTv = (TextView) parent.findViewById(R.id.dialog_confirm_title);
        TextView descTv = (TextView) parent.findViewById(R.id.dialog_confirm_description);
        TextView yesTv = (TextView) parent.findViewById(R.id.dialog_confirm_yes);
        titleTv.setText(title);
        descTv.setText(description);
        yesTv.setText(yes);
        yesTv.setOnClickListener(onYesListener);
        dialog.setCancelable(false);
        dialog.setContentView(parent);
        dialog.show();
    }

    /**
     * Builds a standard AlertDialog rather than using the inflated layout. The title argument
     * labels the positive button, while the dialog's title comes from the no_money_is_avail
     * string.
     */
    public static void showNoMoneyDialog(Context context, DialogInterface.OnClickListener onCancelListener, DialogInterface.OnClickListener onClickListener, String title, String description) {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.confirm_dialog_view, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setNegativeButton(context.getString(R.string.cancel), onCancelListener)
                .setPositiveButton(title, onClickListener)
                .setTitle(R.string.no_money_is_avail)
                .setMessage(description);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Works like showNoMoneyDialog, but the caller supplies the title and the positive button
     * label. The negative button always uses the cancel string.
     */
    public static void showOkCancelDialog(Context context, DialogInterface.OnClickListener onCancelListener, DialogInterface.OnClickListener onClickListener, String title, String description, String onOkLabel) {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.confirm_dialog_view, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setNegativeButton(context.getString(R.string.cancel), onCancelListener)
                .setPositiveButton(onOkLabel, onClickListener)
                .setTitle(title)
                .setMessage(description);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows an AlertDialog with an empty title and the given message. It has no buttons, so the
     * user can only cancel it, and the cancel listener does nothing.
     */
    public static void showMessageDialog(Context context, String message) {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.confirm_dialog_view, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle("")
                .setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Shows the text in the description layout, dims the background to 0.6 and dismisses the
     * dialog after timeout milliseconds. A failure while setting the dim, such as a null window,
     * is ignored so the dialog still shows.
     */
    public static void showTimedDescriptionDialog(Context context, String text, int timeout) {
        if (context == null) {
            return;
        }
        try {
            final TimedDialog dialog = new TimedDialog(context, (byte) 0);
            AppCompatActivity act = (AppCompatActivity) context;
            LayoutInflater inflater = act.getLayoutInflater();
            View parent = inflater.inflate(R.layout.description_dialog, null, false);
            dialog.setContentView(parent);
            try {
                dialog.getWindow().setDimAmount(0.6f);
            } catch (Exception ignored) {

            }
            TextView descTv = (TextView) parent.findViewById(R.id.description_dialog_text);
            descTv.setText(text);
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, timeout);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the description layout in a TimedDialog that has no timeout, so it stays open until
     * the user or other code closes it.
     */
    public static void showDescriptionWithBuilder(String text, Context context) {
        if (context == null) {
            return;
        }
        try {
            final TimedDialog dialog = new TimedDialog(context, (byte) 0);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            AppCompatActivity act = (AppCompatActivity) context;
            LayoutInflater inflater = act.getLayoutInflater();
            View parent = inflater.inflate(R.layout.description_dialog, null, false);
            dialog.setContentView(parent);
            TextView descTv = (TextView) parent.findViewById(R.id.description_dialog_text);
            descTv.setText(text);
            dialogBuilder.setView(parent);
            dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Same content as showTimedDescriptionDialog, but with the theme's default dim and a fixed
     * display of 2.5 seconds before dismissal.
     */
    public static void showDescriptionDialog(Context context, String text) {
        if (context == null) {
            return;
        }

        try {
            final TimedDialog dialog = new TimedDialog(context, (byte) 0);

            AppCompatActivity act = (AppCompatActivity) context;
            LayoutInflater inflater = act.getLayoutInflater();

            View parent = inflater.inflate(R.layout.description_dialog, null, false);
            dialog.setContentView(parent);
            TextView descTv = (TextView) parent.findViewById(R.id.description_dialog_text);
            descTv.setText(text);
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2500L);
        } catch (Exception e) {

        }
    }

    /**
     * Works like showDescriptionWithBuilder but uses the product description layout; the dialog
     * stays open until it is dismissed.
     */
    public static void showProductDescriptionDialog(String text, Context context) {
        if (context == null) {
            return;
        }
        try {
            final TimedDialog dialog = new TimedDialog(context, (byte) 0);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            AppCompatActivity act = (AppCompatActivity) context;
            LayoutInflater inflater = act.getLayoutInflater();
            View parent = inflater.inflate(R.layout.description_product_dialog, null, false);
            dialog.setContentView(parent);
            TextView descTv = (TextView) parent.findViewById(R.id.description_dialog_text);
            descTv.setText(text);
            dialogBuilder.setView(parent);
            dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }
}
