package com.evlaria.cloud.algorithm.models;

/**
 * One minute of phone motion: its start, the variance of the acceleration, the tilt from the
 * minute before and the steps.
 */
public class SAMinuteData {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SAMinuteData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SAMinuteData obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SAMinuteData(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void setTilt(int value) {
        EvlariaDataModelsJNI.SAMinuteData_tilt_set(swigCPtr, this, value);
    }
}
