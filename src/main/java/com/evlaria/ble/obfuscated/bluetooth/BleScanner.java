/*
 * Starts and stops Bluetooth LE scans and forwards their results to Scanner.ScanListener objects,
 * choosing by SDK level between the pre-Lollipop adapter scan and the BluetoothLeScanner API. One
 * shared instance resolves the adapter once, at construction. Each listener is bound to one
 * platform callback held in a static map, so stopScan hands the platform the same callback object
 * that startScan registered and then drops it from the map.
 */
package com.evlaria.ble.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.evlaria.ble.obfuscated.interfaces.Scanner;
import com.evlaria.ble.obfuscated.sdkinfo.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(18)
public class BleScanner implements Scanner {
    /**
     * Created lazily, and never created when the device has no default adapter.
     */
    private static BleScanner instance = null;

    private ScanSettings scanSettings;
    private BluetoothAdapter adapter;

    public static BleScanner getInstance() {
        // Returns null when the device has no Bluetooth adapter, so callers must check the result
        // before scanning.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return null;
        }
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    private BluetoothAdapter resolveAdapter() {
        // Prefers the adapter from the system BluetoothManager whenever SdkInfo supplies a
        // context.
        Context ctx = SdkInfo.getContext();
        // Without a context, fall back to the default adapter
        if (ctx == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    @TargetApi(21)
    private BleScanner() {
        adapter = resolveAdapter();

        // These settings exist only from API 21 and are used only on the BluetoothLeScanner path;
        // low latency trades power for quicker results.
        if (Build.VERSION.SDK_INT >= 21) {
            scanSettings = new ScanSettings.Builder()
                           .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }
    }

    @Override
    public boolean startScan(Scanner.ScanListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return adapter.startLeScan(LegacyScanCallback.forListener(listener));
        } else {
            // An empty filter list reports all advertisements.
            ArrayList<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            // Null when the LE scanner is unavailable, for example while the adapter is off; the
            // scan is then reported as not started.
            if (leScanner == null) {
                return false;
            }
            leScanner.startScan(scanFilters, scanSettings, LollipopScanCallback.forListener(listener));
            return true; // no return value on onwards
        }
    }

    @Override
    public void stopScan(Scanner.ScanListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Stopping needs the very callback that was passed at start; forListener returns that
            // cached one, and release then removes the listener's entry.
            adapter.stopLeScan(LegacyScanCallback.forListener(listener));
            LegacyScanCallback.release(listener);
        } else {
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            if (leScanner != null) {
                leScanner.stopScan(LollipopScanCallback.forListener(listener));
            }
            // Released even when no scanner is available, so the listener's entry never outlives
            // the stop call.
            LollipopScanCallback.release(listener);
        }
    }

    // Keeps one legacy callback per listener so the same callback can be stopped later
    private static class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        /**
         * Keyed by listener, so a second startScan with the same listener reuses its callback.
         */
        private static HashMap<Scanner.ScanListener, LegacyScanCallback> callbacks = new HashMap<Scanner.ScanListener, LegacyScanCallback>();

        private Scanner.ScanListener listener;

        /**
         * Creates and stores a callback on first use; later calls with the same listener get the
         * same object until release.
         */
        private static LegacyScanCallback forListener(Scanner.ScanListener ln) {
            LegacyScanCallback back = callbacks.get(ln);
            if (back == null) {
                back = new LegacyScanCallback();
                back.listener = ln;
                callbacks.put(ln, back);
            }
            return back;
        }

        private static void release(Scanner.ScanListener ln) {
            callbacks.remove(ln);
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            listener.onLeScan(device, rssi, scanRecord);
        }
    }

    // Keeps one scan callback per listener so the same callback can be stopped later
    @TargetApi(21)
    private static class LollipopScanCallback extends ScanCallback {
        private static HashMap<Scanner.ScanListener, LollipopScanCallback> callbacks = new HashMap<Scanner.ScanListener, LollipopScanCallback>();

        private Scanner.ScanListener listener;

        private static LollipopScanCallback forListener(Scanner.ScanListener ln) {
            LollipopScanCallback back = callbacks.get(ln);
            if (back == null) {
                back = new LollipopScanCallback();
                back.listener = ln;
                callbacks.put(ln, back);
            }
            return back;
        }

        @Override
        public void onBatchScanResults (List<ScanResult> results) {
            // Each override passes its arguments to the listener unchanged.
            listener.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed (int errorCode) {
            listener.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult (int callbackType, ScanResult result) {
            listener.onScanResult(callbackType, result);
        }

        private static void release(Scanner.ScanListener ln) {
            callbacks.remove(ln);
        }
    }
}
