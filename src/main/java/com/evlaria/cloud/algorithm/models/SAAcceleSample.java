/*
 * Wraps one native sample record, and each getter and setter reads or writes one field of it
 * through EvlariaDataModelsJNI, so nothing is cached on the Java side. A sample made with the
 * public constructor is owned and freed here. One obtained from SAAcceleSampleVect.get only views
 * the vector's element.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * One phone accelerometer sample: time in seconds and acceleration in g.
 */
public class SAAcceleSample {
    private long swigCPtr;
    /**
     * False for views into a vector, in which case delete only forgets the address and frees
     * nothing.
     */
    protected boolean swigCMemOwn;

    protected SAAcceleSample(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(SAAcceleSample obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Synchronized and idempotent: the address is zeroed after the first call, so an explicit
     * delete followed by finalize frees the sample once.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SAAcceleSample(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SAAcceleSample() {
        this(EvlariaDataModelsJNI.new_SAAcceleSample(), true);
    }

    public void setTimestamp(double value) {
        EvlariaDataModelsJNI.SAAcceleSample_timestamp_set(swigCPtr, this, value);
    }

    public double getTimestamp() {
        return EvlariaDataModelsJNI.SAAcceleSample_timestamp_get(swigCPtr, this);
    }

    public void setX(double value) {
        EvlariaDataModelsJNI.SAAcceleSample_x_set(swigCPtr, this, value);
    }

    public double getX() {
        return EvlariaDataModelsJNI.SAAcceleSample_x_get(swigCPtr, this);
    }

    public void setY(double value) {
        EvlariaDataModelsJNI.SAAcceleSample_y_set(swigCPtr, this, value);
    }

    public double getY() {
        return EvlariaDataModelsJNI.SAAcceleSample_y_get(swigCPtr, this);
    }

    public void setZ(double value) {
        EvlariaDataModelsJNI.SAAcceleSample_z_set(swigCPtr, this, value);
    }

    public double getZ() {
        return EvlariaDataModelsJNI.SAAcceleSample_z_get(swigCPtr, this);
    }
}
