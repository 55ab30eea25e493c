/*
 * Owns one native activity-tag change record. It is filled through its setters and then added to
 * an ActivityChangeTagShineVect for buildUserSessions. Each setter writes straight into the native
 * object, so Java keeps no copy of the values.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A change of the activity-tag setting: from its time on, a session tagged on the tracker is of
 * its activity type.
 */
public class ActivityChangeTagShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ActivityChangeTagShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ActivityChangeTagShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivityChangeTagShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivityChangeTagShine() {
        this(EvlariaDataModelsJNI.new_ActivityChangeTagShine__SWIG_2(), true);
    }

    public void setType(ActivityTypeShine value) {
        // A null type throws NullPointerException here, before any native call, because swigValue
        // is read from it.
        EvlariaDataModelsJNI.ActivityChangeTagShine_type_set(swigCPtr, this, value.swigValue());
    }

    /**
     * The time is an int, so it must fit in 32 bits.
     */
    public void setTimestamp(int value) {
        EvlariaDataModelsJNI.ActivityChangeTagShine_timestamp_set(swigCPtr, this, value);
    }
}
