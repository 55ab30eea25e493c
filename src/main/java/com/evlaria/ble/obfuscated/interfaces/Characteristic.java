/*
 * One GATT characteristic, whose descriptors are looked up by UUID string; getNativeCharacteristic
 * exposes the platform object.
 */
package com.evlaria.ble.obfuscated.interfaces;

public interface Characteristic {
    Object getNativeCharacteristic();

    Descriptor getDescriptor(String uuid);

    String getUuid();

    boolean setValue(byte[] value);

    byte[] getValue();

    String getStringValue(int offset);
}
