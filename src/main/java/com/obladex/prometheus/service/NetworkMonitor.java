/*
 * Remembers the last known connectivity state and compares it with the active network each time
 * notifyNetworkChanged is called. Only a change from offline to online starts SyncDataUploader's
 * upload. Repeated calls with the state unchanged do nothing.
 */
package com.obladex.prometheus.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.MLog;

/**
 * Follows connectivity changes. When the phone comes back online, data that could not be
 * uploaded while offline is sent.
 */
public class NetworkMonitor {
    private static final String TAG = NetworkMonitor.class.getSimpleName();
    private static NetworkMonitor sInstance;

    private boolean mConnected;

    private NetworkMonitor() {
        // Seeding at construction means the first notification acts only on a real change: created
        // while online, a call that is still online uploads nothing.
        mConnected = isConnected();
    }

    public static synchronized NetworkMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkMonitor();
        }
        return sInstance;
    }

    public void notifyNetworkChanged() {
        boolean connected = isConnected();
        if (connected != mConnected) {
            mConnected = connected;
            MLog.i(TAG, connected ? "Network connected" : "Network lost");
            if (connected) {
                // Only posts the upload to the uploader's worker thread, so this returns at once.
                SyncDataUploader.getInstance().startUploadAllData();
            }
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) PrometheusApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, where info is null, counts as offline.
        return info != null && info.isConnected();
    }
}
