/*
 * Native vector of sleep sessions that Java can create empty, clear and read by index. It has no
 * add method, so filling it is left to calls that take its address from getCPtr.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of sleep sessions.
 */
public class SleepSessionShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SleepSessionShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SleepSessionShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SleepSessionShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SleepSessionShineVect() {
        this(EvlariaDataModelsJNI.new_SleepSessionShineVect__SWIG_0(), true);
    }

    /**
     * Clears the contents only; the address and ownership are kept.
     */
    public void clear() {
        EvlariaDataModelsJNI.SleepSessionShineVect_clear(swigCPtr, this);
    }

    public long size() {
        return EvlariaDataModelsJNI.SleepSessionShineVect_size(swigCPtr, this);
    }

    /**
     * The session wrapper does not own its element and must not be used after the vector is freed.
     */
    public SleepSessionShine get(int i) {
        return new SleepSessionShine(EvlariaDataModelsJNI.SleepSessionShineVect_get(swigCPtr, this, i), false);
    }
}
