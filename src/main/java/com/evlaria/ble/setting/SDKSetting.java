/*
 * Static SDK-wide settings: the user id, and a check that the phone can run BLE at all.
 */
package com.evlaria.ble.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class SDKSetting {
    /**
     * Shared across the process; getUserId returns null while it is unset.
     */
    private static String sUserId;

    public static String getUserId() {
        return sUserId;
    }

    /**
     * True when the phone has Bluetooth LE and an adapter.
     */
    public static boolean isBleSupported(Context context) {
        // Both are required: the feature flag alone does not guarantee that an adapter exists.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }
}
