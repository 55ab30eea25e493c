package com.obladex.prometheus.ble;

/**
 * A sleep the tracker detected by itself: times in seconds, durations in minutes, quality from 0
 * to 1, and the state changes as pairs of minute offset and sleep state.
 */
public class SleepRawData {
    public long mStartTime;
    public long mEndTime;
    public long mSleepDuration;
    public long mDeepSleepDuration;
    public float mSleepQuality;
    public int[] mSleepStateChanges;
}
