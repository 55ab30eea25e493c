/*
 * Maps each activity type to a number that is fetched through EvlariaDataModelsJNI when the enum
 * initializes, so the numbers are not fixed in Java. swigValue turns a constant into its number
 * for native setters, and swigToEnum turns a native number back into a constant.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * Activity types of the algorithm library.
 */
public enum ActivityTypeShine {
    WALKING_TYPE(EvlariaDataModelsJNI.WALKING_TYPE_get()),
    RUNNING_TYPE(EvlariaDataModelsJNI.RUNNING_TYPE_get()),
    CYCLING_TYPE(EvlariaDataModelsJNI.CYCLING_TYPE_get()),
    DANCING_TYPE(EvlariaDataModelsJNI.DANCING_TYPE_get()),
    FOOTBALL_TYPE(EvlariaDataModelsJNI.FOOTBALL_TYPE_get()),
    BASKETBALL_TYPE(EvlariaDataModelsJNI.BASKETBALL_TYPE_get()),
    TENNIS_TYPE(EvlariaDataModelsJNI.TENNIS_TYPE_get()),
    SWIMMING_TYPE(EvlariaDataModelsJNI.SWIMMING_TYPE_get()),
    UNKNOWN_TYPE(EvlariaDataModelsJNI.UNKNOWN_TYPE_get()),
    YOGA_TYPE(EvlariaDataModelsJNI.YOGA_TYPE_get()),
    SLEEP_TYPE(EvlariaDataModelsJNI.SLEEP_TYPE_get());

    private final int swigValue;

    ActivityTypeShine(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Scans the constants in declaration order and returns the first match, so if two constants
     * shared a number the earlier one would win; an unknown number throws.
     */
    public static ActivityTypeShine swigToEnum(int swigValue) {
        for (ActivityTypeShine swigEnum : values()) {
            if (swigEnum.swigValue == swigValue) {
                return swigEnum;
            }
        }
        throw new IllegalArgumentException("No enum " + ActivityTypeShine.class + " with value " + swigValue);
    }
}
