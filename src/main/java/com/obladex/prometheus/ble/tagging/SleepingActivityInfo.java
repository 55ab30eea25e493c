package com.obladex.prometheus.ble.tagging;

/**
 * Sleep: no workout points, and any movement shows on the timeline.
 */
public class SleepingActivityInfo extends ActivityTypeInfo {

    public SleepingActivityInfo() {
        timelineThresholdRawPoint = 0;
        realPointsPerWorkoutMinute = 0;
    }
}
