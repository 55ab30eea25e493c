package com.evlaria.ble.setting.lapCounting;

/**
 * How the tracker counts swim laps, as one byte on the wire.
 */
public class LapCountingMode {
    private byte mValue;

    public LapCountingMode(byte value) {
        mValue = value;
    }

    public byte getValue() {
        return mValue;
    }
}
