/*
 * A mutable set of per-device settings values, with copy producing an independent instance field
 * by field.
 */
package com.obladex.prometheus.device;

import com.obladex.prometheus.model.PoolLengthMeasurement;

public class DeviceSettings {

    public boolean isLapCountingEnabled;
    public PoolLengthMeasurement poolLength;
    public boolean isActivityTaggingEnabled;
    public int activityTaggingType;
    public String wearingPosition;
    public int clockState;
    public boolean isCallNotificationsEnabled;

    public DeviceSettings copy(){
        DeviceSettings copy = new DeviceSettings();
        copy.isActivityTaggingEnabled = isActivityTaggingEnabled;
        copy.activityTaggingType = activityTaggingType;
        copy.isLapCountingEnabled = isLapCountingEnabled;
        // The pool length is duplicated through PoolLengthMeasurement.copy, and a null pool length
        // stays null.
        copy.poolLength = poolLength != null ? poolLength.copy() : null;
        copy.wearingPosition = wearingPosition;
        copy.clockState = clockState;
        copy.isCallNotificationsEnabled = isCallNotificationsEnabled;
        return copy;
    }
}
