package com.evlaria.ble.setting;

/**
 * What the tracker's triple tap is mapped to, as the tracker reports it (2: activity tagging).
 */
public class MappingType {
    private byte mValue;

    public MappingType(byte value) {
        mValue = value;
    }

    public byte getValue() {
        return mValue;
    }
}
