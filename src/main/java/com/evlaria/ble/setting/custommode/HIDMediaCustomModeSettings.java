/*
 * The same fields as the keyboard mapping, typed HID_MEDIA, meant for the consumer-page key codes.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class HIDMediaCustomModeSettings extends HIDKeyboardCustomModeSettings {
    public HIDMediaCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, CustomModeEnum.KeyCode key, boolean enabled) {
        super(CustomModeEnum.CustomModeType.HID_MEDIA, modifier, secondAction, key, enabled);
    }
}
