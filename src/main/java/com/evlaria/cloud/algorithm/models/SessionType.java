package com.evlaria.cloud.algorithm.models;

/**
 * How a session was found: automatically, from swim laps, from the tracker's activity
 * classification or from user tags.
 */
public enum SessionType {
    SESSION_TYPE_AUTO(EvlariaDataModelsJNI.SESSION_TYPE_AUTO_get()),
    SESSION_TYPE_SWL(EvlariaDataModelsJNI.SESSION_TYPE_SWL_get()),
    SESSION_TYPE_ACE(EvlariaDataModelsJNI.SESSION_TYPE_ACE_get()),
    SESSION_TYPE_TAG(EvlariaDataModelsJNI.SESSION_TYPE_TAG_get());

    private final int swigValue;

    SessionType(int swigValue) {
        this.swigValue = swigValue;
    }

    public static SessionType swigToEnum(int swigValue) {
        for (SessionType swigEnum : values()) {
            if (swigEnum.swigValue == swigValue) {
                return swigEnum;
            }
        }
        throw new IllegalArgumentException("No enum " + SessionType.class + " with value " + swigValue);
    }
}
