package com.evlaria.ble.shine.result;

/**
 * The wearer tagging an activity in (mStarted true) or out on the tracker.
 */
public class SessionEvent {
    public long mTimestamp;
    public boolean mStarted;
}
