/*
 * Holds a device's original settings and an editing copy, and reports which individual fields
 * differ between them. collectChanges rebuilds the editing copy from the original and lets each
 * controller write its edits into it; the is...Changed methods are meant to be read after that.
 */
package com.obladex.prometheus.ui.device;

import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.model.PoolLengthMeasurement;
import com.obladex.prometheus.ui.device.controller.SettingsController;

import java.util.List;

public class SettingsValue {
    private final static String TAG = SettingsValue.class.getSimpleName();
    private static final boolean DEBUG        = false;

    public DeviceSettings originSettings  = new DeviceSettings();
    /**
     * Copied once at construction; if originSettings is replaced later, this stays stale until
     * collectChanges rebuilds it.
     */
    public DeviceSettings editingSettings = originSettings.copy();

    public boolean collectChanges(List<SettingsController> controllers) {
        boolean hasChanged = false;
        // Starting from a fresh copy means that edits undone in a controller are not kept from an
        // earlier pass.
        editingSettings = originSettings.copy();
        for (SettingsController controller : controllers) {
            // The non-short-circuit |= makes every controller write into editingSettings, even
            // after one has already reported a change.
            hasChanged |= controller.collectChanges(editingSettings);
        }
        return hasChanged;
    }

    /**
     * @return whether editingSettings has a wearing position that differs from originSettings' one (ignoring case)
     */
    public boolean isWearingPositionChanged() {
        // A null editing position always counts as unchanged, even when the original has a value.
        return editingSettings.wearingPosition != null &&
                !editingSettings.wearingPosition.equalsIgnoreCase(originSettings.wearingPosition);
    }

    public boolean isActivityTaggingEnabledChanged() {
        boolean changed = editingSettings.isActivityTaggingEnabled ^ originSettings.isActivityTaggingEnabled;
        return changed;
    }

    public boolean isActivityTaggingTypeChanged() {
        return editingSettings.activityTaggingType != originSettings.activityTaggingType;
    }

    public boolean isLapCountingEnabledChanged() {
        boolean changed = originSettings.isLapCountingEnabled ^ editingSettings.isLapCountingEnabled;
        return changed;
    }
    public boolean isPoolLengthChanged() {
        // Changed whenever PoolLengthMeasurement.compare does not report the two pool lengths as
        // matching.
        return !PoolLengthMeasurement.compare(originSettings.poolLength, editingSettings.poolLength);
    }

    public boolean isClockStateChanged() {
        return editingSettings.clockState != originSettings.clockState;
    }

    public boolean isCallNotificationsEnabledChanged() {
        boolean changed = editingSettings.isCallNotificationsEnabled ^ originSettings.isCallNotificationsEnabled;
        return changed;
    }
}
