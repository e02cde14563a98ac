package org.lanvavik.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import org.lanvavik.android.WMApp;

public class ConnectionUtils {
    /**
     * Sends what 1 to the handler when the device has a connection, 0 when not.
     */
    public static void checkInternetAccess(Handler handler) {
        ConnectivityManager cm = (ConnectivityManager) WMApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        handler.sendEmptyMessage(networkInfo != null && networkInfo.isConnected() ? 1 : 0);
    }
}
