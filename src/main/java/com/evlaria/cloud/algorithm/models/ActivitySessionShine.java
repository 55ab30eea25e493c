/*
 * Views a native activity session through its derived address while SessionShine keeps the upcast
 * one. Each getter reads the native field on every call, and getType maps the native number back
 * to an ActivityTypeShine.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * An activity session: a SessionShine with its activity type, laps and the points before the type
 * adjustment.
 */
public class ActivitySessionShine extends SessionShine {
    private long swigCPtr;

    protected ActivitySessionShine(long cPtr, boolean cMemoryOwn) {
        super(EvlariaDataModelsJNI.ActivitySessionShine_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    /**
     * Elements from ActivitySessionShineVect.get are created without ownership, so for them this
     * delete skips the native free.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivitySessionShine(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    public ActivityTypeShine getType() {
        // swigToEnum throws IllegalArgumentException if the native type number matches no
        // constant.
        return ActivityTypeShine.swigToEnum(EvlariaDataModelsJNI.ActivitySessionShine_type_get(swigCPtr, this));
    }

    public int getLaps() {
        return EvlariaDataModelsJNI.ActivitySessionShine_laps_get(swigCPtr, this);
    }

    public int getRawPoint() {
        return EvlariaDataModelsJNI.ActivitySessionShine_rawPoint_get(swigCPtr, this);
    }
}
