package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of a sleep session's state changes. Despite its name, its elements are
 * SleepStateChangeShine.
 */
public class SleepStateShineVect {
    private long swigCPtr;

    protected SleepStateShineVect(long cPtr) {
        swigCPtr = cPtr;
    }

    public long size() {
        return EvlariaDataModelsJNI.SleepStateShineVect_size(swigCPtr, this);
    }

    public SleepStateChangeShine get(int i) {
        return new SleepStateChangeShine(EvlariaDataModelsJNI.SleepStateShineVect_get(swigCPtr, this, i));
    }
}
