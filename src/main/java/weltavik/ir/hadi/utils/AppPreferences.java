/*
 * Static helpers that read and write single values in the app's default SharedPreferences, each
 * under a fixed key with a fixed default. A getter returns what its matching save method last
 * wrote, so the key strings in each pair must match character for character. The two first-time
 * flags are only read here and stay true until other code writes false under the same keys.
 */
package weltavik.ir.hadi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

public final class AppPreferences {

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a
     * following getLastProductListPosition already sees the new position.
     */
    public static void saveLastProductListPosition(Context context, int pos) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("PREFS_LAST_RPODUCT_LIST_POSITION", pos)
                .apply();
    }

    /**
     * Returns 0 when no position has been saved.
     */
    public static int getLastProductListPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREFS_LAST_RPODUCT_LIST_POSITION", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void savePlayerSeekPosition(Context context, long seekPos) {
        // commit() writes to disk synchronously and blocks the calling thread until it finishes;
        // the lint suppression silences the warning about using it instead of apply().
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("PREFS_PLAYER_SEEK_POSITION", seekPos)
                .commit();
    }

    public static long getPlayerSeekPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("PREFS_PLAYER_SEEK_POSITION", 0);
    }

    public static boolean isFirstTimeDownloadMessageService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE_SERVICE", true);
    }

    public static boolean isFirstTimeDownloadMessageInbox(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE__INBOX", true);
    }
}
