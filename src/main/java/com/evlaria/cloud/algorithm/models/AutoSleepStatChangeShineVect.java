/*
 * Owns a native vector of auto-sleep changes. It has no add or get, so a Java caller can only
 * create it empty, pass its address and free it.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of auto-sleep setting changes.
 */
public class AutoSleepStatChangeShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected AutoSleepStatChangeShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(AutoSleepStatChangeShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Zeroing swigCPtr after the free makes any later call, including the one from finalize, do
     * nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_AutoSleepStatChangeShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public AutoSleepStatChangeShineVect() {
        this(EvlariaDataModelsJNI.new_AutoSleepStatChangeShineVect__SWIG_0(), true);
    }
}
