package com.evlaria.cloud.algorithm.models;

/**
 * One bucket of the day graph: its start and end time and the average points of its minutes.
 */
public class GraphItemShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected GraphItemShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_GraphItemShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public long getStartTime() {
        return EvlariaDataModelsJNI.GraphItemShine_startTime_get(swigCPtr, this);
    }

    /**
     * MARKER_VAL for a bucket without data.
     */
    public float getAveragePoint() {
        return EvlariaDataModelsJNI.GraphItemShine_averagePoint_get(swigCPtr, this);
    }
}
