/*
 * Wraps a native profile whose fields are only written from Java. The no-argument constructor
 * allocates a profile this object owns, and each setter writes one field straight through
 * EvlariaDataModelsJNI. delete or finalization frees it.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * The user profile the algorithms use: height in inches, weight in pounds, age, gender and display
 * unit.
 */
public class ProfileShine {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ProfileShine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ProfileShine obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Frees the native profile only if owned, then zeroes the address, so later calls, including
     * the one from finalize, do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ProfileShine(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ProfileShine() {
        this(EvlariaDataModelsJNI.new_ProfileShine__SWIG_5(), true);
    }

    public void setHeight(float value) {
        EvlariaDataModelsJNI.ProfileShine_height_set(swigCPtr, this, value);
    }

    public void setWeight(float value) {
        EvlariaDataModelsJNI.ProfileShine_weight_set(swigCPtr, this, value);
    }

    public void setAge(long value) {
        EvlariaDataModelsJNI.ProfileShine_age_set(swigCPtr, this, value);
    }

    /**
     * Enum setters pass the constant's native number, so a null value throws NullPointerException
     * before any native call.
     */
    public void setGender(GenderShine value) {
        EvlariaDataModelsJNI.ProfileShine_gender_set(swigCPtr, this, value.swigValue());
    }

    public void setDisplayUnit(UnitSystemShine value) {
        EvlariaDataModelsJNI.ProfileShine_displayUnit_set(swigCPtr, this, value.swigValue());
    }
}
