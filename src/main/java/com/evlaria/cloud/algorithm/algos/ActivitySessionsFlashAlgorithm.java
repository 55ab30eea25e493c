/*
 * Wraps a native Flash session algorithm behind a Java handle that is also a Shine algorithm
 * handle. The object holds two addresses: its own, and the upcast one kept by the superclass.
 * delete releases the derived object before the base clears its own address. Its
 * buildActivitySession is an overload that takes no ACE or swim-lap vectors. Its buildUserSessions
 * overrides the base method and goes through the Flash native entry point.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.ProfileShine;

/**
 * Java handle for the native activity-session algorithm of Flash trackers, which report no ACE or
 * swim-lap entries.
 */
public class ActivitySessionsFlashAlgorithm extends ActivitySessionsShineAlgorithm {
    /**
     * Address of the derived native object; the superclass keeps the upcast address separately.
     */
    private long swigCPtr;

    protected ActivitySessionsFlashAlgorithm(long cPtr, boolean cMemoryOwn) {
        // The superclass gets the address converted to the base type, so inherited calls reach the
        // right native subobject.
        super(EvlariaDataModelsJNI.ActivitySessionsFlashAlgorithm_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            // Ownership is cleared before the native free, so the super.delete call below finds
            // swigCMemOwn false and only zeroes its pointer instead of freeing a second time.
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivitySessionsFlashAlgorithm(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    public ActivitySessionsFlashAlgorithm() {
        this(EvlariaDataModelsJNI.new_ActivitySessionsFlashAlgorithm(), true);
    }

    public int buildActivitySession(ActivityShineVect activityShineVect, ActivitySessionShineVect activitySessionShineVect, GapSessionShineVect gapSessionShineVect) {
        return EvlariaDataModelsJNI.ActivitySessionsFlashAlgorithm_buildActivitySession(swigCPtr, this, ActivityShineVect.getCPtr(activityShineVect), activityShineVect, ActivitySessionShineVect.getCPtr(activitySessionShineVect), activitySessionShineVect, GapSessionShineVect.getCPtr(gapSessionShineVect), gapSessionShineVect);
    }

    public int buildUserSessions(ActivitySessionShineVect activitySessionShineVect, GapSessionShineVect gapSessionShineVect, ActivitySessionShineVect newActivitySessionShineVect, GapSessionShineVect newGapSessionShineVect, ActivityChangeTagShineVect activityChangeTagShineVect, ProfileShine profileShine) {
        return EvlariaDataModelsJNI.ActivitySessionsFlashAlgorithm_buildUserSessions(swigCPtr, this, ActivitySessionShineVect.getCPtr(activitySessionShineVect), activitySessionShineVect, GapSessionShineVect.getCPtr(gapSessionShineVect), gapSessionShineVect, ActivitySessionShineVect.getCPtr(newActivitySessionShineVect), newActivitySessionShineVect, GapSessionShineVect.getCPtr(newGapSessionShineVect), newGapSessionShineVect, ActivityChangeTagShineVect.getCPtr(activityChangeTagShineVect), activityChangeTagShineVect, ProfileShine.getCPtr(profileShine), profileShine);
    }
}
