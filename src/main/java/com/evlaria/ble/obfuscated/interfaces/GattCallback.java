/*
 * Callbacks for one connection's GATT events. Statuses and connection states arrive as plain ints,
 * while characteristics and descriptors arrive as this package's Characteristic and Descriptor
 * interfaces, so receivers need not handle platform classes.
 */
package com.evlaria.ble.obfuscated.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the events of one {@link GattConnection}, already wrapped in the SDK's interfaces.
 */
public interface GattCallback {
    void onConnectionStateChange(BluetoothDevice device, int status, int newState);

    void onServicesDiscovered(int status);

    void onCharacteristicRead(Characteristic characteristic, int status);

    void onCharacteristicWrite(Characteristic characteristic, int status);

    void onCharacteristicChanged(Characteristic characteristic);

    void onDescriptorRead(Descriptor descriptor, int status);

    void onDescriptorWrite(Descriptor descriptor, int status);

    void onNotificationStateChanged(Characteristic characteristic, boolean enabled);

    void onReadRemoteRssi(int rssi, int status);
}
