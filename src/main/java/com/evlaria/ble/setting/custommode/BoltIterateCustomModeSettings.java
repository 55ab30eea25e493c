/*
 * A Bolt mapping that adds a step to the reversed flag and level it inherits. It is typed
 * BOLT_ITERATE through the level class's protected constructor.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class BoltIterateCustomModeSettings extends BoltLevelCustomModeSettings {
    private short mStep;

    public BoltIterateCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, boolean reversed, short level, short step) {
        super(CustomModeEnum.CustomModeType.BOLT_ITERATE, modifier, secondAction, reversed, level);
        mStep = step;
    }

    public short getStep() {
        return mStep;
    }
}
