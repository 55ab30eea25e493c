package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.GraphItemShineVect;

/**
 * Java handle for the native graph-item algorithm, which averages the points of activities over
 * the buckets of the day graph.
 */
public class GraphItemShineAlgorithm {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected GraphItemShineAlgorithm(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public GraphItemShineAlgorithm() {
        this(EvlariaDataModelsJNI.new_GraphItemShineAlgorithm(), true);
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_GraphItemShineAlgorithm(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Fills the first vector with items of GRAPH_RESOLUTION minutes and the second with hourly
     * ones.
     */
    public int buildGraphItems(ActivityShineVect activities, GraphItemShineVect graphItems, GraphItemShineVect hourlyGraphItems) {
        return EvlariaDataModelsJNI.GraphItemShineAlgorithm_buildGraphItems(swigCPtr, this, ActivityShineVect.getCPtr(activities), activities, GraphItemShineVect.getCPtr(graphItems), graphItems, GraphItemShineVect.getCPtr(hourlyGraphItems), hourlyGraphItems);
    }
}
