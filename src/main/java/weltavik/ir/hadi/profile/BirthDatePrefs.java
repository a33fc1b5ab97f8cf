/*
 * Keeps the user's profile fields and birth date as strings in the app's default shared
 * preferences, and decides whether to show a birthday dialog. showBirthDialogIfNeeded chains the
 * checks: the saved birth date must fall today according to DateUtils, and the year from
 * PersianDate must differ from the year stored the last time the dialog appeared. Every write goes
 * through apply(), so the call returns before the value reaches disk.
 */
package weltavik.ir.hadi.profile;

import weltavik.ir.hadi.utils.DateUtils;
import weltavik.ir.hadi.utils.persian.PersianDate;
import weltavik.ir.hadi.views.DialogHelper;

import android.content.Context;
import android.preference.PreferenceManager;

public final class BirthDatePrefs {
    /**
     * Stores the string unchanged. hasBirthDate later hands it to DateUtils.isBirthdayToday, so it
     * must be in a form that method parses; ProfileActivity writes the output of
     * DateUtils.toGregorianDateString.
     */
    public static void saveBirthDate(Context context, String birthdayInGregorianFormat) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_BIRTH_DATE", birthdayInGregorianFormat)
                .apply();
    }
    private static boolean isBirthDialogShown(Context context , int year){
        // The stored value is the Jalali year the dialog last appeared, default 0. The result is
        // true only when it equals year.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFS_HAS_BIRTH_dATE_DIALOG_SHOWN_1", 0) == year;
    }
    /**
     * Returns an empty string when no name has been saved yet.
     */
    public static String getBirthName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_PROFILE_BIRTH_NAME", "");
    }
    public static void showBirthDialogIfNeeded(Context context) {
        if (hasBirthDate(context)) {
            // This is the same year value that markBirthDialogShown stores and isBirthDialogShown
            // compares against.
            int yearInON = new PersianDate().year ;
            if (!isBirthDialogShown(context , yearInON)) {
                // The year is recorded before the dialog opens, so a dialog that throws still
                // counts for this year and is not retried until the year value changes.
                markBirthDialogShown(context , yearInON);

                try {
                    DialogHelper.showBirthdayDialog(context);
                } catch (Exception e) {
                    // the dialog is optional, failures are ignored
                }
            }
        }
    }
    /**
     * The key must match the one read in isBirthDialogShown character for character, including its
     * mixed case, or the check never sees the stored year.
     */
    private static void markBirthDialogShown(Context context, int currentYear) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("PREFS_HAS_BIRTH_dATE_DIALOG_SHOWN_1", currentYear)
                .apply();
    }
    /**
     * Each saveBirth* setter writes one string under its own key. As SharedPreferences.Editor
     * defines it, a null value removes that key instead of storing it.
     */
    public static void saveBirthName(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_NAME", name)
                .apply();
    }
    public static void saveBirthLastName(Context context, String lastName) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_LAST_NAME", lastName)
                .apply();
    }
    /**
     * Returns true only when DateUtils reports the stored date as today's birthday. When nothing
     * is stored, the default "" is passed in, and any exception raised while parsing the value
     * yields false.
     */
    private static boolean hasBirthDate(Context context) {
        try {
            return DateUtils.isBirthdayToday(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("PREFS_BIRTH_DATE", ""));
        } catch (Exception e) {
            return false;
        }
    }
    public static void saveBirthGender(Context context, String gender) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_GENDER", gender)
                .apply();
    }

    public static void saveBirthCity(Context context, String city) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_CITY", city)
                .apply();
    }

    public static void saveBirthState(Context context, String state) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_STATE", state)
                .apply();
    }

    public static void saveBirthCountry(Context context, String country) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("PREFS_PROFILE_BIRTH_COUNTRY", country)
                .apply();
    }
}
