package com.evlaria.ble.shine.result;

/**
 * A tap gesture the tracker recorded, e.g. type 25 for the end of a quadruple tap.
 */
public class TapEvent {
    public long mTimestamp;
    public int mTapType;
}
