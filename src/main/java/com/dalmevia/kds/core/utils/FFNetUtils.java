/*
 * Reads connectivity on demand and reports changes through a receiver registered once per
 * application context. Both getNetworkType and the receiver re-query the active network rather
 * than trusting a broadcast's extras, so they reflect the state at the moment of the call.
 */
package com.dalmevia.kds.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager's active network.
 */
public class FFNetUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" or another type name of the active network; "NONE" when not connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Other types fall back to the system's own name, such as "ETHERNET" or "VPN".
                return info.getTypeName();
        }
    }

    /**
     * Tells its listener when the device's connectivity changes; registered once for the app.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        /**
         * The application context the receiver was registered with; guarded by the class lock that
         * register holds.
         */
        private static Context registeredWith;
        private final OnNetStateChangeListener listener;

        private NetWorkChangeReceiver(OnNetStateChangeListener listener) {
            this.listener = listener;
        }

        public static synchronized void register(Context context, OnNetStateChangeListener listener) {
            // Compared by identity: a second call from the same app does nothing, so the first
            // listener stays in place and later ones are never called.
            if (registeredWith != context.getApplicationContext()) {
                registeredWith = context.getApplicationContext();
                registeredWith.registerReceiver(new NetWorkChangeReceiver(listener), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state at registration (a sticky broadcast) is no change.
            if (isInitialStickyBroadcast()) return;
            // Uses the network active at handling time, so rapid changes may each report only the
            // latest state.
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                listener.onNetConnected(info);
            } else {
                listener.onNetDisconnected();
            }
        }

        public interface OnNetStateChangeListener {
            void onNetDisconnected();

            void onNetConnected(NetworkInfo currentNetInfo);
        }
    }
}
