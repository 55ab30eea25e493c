package com.evlaria.cloud.algorithm.algos;

/**
 * Opaque pointer to a native EvlariaDeviceType. A null handle passes a null pointer, which the
 * library reads as a Shine tracker.
 */
public class SWIGTYPE_p_EvlariaDeviceType {
    private long swigCPtr;

    protected SWIGTYPE_p_EvlariaDeviceType(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SWIGTYPE_p_EvlariaDeviceType obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
