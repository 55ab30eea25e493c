/*
 * Owns a native vector of tracker activity files, each built as a BinaryFileShine and appended
 * with add. It has no getter, so it can only be filled from Java, not read.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of activity files read from a tracker.
 */
public class BinaryFileShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected BinaryFileShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(BinaryFileShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_BinaryFileShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public BinaryFileShineVect() {
        this(EvlariaDataModelsJNI.new_BinaryFileShineVect__SWIG_0(), true);
    }

    /**
     * A null file, or one whose delete has already run, is sent as address 0.
     */
    public void add(BinaryFileShine x) {
        EvlariaDataModelsJNI.BinaryFileShineVect_add(swigCPtr, this, BinaryFileShine.getCPtr(x), x);
    }
}
