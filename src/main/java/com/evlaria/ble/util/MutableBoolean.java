package com.evlaria.ble.util;

/**
 * A flag a callback can set to answer its caller, e.g. to ask a sync to stop.
 */
public class MutableBoolean {
    private boolean mValue;

    public MutableBoolean(boolean value) {
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }
}
