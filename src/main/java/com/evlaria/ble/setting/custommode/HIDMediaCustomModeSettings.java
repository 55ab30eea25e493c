package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class HIDMediaCustomModeSettings extends CustomModeSettings {
    private CustomModeEnum.KeyCode mKey;
    private boolean mEnabled;

    public HIDMediaCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, CustomModeEnum.KeyCode key, boolean enabled) {
        super(CustomModeEnum.CustomModeType.HID_MEDIA, modifier, secondAction);
        mKey = key;
        mEnabled = enabled;
    }

    public CustomModeEnum.KeyCode getKey() {
        return mKey;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public String toString() {
        return super.toString() + " " + mKey + " " + mEnabled;
    }
}
