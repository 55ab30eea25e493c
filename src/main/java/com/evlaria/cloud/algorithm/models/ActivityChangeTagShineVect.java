/*
 * Owns a native vector of tag changes that buildUserSessions reads; callers fill it with add
 * before that call.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of activity-tag setting changes.
 */
public class ActivityChangeTagShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ActivityChangeTagShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ActivityChangeTagShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivityChangeTagShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivityChangeTagShineVect() {
        this(EvlariaDataModelsJNI.new_ActivityChangeTagShineVect__SWIG_0(), true);
    }

    /**
     * Sends the element's address from getCPtr. A null element is sent as address 0 rather than
     * failing in Java, and so is an element whose delete has already run.
     */
    public void add(ActivityChangeTagShine x) {
        EvlariaDataModelsJNI.ActivityChangeTagShineVect_add(swigCPtr, this, ActivityChangeTagShine.getCPtr(x), x);
    }
}
