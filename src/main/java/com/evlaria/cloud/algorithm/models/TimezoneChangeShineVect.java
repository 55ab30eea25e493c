/*
 * Creates an empty native vector of timezone changes owned by this object and exposes its address
 * through getCPtr. It is freed at most once through delete or finalize.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of timezone changes.
 */
public class TimezoneChangeShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected TimezoneChangeShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(TimezoneChangeShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * The pointer is zeroed even when not owned, so later calls do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_TimezoneChangeShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public TimezoneChangeShineVect() {
        this(EvlariaDataModelsJNI.new_TimezoneChangeShineVect__SWIG_0(), true);
    }
}
