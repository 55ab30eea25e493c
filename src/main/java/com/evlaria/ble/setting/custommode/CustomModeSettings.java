package com.evlaria.ble.setting.custommode;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

/**
 * One button mapping: the user event it changes (the modifier), the animation played as its
 * second action, and what the mode type adds in its subclass.
 */
public abstract class CustomModeSettings {
    private CustomModeEnum.CustomModeType mType;
    private CustomModeEnum.UserEventNumber mModifier;
    private CustomModeEnum.AnimNumber mSecondAction;

    protected CustomModeSettings(CustomModeEnum.CustomModeType type, CustomModeEnum.UserEventNumber modifier, CustomModeEnum.AnimNumber secondAction) {
        mType = type;
        mModifier = modifier;
        mSecondAction = secondAction;
    }

    public CustomModeEnum.CustomModeType getType() {
        return mType;
    }

    public CustomModeEnum.UserEventNumber getModifier() {
        return mModifier;
    }

    public CustomModeEnum.AnimNumber getSecondAction() {
        return mSecondAction;
    }

    @Override
    public String toString() {
        return mType + " " + mModifier + " " + mSecondAction;
    }
}
