package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of graph items.
 */
public class GraphItemShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected GraphItemShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(GraphItemShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_GraphItemShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
