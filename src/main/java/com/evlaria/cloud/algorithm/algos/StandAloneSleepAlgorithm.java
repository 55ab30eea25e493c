/*
 * Wraps a native sleep algorithm that works in two steps. getMinuteDataFromSamples turns
 * accelerometer samples into minute data, and buildSleepSession turns that minute data into sleep
 * sessions. The same SAMinuteDataVect can be the output of the first step and the input of the
 * second. The handle frees its native object once, through delete or finalize.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.SAAcceleSampleVect;
import com.evlaria.cloud.algorithm.models.SAMinuteDataVect;
import com.evlaria.cloud.algorithm.models.SleepSessionShineVect;

/**
 * Java handle for the native sleep algorithm that works from the phone's accelerometer alone:
 * samples become minute data, and minute data a sleep session.
 */
public class StandAloneSleepAlgorithm {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected StandAloneSleepAlgorithm(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Clears ownership before the free and zeroes the address after it, so repeated or concurrent
     * calls free the object at most once.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_StandAloneSleepAlgorithm(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public StandAloneSleepAlgorithm() {
        this(EvlariaDataModelsJNI.new_StandAloneSleepAlgorithm(), true);
    }

    public int buildSleepSession(SAMinuteDataVect saMinuteDataVect, SleepSessionShineVect sleepSessionShineVect) {
        return EvlariaDataModelsJNI.StandAloneSleepAlgorithm_buildSleepSession(swigCPtr, this, SAMinuteDataVect.getCPtr(saMinuteDataVect), saMinuteDataVect, SleepSessionShineVect.getCPtr(sleepSessionShineVect), sleepSessionShineVect);
    }

    /**
     * getCPtr passes a null vector as address 0.
     */
    public int getMinuteDataFromSamples(SAAcceleSampleVect saAcceleSampleVect, SAMinuteDataVect saMinuteDataVect) {
        return EvlariaDataModelsJNI.StandAloneSleepAlgorithm_getMinuteDataFromSamples(swigCPtr, this, SAAcceleSampleVect.getCPtr(saAcceleSampleVect), saAcceleSampleVect, SAMinuteDataVect.getCPtr(saMinuteDataVect), saMinuteDataVect);
    }
}
