/*
 * Owns a native per-minute activity record that starts at a given time and time-zone offset and
 * grows through add calls. Values go straight to the native object, and nothing in Java keeps or
 * returns them.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * Per-minute activity from one start time: points, variance, steps, double and triple taps and tag
 * of each minute.
 */
public class PerMinActShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected PerMinActShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PerMinActShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_PerMinActShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * The time-zone offset is given in minutes.
     */
    public PerMinActShine(int startTime, int timezoneOffsetInMinute) {
        this(EvlariaDataModelsJNI.new_PerMinActShine__SWIG_0(startTime, timezoneOffsetInMinute), true);
    }

    /**
     * The arguments go in this order: point, variance, steps, then the double-tap and triple-tap
     * counts.
     */
    public void add(int point, int variance, int step, int doubleTapCount, int tripleTapCount) {
        EvlariaDataModelsJNI.PerMinActShine_add__SWIG_1(swigCPtr, this, point, variance, step, doubleTapCount, tripleTapCount);
    }
}
