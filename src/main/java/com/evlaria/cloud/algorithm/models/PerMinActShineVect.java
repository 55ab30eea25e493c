/*
 * Wraps a native vector through EvlariaDataModelsJNI. The Java object keeps only the vector's
 * address and whether it must free it. It can create an empty vector and append records.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of per-minute activity records, each a run of minutes from one start time.
 */
public class PerMinActShineVect {
    /**
     * Address of the native vector, set to 0 once delete has run.
     */
    private long swigCPtr;
    /**
     * When true, delete frees the native vector; the flag is cleared first so the vector is freed
     * at most once.
     */
    protected boolean swigCMemOwn;

    protected PerMinActShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PerMinActShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_PerMinActShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public PerMinActShineVect() {
        this(EvlariaDataModelsJNI.new_PerMinActShineVect__SWIG_0(), true);
    }

    public void add(PerMinActShine x) {
        EvlariaDataModelsJNI.PerMinActShineVect_add(swigCPtr, this, PerMinActShine.getCPtr(x), x);
    }
}
