package com.evlaria.ble.obfuscated.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class ConnectedDevices {
    private static ConnectedDevices instance;
    private static final String TAG = ConnectedDevices.class.getName();
    private Context context;

    /**
     * Keeps one instance. Later calls only replace its context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ConnectedDevices(context);
        }

        instance.context = context;
    }

    /**
     * Null until init has been called.
     */
    public static ConnectedDevices getInstance() {
        return instance;
    }

    private ConnectedDevices(Context context) {
        this.context = context;
    }

    /**
     * Get the low energy devices connected to the phone over GATT.
     *
     * @return the connected low energy devices list
     */
    public ArrayList<BluetoothDevice> getConnectedDevices() {
        ArrayList<BluetoothDevice> retDevices = new ArrayList<BluetoothDevice>();

        // Below API 18 the list is always empty.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager manager = ((BluetoothManager) this.context.getSystemService(
                                           Context.BLUETOOTH_SERVICE));
            for (BluetoothDevice device : manager.getConnectedDevices(
                        BluetoothProfile.GATT)) {
                //make sure it is a low energy device
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    retDevices.add(device);
                }
            }
        }

        return retDevices;
    }

    /**
     * Get the connection status of a ble device.
     * @param device the device, which connection state you want to check
     * @return status the connection state
     */
    public int getConnectionState(BluetoothDevice device) {
        // Returns -1 below API 18. Otherwise it returns a BluetoothProfile state constant for the
        // GATT profile.
        int status = -1;

        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager manager = ((BluetoothManager) this.context.getSystemService(
                                           Context.BLUETOOTH_SERVICE));
            status = manager.getConnectionState(device, BluetoothProfile.GATT);
        }

        return status;
    }
}
