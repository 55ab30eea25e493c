/*
 * Owns a native vector of graph buckets that buildGraphItems fills, one vector for fine items and
 * one for hourly items. Callers read it back with size and get.
 */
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

    public GraphItemShineVect() {
        this(EvlariaDataModelsJNI.new_GraphItemShineVect__SWIG_0(), true);
    }

    public long size() {
        return EvlariaDataModelsJNI.GraphItemShineVect_size(swigCPtr, this);
    }

    /**
     * Wraps element i in a new GraphItemShine created without ownership, so its delete or finalize
     * runs no native free.
     */
    public GraphItemShine get(int i) {
        return new GraphItemShine(EvlariaDataModelsJNI.GraphItemShineVect_get(swigCPtr, this, i), false);
    }
}
