/*
 * Reads the saved product file size from the default shared preferences, where it is kept as a
 * string, and returns it as an int.
 */
package weltavik.ir.hadi.productShow;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class FileSizePrefs {
    public static int getSavedFileSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String savedSize = prefs.getString("CURRENT_PRODUCT_FILE_SIZE", "0");
        int size = 0;
        try {
            // A missing key parses the default "0", and a non-numeric value is swallowed, so both
            // cases return 0.
            size = Integer.parseInt(savedSize);
        } catch (NumberFormatException ignored) {

        }
        return size;
    }
}
