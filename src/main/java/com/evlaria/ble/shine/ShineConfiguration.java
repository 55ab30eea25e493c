package com.evlaria.ble.shine;

/**
 * The tracker's daily settings and counters. Battery level is read only.
 */
public class ShineConfiguration {
    public long mGoalValue;
    public long mActivityPoint;
    public byte mClockState;
    public byte mTripleTapState;
    public byte mActivityTaggingState;
    public short mBatteryLevel;
}
