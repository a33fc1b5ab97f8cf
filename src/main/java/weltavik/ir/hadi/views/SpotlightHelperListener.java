package weltavik.ir.hadi.views;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.wooplr.spotlight.utils.SpotlightListener;

/**
 * Spotlight listener that, on a user click, stores true under the usage id given at construction
 * in the default shared preferences. It ignores the id the library reports. apply updates memory
 * at once and writes to disk asynchronously.
 */
public final class SpotlightHelperListener implements SpotlightListener {
    final Activity activity;
    final String usageId;

    public SpotlightHelperListener(Activity activity, String usageId) {
        this.activity = activity;
        this.usageId = usageId;
    }

    @Override
    public final void onUserClicked(String clickedUsageId) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(usageId, true).apply();
    }
}
