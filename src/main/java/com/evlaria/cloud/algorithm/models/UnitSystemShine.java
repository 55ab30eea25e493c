/*
 * Each constant's number is read from native code when the enum loads, and swigValue hands it
 * back, as ProfileShine.setDisplayUnit does.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * Unit system of the profile.
 */
public enum UnitSystemShine {
    SI(EvlariaDataModelsJNI.SI_get()),
    US(EvlariaDataModelsJNI.US_get());

    private final int swigValue;

    UnitSystemShine(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }
}
