/*
 * Holds a raw native address that it never frees; getCPtr maps a null handle to 0.
 */
package com.evlaria.cloud.algorithm.algos;

/**
 * Opaque pointer to a native uint32_t.
 */
public class SWIGTYPE_p_uint32_t {
    private long swigCPtr;

    protected SWIGTYPE_p_uint32_t(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SWIGTYPE_p_uint32_t obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
