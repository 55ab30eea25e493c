/*
 * The plain mapping, typed TRACKER, with only the modifier and second action.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class TrackerCustomModeSettings extends CustomModeSettings {
    public TrackerCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction) {
        super(CustomModeEnum.CustomModeType.TRACKER, modifier, secondAction);
    }
}
