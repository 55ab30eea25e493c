/*
 * Keeps per-minute motion records in a native vector that can be emptied with clear, refilled with
 * add and read by index with size and get.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of per-minute motion summaries for the stand-alone sleep algorithm.
 */
public class SAMinuteDataVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SAMinuteDataVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SAMinuteDataVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SAMinuteDataVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SAMinuteDataVect() {
        this(EvlariaDataModelsJNI.new_SAMinuteDataVect__SWIG_0(), true);
    }

    /**
     * Only the contents are cleared; swigCPtr and ownership are unchanged, so add can follow right
     * away.
     */
    public void clear() {
        EvlariaDataModelsJNI.SAMinuteDataVect_clear(swigCPtr, this);
    }

    public void add(SAMinuteData x) {
        EvlariaDataModelsJNI.SAMinuteDataVect_add(swigCPtr, this, SAMinuteData.getCPtr(x), x);
    }

    public long size() {
        return EvlariaDataModelsJNI.SAMinuteDataVect_size(swigCPtr, this);
    }

    /**
     * Wraps the element with ownership false, so deleting or finalizing the wrapper never frees
     * it; keep the vector alive while the wrapper is in use.
     */
    public SAMinuteData get(int i) {
        return new SAMinuteData(EvlariaDataModelsJNI.SAMinuteDataVect_get(swigCPtr, this, i), false);
    }
}
