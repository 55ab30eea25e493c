/*
 * Wraps a platform GATT descriptor behind the Descriptor interface and keeps one cached wrapper
 * per native descriptor in a static map, so repeated wrap calls return the same object. It links
 * back to the owning characteristic through CharacteristicWrapper, and equality compares the
 * wrapped native descriptors.
 */
package com.evlaria.ble.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.evlaria.ble.obfuscated.interfaces.Characteristic;
import com.evlaria.ble.obfuscated.interfaces.Descriptor;

import java.util.HashMap;

@TargetApi(18)
public class DescriptorWrapper implements Descriptor {

    private static HashMap<BluetoothGattDescriptor, DescriptorWrapper> wrappers = new HashMap<BluetoothGattDescriptor, DescriptorWrapper>();

    public static DescriptorWrapper wrap(BluetoothGattDescriptor desc) {

        DescriptorWrapper wrap = wrappers.get(desc);
        if (wrap == null) {
            wrap = new DescriptorWrapper(desc);
            wrappers.put(desc, wrap);
        }
        return wrap;
    }

    private BluetoothGattDescriptor descriptor;
    private DescriptorWrapper(BluetoothGattDescriptor desc) {
        this.descriptor = desc;
    }

    @Override
    public Object getNativeDescriptor() {
        return descriptor;
    }

    @Override
    public boolean equals(Object comparison) {
        boolean same = false;
        if (getClass().equals(comparison.getClass())) {
            same = descriptor.equals(((DescriptorWrapper) comparison).descriptor);
        }
        return same;
    }


    @Override
    public Characteristic getCharacteristic() {
        // The owning characteristic is returned as its cached wrapper, the same one ServiceWrapper
        // hands out; the result is null when the descriptor has no owner.
        BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
        return ch == null ? null : CharacteristicWrapper.wrap(ch);
    }

    @Override
    public String getUuid() {
        return descriptor.getUuid().toString();
    }

    @Override
    public boolean setValue(byte[] value) {
        // Only stores the value locally; the value reaches the device when the descriptor is
        // written through the connection, as setNotification does.
        return descriptor.setValue(value);
    }
}
