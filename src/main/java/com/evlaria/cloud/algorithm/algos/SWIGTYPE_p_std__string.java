package com.evlaria.cloud.algorithm.algos;

/**
 * Opaque pointer to a native std::string.
 */
public class SWIGTYPE_p_std__string {
    private long swigCPtr;

    protected SWIGTYPE_p_std__string(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }
}
