/*
 * A GATT connection to one Bluetooth device. connect registers the GattCallback for its events,
 * and services and characteristics are handled through this package's interfaces, looked up by
 * UUID string.
 */
package com.evlaria.ble.obfuscated.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface GattConnection {
    boolean connect(boolean autoconnect, GattCallback callback);

    void disconnect();

    void close();

    BluetoothDevice getDevice();

    boolean discoverServices();

    List<Service> getServices();

    Service getService(String uuid);

    boolean readCharacteristic(Characteristic ch);

    boolean writeCharacteristic(Characteristic ch);

    boolean setNotification(Characteristic ch, boolean enable);

    boolean readRemoteRssi();
}
