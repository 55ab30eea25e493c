package com.evlaria.cloud.algorithm.models;

/**
 * A sleep session as shown to the user, marked as found automatically or tagged by the user.
 */
public class UserSleepSessionShine extends SleepSessionShine {
    private long swigCPtr;

    protected UserSleepSessionShine(long cPtr, boolean cMemoryOwn) {
        super(EvlariaDataModelsJNI.UserSleepSessionShine_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_UserSleepSessionShine(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    public int getIsAutoDetected() {
        return EvlariaDataModelsJNI.UserSleepSessionShine_isAutoDetected_get(swigCPtr, this);
    }
}
