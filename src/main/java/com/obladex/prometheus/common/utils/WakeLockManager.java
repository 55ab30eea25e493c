/*
 * Holds one process-wide partial wake lock, built from the application context on the first
 * getDefault call, which callers acquire and release around tracking.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while the phone tracks sleep with the screen off.
 */
public class WakeLockManager {

    private static WakeLockManager sDefault;

    private final PowerManager.WakeLock mWakeLock;

    private WakeLockManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "prometheus:tracking");
        // Without reference counting, several acquire calls need only one release, and one release
        // frees the lock however many acquires came before.
        mWakeLock.setReferenceCounted(false);
    }

    public static synchronized WakeLockManager getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new WakeLockManager(context.getApplicationContext());
        }
        return sDefault;
    }

    public void acquireWakeLock() {
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        // Checking isHeld first lets release be called while the lock is not held without an
        // exception.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
