/*
 * Read-only view of a native session record: each getter fetches one field through
 * EvlariaDataModelsJNI on every call. There is no public constructor, so instances come from
 * SessionShineVect.get or other package code.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A session found by the activity algorithms: start, duration in seconds, points, steps, distance
 * in miles and calories.
 */
public class SessionShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    /**
     * cMemoryOwn decides whether delete frees the record; views made by SessionShineVect.get pass
     * false.
     */
    protected SessionShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SessionShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SessionShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Start and duration are returned as the native ints with no conversion here.
     */
    public int getStartTime() {
        return EvlariaDataModelsJNI.SessionShine_startTime_get(swigCPtr, this);
    }

    public int getDuration() {
        return EvlariaDataModelsJNI.SessionShine_duration_get(swigCPtr, this);
    }

    public int getPoint() {
        return EvlariaDataModelsJNI.SessionShine_point_get(swigCPtr, this);
    }

    /**
     * Maps the native number to SessionType; a number with no matching constant makes swigToEnum
     * throw IllegalArgumentException.
     */
    public SessionType getSType() {
        return SessionType.swigToEnum(EvlariaDataModelsJNI.SessionShine_sType_get(swigCPtr, this));
    }

    public float getDistance() {
        return EvlariaDataModelsJNI.SessionShine_distance_get(swigCPtr, this);
    }

    public float getCalorie() {
        return EvlariaDataModelsJNI.SessionShine_calorie_get(swigCPtr, this);
    }

    public int getStep() {
        return EvlariaDataModelsJNI.SessionShine_step_get(swigCPtr, this);
    }
}
