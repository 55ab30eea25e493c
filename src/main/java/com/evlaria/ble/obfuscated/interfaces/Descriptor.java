/*
 * One GATT descriptor, linked back to the characteristic that holds it.
 */
package com.evlaria.ble.obfuscated.interfaces;

public interface Descriptor {
    Object getNativeDescriptor();

    Characteristic getCharacteristic();

    String getUuid();

    boolean setValue(byte[] value);
}
