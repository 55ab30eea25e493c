/*
 * Wraps a platform GATT characteristic behind the Characteristic interface and delegates value and
 * UUID access to it. A static cache maps each native characteristic to one wrapper, so calling
 * wrap twice on the same object, as the GATT event relays and ServiceWrapper do, returns the same
 * instance. Equality compares the wrapped native objects.
 */
package com.evlaria.ble.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.evlaria.ble.obfuscated.interfaces.Characteristic;
import com.evlaria.ble.obfuscated.interfaces.Descriptor;

import java.util.HashMap;
import java.util.UUID;

/**
 * CharacteristicWrapper is a wrapper for {@link android.bluetooth.BluetoothGattCharacteristic} class.
 * One wrapper is cached per characteristic.
 */
@TargetApi(18)
public class CharacteristicWrapper implements Characteristic {
    /**
     * Entries are added by wrap and never removed in this class.
     */
    private static HashMap<BluetoothGattCharacteristic, CharacteristicWrapper> wrappers = new HashMap<BluetoothGattCharacteristic, CharacteristicWrapper>();

    public static CharacteristicWrapper wrap(BluetoothGattCharacteristic ch) {
        CharacteristicWrapper wrap = wrappers.get(ch);
        if (wrap == null) {
            wrap = new CharacteristicWrapper(ch);
            wrappers.put(ch, wrap);
        }
        return wrap;
    }

    private BluetoothGattCharacteristic characteristic;
    private CharacteristicWrapper(BluetoothGattCharacteristic ch) {
        this.characteristic = ch;
    }

    @Override
    public Object getNativeCharacteristic() {
        return characteristic;
    }

    @Override
    public boolean equals(Object comparison) {
        boolean same = false;
        if (getClass().equals(comparison.getClass())) {
            same = characteristic.equals(((CharacteristicWrapper) comparison).characteristic);
        }
        return same;
    }

    @Override
    public Descriptor getDescriptor(String uuid) {
        // Looks up by UUID string; returns null when the characteristic has no such descriptor,
        // and otherwise the cached DescriptorWrapper.
        BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString(uuid));
        return desc == null ? null : DescriptorWrapper.wrap(desc);
    }

    @Override
    public String getUuid() {
        return characteristic.getUuid().toString();
    }

    @Override
    public boolean setValue(byte[] value) {
        return characteristic.setValue(value);
    }

    @Override
    public byte[] getValue() {
        return characteristic.getValue();
    }

    @Override
    public String getStringValue(int offset) {
        return characteristic.getStringValue(offset);
    }
}
