/*
 * Defines how BLE scanning is started and stopped, and how its results reach a listener. A
 * listener receives either the older per-device callback with the raw advertisement bytes, or
 * ScanResult-based single and batch results and failure codes.
 */
package com.evlaria.ble.obfuscated.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.List;

public interface Scanner {
    interface ScanListener {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanResult(int callbackType, ScanResult result);

        void onBatchScanResults(List<ScanResult> results);

        void onScanFailed(int errorCode);
    }

    /**
     * The same listener instance is passed to stopScan to end the scan it started.
     */
    boolean startScan(ScanListener listener);

    void stopScan(ScanListener listener);
}
