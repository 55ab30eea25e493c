/*
 * Only manages the lifetime of a native string vector. The protected constructor takes an existing
 * address, getCPtr exposes it, and delete or finalize frees it once if owned.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of strings.
 */
public class StringVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected StringVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(StringVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_StringVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
