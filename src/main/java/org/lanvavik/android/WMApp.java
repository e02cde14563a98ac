/*
 * Keeps the application Context in a static field for getContext and installs a process-wide
 * handler that broadcasts ACTION_MAPS_NPE for uncaught NullPointerExceptions. It also holds a
 * static online-mode flag that isOnlineMode refreshes.
 */
package org.lanvavik.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.lanvavik.android.utils.ConnectionUtils;

public class WMApp extends Application {

    private static Context context;

    public static final String ACTION_MAPS_NPE = "ACTION_MAPS_NPE";

    public static boolean isOnlineMode = true;

    @Override
    public void onCreate() {
        super.onCreate();
        WMApp.context = getApplicationContext();

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The previous default handler is captured first and called after the broadcast, so normal
        // crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (e instanceof NullPointerException) {
                    sendBroadcast(new Intent(ACTION_MAPS_NPE));
                }
                defaultHandler.uncaughtException(thread, e);
            }
        });
    }

    public static Context getContext() {
        return WMApp.context;
    }

    public static boolean isOnlineMode() {

        // isOnlineMode returns the flag as currently stored. The handler updates it when it
        // receives the check's message: what equal to 1 means online, and any other value means
        // offline.
        ConnectionUtils.checkInternetAccess(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                setIsOnlineMode(msg.what == 1);
            }
        });

        return isOnlineMode;
    }

    public static void setIsOnlineMode(boolean isOnlineMode) {
        WMApp.isOnlineMode = isOnlineMode;
    }
}
