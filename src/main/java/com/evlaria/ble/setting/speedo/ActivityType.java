package com.evlaria.ble.setting.speedo;

/**
 * The activity the tracker is told to count (1..7), as one byte on the wire.
 */
public class ActivityType {
    private byte mValue;

    public ActivityType(byte value) {
        mValue = value;
    }

    public byte getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
