/*
 * A GATT service as seen by the SDK: its UUID, and its characteristics listed or looked up by
 * UUID.
 */
package com.evlaria.ble.obfuscated.interfaces;

import java.util.List;

public interface Service {
    String getUuid();

    List<Characteristic> getCharacteristics();

    Characteristic getCharacteristic(String uuid);
}
