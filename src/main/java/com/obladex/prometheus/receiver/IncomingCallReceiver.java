package com.obladex.prometheus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obladex.prometheus.service.DeviceNotificationManager;

/**
 * Hears the phone's call state; when it starts ringing, the current device is told of the call.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            DeviceNotificationManager.getInstance(context).notifyCallReceived();
        }
    }
}
