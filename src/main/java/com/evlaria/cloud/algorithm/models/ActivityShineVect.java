/*
 * Owns a native vector of activities that callers fill with add and pass to buildActivitySession
 * or buildGraphItems. It has no getter, so what was added cannot be read back from Java.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of activities, one per minute or per merged run of minutes.
 */
public class ActivityShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ActivityShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ActivityShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivityShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivityShineVect() {
        this(EvlariaDataModelsJNI.new_ActivityShineVect__SWIG_0(), true);
    }

    /**
     * Sends the element by address; a null element, or one already deleted, is sent as address 0.
     */
    public void add(ActivityShine x) {
        EvlariaDataModelsJNI.ActivityShineVect_add(swigCPtr, this, ActivityShine.getCPtr(x), x);
    }
}
