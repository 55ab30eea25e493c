package com.obladex.prometheus.ble.tagging;

/**
 * Running: steps earn more as the pace rises, and a workout minute is worth twice a walk's.
 */
public class RunningActivityInfo extends ActivityTypeInfo {

    public RunningActivityInfo() {
        realPointsPerWorkoutMinute = 50;
        isPointAdjustmentSupported = true;
    }
}
