/*
 * Declares a broadcast receiver whose onReceive is empty, so any broadcast routed to it has no
 * effect.
 */
package com.obladex.prometheus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DO NOT USE!!!!
 */
public class IncomingSmsReceiver extends BroadcastReceiver {
    private static final String TAG = IncomingSmsReceiver.class.getSimpleName();

    private static final boolean DO_NOT_USE = true; //NEVER USE!!!

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
