/*
 * Owns a native ACE entry vector that is handed by address to the Shine session algorithm. This
 * class has no method to add or read entries, so callers can only supply a new, empty vector.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of ACE entries: spans the tracker classified as one activity type.
 */
public class ACEEntryVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ACEEntryVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null handle maps to address 0 instead of throwing.
     */
    public static long getCPtr(ACEEntryVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ACEEntryVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ACEEntryVect() {
        this(EvlariaDataModelsJNI.new_ACEEntryVect__SWIG_0(), true);
    }
}
