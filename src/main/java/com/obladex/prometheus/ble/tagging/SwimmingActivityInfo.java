package com.obladex.prometheus.ble.tagging;

/**
 * Swimming: counted by workout minutes, as for cycling.
 */
public class SwimmingActivityInfo extends ActivityTypeInfo {

    public SwimmingActivityInfo() {
        realPointsPerWorkoutMinute = 40;
    }
}
