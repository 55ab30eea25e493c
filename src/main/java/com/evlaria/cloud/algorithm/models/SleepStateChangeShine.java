package com.evlaria.cloud.algorithm.models;

/**
 * A change of sleep state: the minute of the session it starts at and the state (1 awake, 2 light,
 * 3 deep).
 */
public class SleepStateChangeShine {
    private long swigCPtr;

    protected SleepStateChangeShine(long cPtr) {
        swigCPtr = cPtr;
    }

    public int getIndex() {
        return EvlariaDataModelsJNI.SleepStateChangeShine_index_get(swigCPtr, this);
    }

    public int getState() {
        return EvlariaDataModelsJNI.SleepStateChangeShine_state_get(swigCPtr, this);
    }
}
