/*
 * Tracks whether the device has a usable network. onReceive waits 5 seconds after each broadcast,
 * then stores the result of IsConnected in DEFS.HAS_NETWORK_CONNECTION. IsConnected can also be
 * called directly with any Context.
 */
package com.calsanix.tvplayerandroid.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

public class NetworkCheckReceiver extends BroadcastReceiver {
    /**
     * On API 24 and above, the active network must carry the validated capability, meaning the
     * system confirmed internet access, so a link without internet counts as false. Older versions
     * only check isConnected, and any exception is logged and gives false.
     */
    public static boolean IsConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Network network = cm.getActiveNetwork();
                // getNetworkCapabilities returns null when there is no active network, and the
                // null check turns that into false.
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("IsConnected", e);
            return false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // context and intent are final because the delayed lambda captures them.
        try {
            // Reads the network state 5 s after the broadcast, posted to the main looper so that
            // its thread is not held for that time.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Stored globally for other code to read.
                DEFS.HAS_NETWORK_CONNECTION = IsConnected(context);
                Log.d("Debug_TvPlayer", "onReceive(): " + intent.getAction() + " IsConnected: " + DEFS.HAS_NETWORK_CONNECTION);
            }, 5000);
        } catch (Exception e) {

        }
    }
}
