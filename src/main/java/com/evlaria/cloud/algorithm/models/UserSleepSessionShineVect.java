/*
 * Native vector of user-facing sleep sessions, created empty from Java and read with size and get.
 * Elements come back as UserSleepSessionShine, so both the base and the subclass fields can be
 * read.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of the sleep sessions shown to the user.
 */
public class UserSleepSessionShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected UserSleepSessionShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UserSleepSessionShineVect obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_UserSleepSessionShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public UserSleepSessionShineVect() {
        this(EvlariaDataModelsJNI.new_UserSleepSessionShineVect__SWIG_0(), true);
    }

    public long size() {
        return EvlariaDataModelsJNI.UserSleepSessionShineVect_size(swigCPtr, this);
    }

    /**
     * The wrapper is non-owning: its constructor upcasts the same address for the base part, and
     * deleting it frees nothing.
     */
    public UserSleepSessionShine get(int i) {
        return new UserSleepSessionShine(EvlariaDataModelsJNI.UserSleepSessionShineVect_get(swigCPtr, this, i), false);
    }
}
