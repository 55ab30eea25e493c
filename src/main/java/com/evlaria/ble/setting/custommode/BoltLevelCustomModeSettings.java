/*
 * A Bolt level mapping: reversed flag plus a level. The public constructor types it BOLT_LEVEL.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class BoltLevelCustomModeSettings extends BoltAutoCustomModeSettings {
    private short mLevel;

    public BoltLevelCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, boolean reversed, short level) {
        this(CustomModeEnum.CustomModeType.BOLT_LEVEL, modifier, secondAction, reversed, level);
    }

    /**
     * Used by BoltIterateCustomModeSettings to pass BOLT_ITERATE while still storing the level.
     */
    protected BoltLevelCustomModeSettings(CustomModeEnum.CustomModeType type, CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, boolean reversed, short level) {
        super(type, modifier, secondAction, reversed);
        mLevel = level;
    }

    public short getLevel() {
        return mLevel;
    }
}
