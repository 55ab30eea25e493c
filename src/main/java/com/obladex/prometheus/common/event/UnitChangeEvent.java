/*
 * Holds the new weight and distance unit codes, set by the poster and read by subscribers; both
 * read as 0 until they are set.
 */
package com.obladex.prometheus.common.event;

/**
 * The weight and distance units the user now shows.
 */
public class UnitChangeEvent {

    private int mChangedWeightUnit;
    private int mChangedDistanceUnit;

    public int getChangedWeightUnit() {
        return mChangedWeightUnit;
    }

    public void setChangedWeightUnit(int unit) {
        mChangedWeightUnit = unit;
    }

    public int getChangedDistanceUnit() {
        return mChangedDistanceUnit;
    }

    public void setChangedDistanceUnit(int unit) {
        mChangedDistanceUnit = unit;
    }
}
