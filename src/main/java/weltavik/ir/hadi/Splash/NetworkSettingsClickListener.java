/*
 * Positive button of the no-network dialog: tries to open the phone app's network settings screen
 * and then dismisses the dialog, leaving the splash activity open.
 */
package weltavik.ir.hadi.Splash;

import android.content.DialogInterface;
import android.content.Intent;

final class NetworkSettingsClickListener implements android.content.DialogInterface.OnClickListener {

    final SplashActivity activity;

    NetworkSettingsClickListener(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        try {
            // The component is named by explicit package and class. If a device lacks it,
            // startActivity throws, the error is only logged, and the dialog is still dismissed.
            intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
    }
}
