/*
 * Stateless helpers for reading stored user values, rendering numbers in Persian digits and comma
 * groups, parsing numbers leniently and estimating free storage. The methods are independent
 * except toPersianNumber, which delegates to toPersianDigits. The token, phone number and device
 * id are read from the default SharedPreferences, and the token is decoded through StringCodec.
 */
package weltavik.ir.hadi.utils;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.StringCodec;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;

public final class AppUtils {

    /**
     * Any exception from reading or decoding is swallowed, and the empty string is returned in
     * that case.
     */
    public static String getSignInToken(Context context) {
        String token = "";
        try {
            token = StringCodec.decrypt( (PreferenceManager.getDefaultSharedPreferences(context)).getString("shared_prefrences_sign_in_token", ""));
        }catch (Exception ex) {
        }
        return token;
    }


    public static String toPersianDigits(Context context,String string) {
        String resultString = "";
        int num = 0;
        // Each digit is replaced by the entry of R.array.persian_numbers at its numeric value, and
        // every other character is copied. For example, "a12" becomes "a" + entry 1 + entry 2, so
        // the array needs ten entries indexed 0 to 9.
        for (int j = 0; j < string.length(); j++) {
            if ( Character.isDigit(string.charAt(j))) {
                try {
                    num = Integer.parseInt(""+string.charAt(j));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The string array is fetched from resources again for every digit.
                resultString = resultString + context.getResources().getStringArray(R.array.persian_numbers)[num];
            } else {
                resultString = resultString + string.charAt(j);
            }
        }

        return resultString;
    }

    public static String toPersianNumber(Context context, int number) {
        String result;
        try {
            // Any failure, such as a missing resource, falls back to the plain ASCII number
            // followed by a space, so 42 yields "42 ".
            result = toPersianDigits(context,String.valueOf(number));
        }catch (Exception e){
            return number+" ";
        }
        return result;
    }

    public static String sanitizeText(String text){
        // Every occurrence of MediaConstants.extension is replaced; when there is no match, the
        // contains check returns the same instance unchanged.
        if (text.contains(MediaConstants.extension)){
            return text.replace(MediaConstants.extension, "rpsm");
        }else {
            return text;
        }
    }

    public static String getDataDirectory(Context context) {
        // API 18 and later reads ApplicationInfo.dataDir, while older versions build the path from
        // the package name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getApplicationInfo().dataDir;
        }
        return "/data/data/" + context.getPackageName();
    }

    /**
     * Only a String can count as empty; any other non-null object returns false.
     */
    public static boolean isNullOrEmpty(Object value){
        return value == null || (value instanceof String && ((String) value).length() == 0);
    }

    public static String getUserPhoneNumber(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_preferances_user_phone_number", "");
    }

    public static String getDeviceId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_prefernece_device_id", "");

    }

    /**
     * Walks from the last character and adds a comma after every third one while characters
     * remain, building the result reversed, then reverses it. For example, "1234567" builds
     * "765,432,1" and returns "1,234,567". Every character is counted, not just digits.
     */
    public static String formatWithCommas(String aNumber){
        String output = "";
        int digito = 0;
        for (int i = aNumber.length()-1; i >= 0; i--){
            digito++;
            output += aNumber.charAt(i);
            if (digito%3 == 0 && i > 0){
                output += ",";
            }
        }
        String outputFinal = "";
        for (int i = output.length()-1; i >= 0; i--){
            outputFinal += output.charAt(i);
        }

        return outputFinal;
    }

    /**
     * A null, malformed or out-of-range input returns 0, so a stored 0 can't be told apart from a
     * failure.
     */
    public static int parseIntSafe(String number){
        int result;
        try {
            result = Integer.parseInt(number);
        }catch (NumberFormatException ex){
            result = 0;
        }
        return result;
    }

    /**
     * Catches any exception, so null and overflowing input both yield 0.
     */
    public static long parseLongSafe(String number){
        long result;
        try {
            result = Long.parseLong(number);
        }catch (Exception ex){
            result = 0;
        }
        return result;
    }

    /**
     * Reports 85% of the free external storage in KB. Example: 4096-byte blocks × 1,000,000 free =
     * 4,096,000,000 bytes, which is 4,000,000 KB and returns 3,400,000.
     */
    public static int getStorageSizeKb(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSize =blockSize*availableBlocks;
        availableSize = availableSize/1024;
        return  (int) (availableSize * 0.85f);
    }
}
