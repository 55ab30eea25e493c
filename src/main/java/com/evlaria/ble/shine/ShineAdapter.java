/*
 * Turns BLE scans and connected-device lists into ShineDevice objects. startScanning wraps each
 * caller's callback in a scan listener that keeps only adverts carrying the first Shine service
 * UUID, updates the serial number and name, and calls back with the RSSI. mListeners lets
 * stopScanning, or a repeated start, stop that exact listener. Every path resolves devices through
 * getDevice, which caches one ShineDevice per address.
 */
package com.evlaria.ble.shine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;

import com.evlaria.ble.obfuscated.bluetooth.BleScanner;
import com.evlaria.ble.obfuscated.bluetooth.ConnectedDevices;
import com.evlaria.ble.obfuscated.interfaces.Scanner;
import com.evlaria.ble.obfuscated.sdkinfo.SdkInfo;
import com.evlaria.ble.shine.core.ShineUuids;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds trackers. A tracker advertises the Shine service, with its serial number as that
 * service's data and its model as its name. One ShineDevice is kept per address, so a tracker
 * seen again is the same object, with its profile.
 */
public class ShineAdapter {
    private static final int HID_HOST = 4;
    /**
     * Created on the first getDefaultAdapter call and reused afterwards, so mDevices outlives any
     * one scan.
     */
    private static ShineAdapter sInstance;

    public interface ShineScanCallback {
        void onScanResult(ShineDevice device, int rssi);
    }

    public interface ShineRetrieveCallback {
        void onConnectedShinesRetrieved(List<ShineDevice> devices);
    }

    /**
     * Keyed by Bluetooth address, and entries are never removed, so a device keeps its serial
     * number, name and profile across scans and retrievals.
     */
    private final HashMap<String, ShineDevice> mDevices = new HashMap<>();
    private final HashMap<ShineScanCallback, Scanner.ScanListener> mListeners = new HashMap<>();

    /**
     * Sets the SDK context and calls ConnectedDevices.init on every call, even after the instance
     * exists, then returns the single shared adapter.
     */
    public static ShineAdapter getDefaultAdapter(Context context) {
        SdkInfo.setContext(context);
        ConnectedDevices.init(SdkInfo.getContext());
        if (sInstance == null) {
            sInstance = new ShineAdapter();
        }
        return sInstance;
    }

    /**
     * False without a Bluetooth adapter; IllegalStateException while Bluetooth is off.
     */
    public boolean startScanning(final ShineScanCallback callback) {
        BleScanner scanner = BleScanner.getInstance();
        if (scanner == null) {
            return false;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IllegalStateException("Bluetooth is off");
        }
        Scanner.ScanListener listener = new Scanner.ScanListener() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Legacy scan callbacks hand over raw advertisement bytes, so they are parsed into
                // a ScanRecord to share one report path with the newer API.
                report(device, ScanRecord.parseFromBytes(scanRecord), rssi);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                report(result.getDevice(), result.getScanRecord(), result.getRssi());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(0, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
            }

            private void report(BluetoothDevice device, ScanRecord record, int rssi) {
                ParcelUuid service = new ParcelUuid(ShineUuids.SERVICE_UUIDS[0]);
                // Adverts without the Shine service UUID return before getDevice is called, so
                // non-trackers never enter mDevices.
                if (record == null || record.getServiceUuids() == null || !record.getServiceUuids().contains(service)) {
                    return;
                }
                // The service data holds the serial number as ASCII. When the field is missing,
                // any serial number learnt earlier stays in place.
                byte[] serial = record.getServiceData(service);
                ShineDevice shineDevice = getDevice(device);
                if (serial != null) {
                    shineDevice.setSerialNumber(new String(serial, Charset.forName("US-ASCII")));
                }
                // The name is overwritten only when the advert carries one, so a name from an
                // earlier scan or from the system survives adverts without it.
                if (record.getDeviceName() != null) {
                    shineDevice.setName(record.getDeviceName());
                }
                callback.onScanResult(shineDevice, rssi);
            }
        };
        // The listener is replaced first and the old one is then stopped, so starting twice with
        // the same callback leaves just one scan running.
        Scanner.ScanListener previous = mListeners.put(callback, listener);
        if (previous != null) {
            scanner.stopScan(previous);
        }
        return scanner.startScan(listener);
    }

    public void stopScanning(ShineScanCallback callback) {
        Scanner.ScanListener listener = mListeners.remove(callback);
        BleScanner scanner = BleScanner.getInstance();
        if (listener != null && scanner != null) {
            scanner.stopScan(listener);
        }
    }

    /**
     * Trackers connected to the phone over GATT; a serial number not learnt yet is null.
     */
    public void getConnectedShines(ShineRetrieveCallback callback) {
        List<ShineDevice> devices = new ArrayList<>();
        // Each device goes through getDevice, so a tracker seen in an earlier scan comes back as
        // the same object with its serial number and profile.
        for (BluetoothDevice device : ConnectedDevices.getInstance().getConnectedDevices()) {
            devices.add(getDevice(device));
        }
        callback.onConnectedShinesRetrieved(devices);
    }

    /**
     * Trackers connected to the phone as input devices.
     */
    public void getHIDConnectedShines(final ShineRetrieveCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The list is delivered only from onServiceConnected, after the proxy binds
        // asynchronously, not before this method returns.
        adapter.getProfileProxy(SdkInfo.getContext(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                List<ShineDevice> devices = new ArrayList<>();
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    devices.add(getDevice(device));
                }
                adapter.closeProfileProxy(profile, proxy);
                callback.onConnectedShinesRetrieved(devices);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }

    private ShineDevice getDevice(BluetoothDevice device) {
        ShineDevice shineDevice = mDevices.get(device.getAddress());
        if (shineDevice == null) {
            shineDevice = new ShineDevice(device, null, device.getName());
            mDevices.put(device.getAddress(), shineDevice);
        }
        return shineDevice;
    }
}
