/*
 * Reacts to connectivity broadcasts by telling the NetworkMonitor singleton that the network
 * changed. In debug builds it first logs the broadcast action and the state of the active network.
 * When there is no active network, that state is logged as null.
 */
package com.obladex.prometheus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.service.NetworkMonitor;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MLog.DEBUG) {
            MLog.i(TAG, "onReceive: action=" + intent.getAction());
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            NetworkInfo.State newState = networkInfo == null ? null : networkInfo.getState();
            MLog.i(TAG, "New connectivity state: " + newState);
        }

        // The call carries no state, so the monitor gets no detail about what changed from this
        // receiver. It is notified on every broadcast, whatever the new state is.
        final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        networkMonitor.notifyNetworkChanged();
    }
}
