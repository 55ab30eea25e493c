/*
 * Owns a native vector of activity sessions that the session algorithms fill and callers read with
 * size and get. Each element comes back as a new wrapper that does not own its native object, so
 * deleting it runs no native free.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of activity sessions, filled by the session algorithms.
 */
public class ActivitySessionShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ActivitySessionShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ActivitySessionShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivitySessionShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivitySessionShineVect() {
        this(EvlariaDataModelsJNI.new_ActivitySessionShineVect__SWIG_0(), true);
    }

    public boolean isEmpty() {
        return EvlariaDataModelsJNI.ActivitySessionShineVect_isEmpty(swigCPtr, this);
    }

    /**
     * Returns a long while get takes an int, so a loop index must be narrowed from size().
     */
    public long size() {
        return EvlariaDataModelsJNI.ActivitySessionShineVect_size(swigCPtr, this);
    }

    /**
     * Builds a new wrapper on each call, so two calls with the same index give distinct Java
     * objects; i is not range-checked in Java.
     */
    public ActivitySessionShine get(int i) {
        return new ActivitySessionShine(EvlariaDataModelsJNI.ActivitySessionShineVect_get(swigCPtr, this, i), false);
    }
}
