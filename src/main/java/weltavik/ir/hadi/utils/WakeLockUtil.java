/*
 * Keeps the device awake for a short time on request, holding one lock in a shared static field.
 * Each call first releases the lock from the previous call, if there is one, and then creates and
 * acquires a new timed lock, so the field refers to only one lock from this class at a time.
 */
package weltavik.ir.hadi.utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockUtil {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {

        // A failure to release the old lock is printed and ignored, so a new lock is still
        // acquired.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Holds a fresh lock for 15 seconds, retrying once if the first attempt fails
        try {
            wakeLock = pm.newWakeLock(872415233, "App_Tag_BaseActivity");
            wakeLock.acquire(15000L);
        } catch (Exception e) {
            try {
                wakeLock = pm.newWakeLock(872415233, "App_Tag_BaseActivity");
                wakeLock.acquire(15000L);
            } catch (Exception ignored) {

            }
            // The first failure is printed whether or not the retry above succeeded.
            e.printStackTrace();
        }
    }
}
