package com.obladex.prometheus.ble.tagging;

/**
 * Walking: points follow the step rate.
 */
public class WalkingActivityInfo extends ActivityTypeInfo {

    public WalkingActivityInfo() {
        isPointAdjustmentSupported = true;
    }
}
