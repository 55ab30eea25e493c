/*
 * Wraps a platform GATT service behind the Service interface, with one cached wrapper per native
 * service, so AndroidGattConnection.getServices and getService return the same object for the same
 * service. Characteristic lookups go through CharacteristicWrapper's cache, so a characteristic
 * found here is the same wrapper that is later delivered in read, write and change events.
 */
package com.evlaria.ble.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evlaria.ble.obfuscated.interfaces.Characteristic;
import com.evlaria.ble.obfuscated.interfaces.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * ServiceWrapper wraps {@link android.bluetooth.BluetoothGattService}.
 * One wrapper is cached per service.
 */
@TargetApi(18)
public class ServiceWrapper implements Service {
    private static HashMap<BluetoothGattService, ServiceWrapper> wrappers = new HashMap<BluetoothGattService, ServiceWrapper>();

    public static ServiceWrapper wrap(BluetoothGattService service) {
        ServiceWrapper sw = wrappers.get(service);
        if (sw == null) {
            sw = new ServiceWrapper(service);
            wrappers.put(service, sw);
        }
        return sw;
    }

    private BluetoothGattService service;

    private ServiceWrapper(BluetoothGattService service) {
        this.service = service;
    }

    @Override
    public boolean equals(Object comparison) {
        boolean same = false;
        if (getClass().equals(comparison.getClass())) {
            same = service.equals(((ServiceWrapper) comparison).service);
        }
        return same;
    }

    @Override
    public String getUuid() {
        return service.getUuid().toString();
    }

    @Override
    public List<Characteristic> getCharacteristics() {
        List<BluetoothGattCharacteristic> chs = service.getCharacteristics();
        // Builds a new list on each call, filled with cached wrappers in the platform's order.
        List<Characteristic> wrappers = new ArrayList<Characteristic>();
        for (BluetoothGattCharacteristic ch : chs) {
            wrappers.add(CharacteristicWrapper.wrap(ch));
        }
        return wrappers;
    }

    @Override
    public Characteristic getCharacteristic(String uuid) {
        // Returns null when the service has no characteristic with this UUID; a malformed UUID
        // string throws IllegalArgumentException.
        BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString(uuid));
        return ch == null ? null : CharacteristicWrapper.wrap(ch);
    }
}
