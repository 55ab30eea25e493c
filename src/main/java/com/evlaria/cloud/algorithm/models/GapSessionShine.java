/*
 * Views a native gap session through its derived address while SessionShine holds the upcast one;
 * it adds no Java fields of its own.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A gap session: the points, steps and calories earned between activity sessions.
 */
public class GapSessionShine extends SessionShine {
    private long swigCPtr;

    protected GapSessionShine(long cPtr, boolean cMemoryOwn) {
        super(EvlariaDataModelsJNI.GapSessionShine_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            // Wrappers from GapSessionShineVect.get are created without ownership, so they skip
            // this free.
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_GapSessionShine(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }
}
