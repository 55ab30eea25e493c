/*
 * Each gender's number is fetched through EvlariaDataModelsJNI when the enum initializes, and
 * swigValue returns it for native calls.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * Gender of the profile.
 */
public enum GenderShine {
    MALE(EvlariaDataModelsJNI.MALE_get()),
    FEMALE(EvlariaDataModelsJNI.FEMALE_get());

    private final int swigValue;

    GenderShine(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }
}
