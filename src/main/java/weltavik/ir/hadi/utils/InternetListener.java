/*
 * Reacts to each connectivity broadcast in two steps. If ConnectivityManager reports no connected
 * active network, the online-mode preference is written false at once. Otherwise NetworkChecker's
 * lookup runs on the io scheduler, and its true or false result is written on the main thread.
 * Writes use apply, so they reach disk in the background.
 */
package weltavik.ir.hadi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import weltavik.ir.hadi.utils.NetworkChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the "shared_prefernece_online_mode" preference in step with each connectivity change
 * delivered to this receiver.
 */
public class InternetListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // activeNetwork is null when no network is active, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // A connected network is checked again by the lookup; because observeInternetAccess turns
        // errors and its timeout into false, no error handler is passed to subscribe.
        if (isConnected) {
            //check again
            NetworkChecker
                    .observeInternetAccess()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((connected)->{

                        if (connected) {
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putBoolean("shared_prefernece_online_mode", true)
                                    .apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putBoolean("shared_prefernece_online_mode", false)
                                    .apply();
                        }

                    });

        } else {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("shared_prefernece_online_mode", false)
                    .apply();
        }

    }

}
