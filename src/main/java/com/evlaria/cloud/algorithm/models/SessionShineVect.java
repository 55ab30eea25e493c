/*
 * Native session vector that is created empty from Java, filled with add and read by index. It has
 * no getCPtr, so its address stays private to this class.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * A native vector of sessions. Adding copies only the SessionShine part of a derived session.
 */
public class SessionShineVect {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SessionShineVect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_SessionShineVect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SessionShineVect() {
        this(EvlariaDataModelsJNI.new_SessionShineVect__SWIG_0(), true);
    }

    /**
     * A null session is passed as address 0.
     */
    public void add(SessionShine x) {
        EvlariaDataModelsJNI.SessionShineVect_add(swigCPtr, this, SessionShine.getCPtr(x), x);
    }

    public boolean isEmpty() {
        return EvlariaDataModelsJNI.SessionShineVect_isEmpty(swigCPtr, this);
    }

    public long size() {
        return EvlariaDataModelsJNI.SessionShineVect_size(swigCPtr, this);
    }

    /**
     * Returns a non-owning view of the element; its delete and finalize free nothing, so the
     * vector must outlive it.
     */
    public SessionShine get(int i) {
        return new SessionShine(EvlariaDataModelsJNI.SessionShineVect_get(swigCPtr, this, i), false);
    }
}
