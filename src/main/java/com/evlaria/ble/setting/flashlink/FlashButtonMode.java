/*
 * Button modes, each holding a byte id from 0 to 5 in declaration order.
 */
package com.evlaria.ble.setting.flashlink;

/**
 * What the tracker's button does.
 */
public enum FlashButtonMode {
    TRACKER(0), SELFIE(1), MUSIC(2), PRESCO(3), BOLT_CONTROL(4), CUSTOM_MODE(5);

    private final byte mId;

    FlashButtonMode(int id) {
        mId = (byte) id;
    }

    public byte getId() {
        return mId;
    }
}
