/*
 * Lets Java create an empty native vector of entries, hand its address out through getCPtr, and
 * free it with delete or at finalization.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of swim-lap entries.
 */
public class SWLEntryVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SWLEntryVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Returns 0 for null, so callers can pass a missing vector without a NullPointerException.
     */
    public static long getCPtr(SWLEntryVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SWLEntryVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SWLEntryVect() {
        this(EvlariaDataModelsJNI.new_SWLEntryVect__SWIG_0(), true);
    }
}
