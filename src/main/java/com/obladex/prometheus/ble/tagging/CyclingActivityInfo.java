package com.obladex.prometheus.ble.tagging;

/**
 * Cycling: the tracker sees few steps, so a workout minute counts more than a walk's.
 */
public class CyclingActivityInfo extends ActivityTypeInfo {

    public CyclingActivityInfo() {
        realPointsPerWorkoutMinute = 40;
    }
}
