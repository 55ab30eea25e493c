package com.evlaria.ble.shine.result;

/**
 * One minute the tracker recorded. Timestamps are seconds since 1970 (UTC).
 */
public class Activity {
    public long mStartTimestamp;
    public long mEndTimestamp;
    public int mSteps;
    public int mPoints;
    public int mVariance;
}
