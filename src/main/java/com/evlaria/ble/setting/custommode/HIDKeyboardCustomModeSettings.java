/*
 * An HID keyboard mapping that adds a key code and an enabled flag to the base fields. The public
 * constructor types it HID_KEYBOARD; the protected one serves the media subclass.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class HIDKeyboardCustomModeSettings extends CustomModeSettings {
    private CustomModeEnum.KeyCode mKey;
    private boolean mEnabled;

    public HIDKeyboardCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, CustomModeEnum.KeyCode key, boolean enabled) {
        this(CustomModeEnum.CustomModeType.HID_KEYBOARD, modifier, secondAction, key, enabled);
    }

    protected HIDKeyboardCustomModeSettings(CustomModeEnum.CustomModeType type, CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, CustomModeEnum.KeyCode key, boolean enabled) {
        super(type, modifier, secondAction);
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
        // Extends the base text: for example "HID_KEYBOARD PLUTO_TRIPLE_TAP TRIPLE_PRESS_SUCCEEDED
        // KB_B true".
        return super.toString() + " " + mKey + " " + mEnabled;
    }
}
