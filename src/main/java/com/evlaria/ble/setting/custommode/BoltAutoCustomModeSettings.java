/*
 * A Bolt auto button mapping that adds a reversed flag to the base fields. The public constructor
 * fixes the type to BOLT_AUTO.
 */
package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

public class BoltAutoCustomModeSettings extends CustomModeSettings {
    private boolean mReversed;

    public BoltAutoCustomModeSettings(CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, boolean reversed) {
        this(CustomModeEnum.CustomModeType.BOLT_AUTO, modifier, secondAction, reversed);
    }

    /**
     * Lets the level and iterate subclasses keep this flag while passing their own type.
     */
    protected BoltAutoCustomModeSettings(CustomModeEnum.CustomModeType type, CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction, boolean reversed) {
        super(type, modifier, secondAction);
        mReversed = reversed;
    }

    public boolean isReversed() {
        return mReversed;
    }
}
