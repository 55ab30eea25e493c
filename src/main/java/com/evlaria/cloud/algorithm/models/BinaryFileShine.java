package com.evlaria.cloud.algorithm.models;

/**
 * An activity file read from a tracker. Its data holds one byte per char, as ISO-8859-1 text does.
 */
public class BinaryFileShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected BinaryFileShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(BinaryFileShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_BinaryFileShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public BinaryFileShine(String data) {
        this(EvlariaDataModelsJNI.new_BinaryFileShine__SWIG_6(data), true);
    }
}
