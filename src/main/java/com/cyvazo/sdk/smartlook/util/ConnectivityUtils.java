/*
 * Answers false instead of failing when the SDK has no application yet or no connectivity service
 * is returned; otherwise only the active network counts.
 */
package com.cyvazo.sdk.smartlook.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvazo.sdk.smartlook.SdkSettings;

public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    // Whether the active network is a connected Wi-Fi one
    public static boolean isWifiConnected() {
        Application application = SdkSettings.INSTANCE.getApplication();
        if (application == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connected mobile network gives false, and so does a Wi-Fi network that is still
        // connecting.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
