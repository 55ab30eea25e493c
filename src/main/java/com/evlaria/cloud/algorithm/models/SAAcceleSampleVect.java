/*
 * Keeps phone samples in a native vector: add appends a sample by its native address, and size and
 * get read them back by index.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of phone accelerometer samples for the stand-alone sleep algorithm.
 */
public class SAAcceleSampleVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SAAcceleSampleVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SAAcceleSampleVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SAAcceleSampleVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SAAcceleSampleVect() {
        this(EvlariaDataModelsJNI.new_SAAcceleSampleVect__SWIG_0(), true);
    }

    /**
     * The element is passed by its native address, and a null sample gives address 0.
     */
    public void add(SAAcceleSample x) {
        EvlariaDataModelsJNI.SAAcceleSampleVect_add(swigCPtr, this, SAAcceleSample.getCPtr(x), x);
    }

    public long size() {
        return EvlariaDataModelsJNI.SAAcceleSampleVect_size(swigCPtr, this);
    }

    /**
     * The returned wrapper is made with ownership false, so its delete and finalize free nothing
     * and the vector must stay alive while it is used. size returns a long but the index here is
     * an int.
     */
    public SAAcceleSample get(int i) {
        return new SAAcceleSample(EvlariaDataModelsJNI.SAAcceleSampleVect_get(swigCPtr, this, i), false);
    }
}
