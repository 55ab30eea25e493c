/*
 * Owns one native activity record that callers build with setters and then add to an
 * ActivityShineVect for the session and graph algorithms. Every setter writes straight to the
 * native field. There are no getters, so the values cannot be read back from Java.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * The activity of a minute, or of a run of minutes: its times, tag, points, variance of the
 * motion, steps and taps.
 */
public class ActivityShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ActivityShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ActivityShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivityShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivityShine() {
        this(EvlariaDataModelsJNI.new_ActivityShine__SWIG_2(), true);
    }

    /**
     * The time is an int, so it must fit in 32 bits before it is passed.
     */
    public void setStartTime(int value) {
        EvlariaDataModelsJNI.ActivityShine_startTime_set(swigCPtr, this, value);
    }

    public void setEndTime(int value) {
        EvlariaDataModelsJNI.ActivityShine_endTime_set(swigCPtr, this, value);
    }

    /**
     * Point and variance are set independently, and nothing in Java checks their range.
     */
    public void setPoint(int value) {
        EvlariaDataModelsJNI.ActivityShine_point_set(swigCPtr, this, value);
    }

    public void setVariance(int value) {
        EvlariaDataModelsJNI.ActivityShine_variance_set(swigCPtr, this, value);
    }

    public void setBipedalCount(int value) {
        EvlariaDataModelsJNI.ActivityShine_bipedalCount_set(swigCPtr, this, value);
    }
}
