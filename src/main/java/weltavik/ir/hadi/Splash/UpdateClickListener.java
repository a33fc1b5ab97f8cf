/*
 * Click handler for the forced-update dialog: opens the Android app URL from the server settings
 * with an ACTION_VIEW intent.
 */
package weltavik.ir.hadi.Splash;

import weltavik.ir.hadi.data.signInOrUp.model.ApiSettings;
import weltavik.ir.hadi.views.TimedDialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UpdateClickListener implements android.view.View.OnClickListener {
    final SplashActivity activity;
    final TimedDialog dialog;
    final ApiSettings settings;

    UpdateClickListener(final SplashActivity activity, ApiSettings settings, TimedDialog dialog) {
        this.activity = activity;
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If the URL cannot be opened, the exception is swallowed and the dialog stays open,
            // since dismiss only runs after startActivity returns.
            intent.setData(Uri.parse(settings.appUrlAndroid));
            activity.startActivity(intent);
            dialog.dismiss();
        } catch (Exception ignored) {

        }
    }
}
