/*
 * Read-only view of a native sleep session: each getter reads one field through
 * EvlariaDataModelsJNI, and getStateChanges exposes its list of state changes. Instances are made
 * by package code such as SleepSessionShineVect.get, or as the base part of UserSleepSessionShine.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A sleep session: start, duration in seconds, minutes asleep and in deep sleep, bookmark and
 * quality.
 */
public class SleepSessionShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    /**
     * UserSleepSessionShine passes an upcast address here, so the base getters also work on its
     * session.
     */
    protected SleepSessionShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SleepSessionShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SleepSessionShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public int getStartTime() {
        return EvlariaDataModelsJNI.SleepSessionShine_startTime_get(swigCPtr, this);
    }

    public int getDuration() {
        return EvlariaDataModelsJNI.SleepSessionShine_duration_get(swigCPtr, this);
    }

    public int getSleepMinute() {
        return EvlariaDataModelsJNI.SleepSessionShine_sleepMinute_get(swigCPtr, this);
    }

    public int getDeepSleepMinute() {
        return EvlariaDataModelsJNI.SleepSessionShine_deepSleepMinute_get(swigCPtr, this);
    }

    /**
     * The session's own vector: valid while the session is.
     */
    public SleepStateShineVect getStateChanges() {
        // A new wrapper is made on each call, and SleepStateShineVect has no delete or finalize,
        // so nothing is ever freed through it.
        return new SleepStateShineVect(EvlariaDataModelsJNI.SleepSessionShine_stateChanges_get(swigCPtr, this));
    }
}
