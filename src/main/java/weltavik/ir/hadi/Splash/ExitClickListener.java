/*
 * Dialog button handler that closes the dialog and then finishes the splash activity, which ends
 * the launch flow.
 */
package weltavik.ir.hadi.Splash;

import android.content.DialogInterface;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {

    final SplashActivity activity;

    ExitClickListener(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
