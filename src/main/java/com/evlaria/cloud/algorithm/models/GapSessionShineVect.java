/*
 * Owns a native vector of gap sessions that the session algorithms fill and callers read with
 * isEmpty, size and get. In the two-step session build, one instance can take the gaps from
 * buildActivitySession and be passed on to buildUserSessions, and another can receive the
 * user-level gaps.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of gap sessions: the time between activity sessions that still earned points.
 */
public class GapSessionShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected GapSessionShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(GapSessionShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_GapSessionShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public GapSessionShineVect() {
        this(EvlariaDataModelsJNI.new_GapSessionShineVect__SWIG_0(), true);
    }

    public boolean isEmpty() {
        return EvlariaDataModelsJNI.GapSessionShineVect_isEmpty(swigCPtr, this);
    }

    public long size() {
        return EvlariaDataModelsJNI.GapSessionShineVect_size(swigCPtr, this);
    }

    /**
     * Each call wraps the element at i in a new GapSessionShine that does not own it, so deleting
     * that wrapper skips the native free; i is not range-checked in Java.
     */
    public GapSessionShine get(int i) {
        return new GapSessionShine(EvlariaDataModelsJNI.GapSessionShineVect_get(swigCPtr, this, i), false);
    }
}
