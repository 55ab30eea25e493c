/*
 * Wraps a native Shine session algorithm whose address is kept in swigCPtr; the owned flag decides
 * whether this handle frees it. Sessions are built in two calls: buildActivitySession fills
 * activity and gap session vectors, then buildUserSessions reads them, with tag changes and a
 * profile, and fills a second pair. After delete has run the pointer is 0, and any later call
 * passes that 0 to the native side.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ACEEntryVect;
import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.ProfileShine;
import com.evlaria.cloud.algorithm.models.SWLEntryVect;

/**
 * Java handle for the native activity-session algorithm of Shine trackers. buildActivitySession
 * finds activity and gap sessions in activities; buildUserSessions turns them into the sessions
 * shown to the user.
 */
public class ActivitySessionsShineAlgorithm {
    private long swigCPtr;
    /**
     * True when this handle created the native object and must free it; subclasses clear it in
     * their own delete so that the object is freed only once.
     */
    protected boolean swigCMemOwn;

    protected ActivitySessionsShineAlgorithm(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Lets the garbage collector release the native object when delete was never called; an
     * explicit delete frees it sooner.
     */
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so that two threads cannot both pass the check and free the same address; a
     * second call finds swigCPtr 0 and does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                EvlariaDataModelsJNI.delete_ActivitySessionsShineAlgorithm(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ActivitySessionsShineAlgorithm() {
        this(EvlariaDataModelsJNI.new_ActivitySessionsShineAlgorithm(), true);
    }

    public int buildActivitySession(ActivityShineVect activityShineVect, ACEEntryVect aceEntryVect, SWLEntryVect swlEntryVect, ActivitySessionShineVect activitySessionShineVect, GapSessionShineVect gapSessionShineVect) {
        return EvlariaDataModelsJNI.ActivitySessionsShineAlgorithm_buildActivitySession(swigCPtr, this, ActivityShineVect.getCPtr(activityShineVect), activityShineVect, ACEEntryVect.getCPtr(aceEntryVect), aceEntryVect, SWLEntryVect.getCPtr(swlEntryVect), swlEntryVect, ActivitySessionShineVect.getCPtr(activitySessionShineVect), activitySessionShineVect, GapSessionShineVect.getCPtr(gapSessionShineVect), gapSessionShineVect);
    }

    public int buildUserSessions(ActivitySessionShineVect activitySessionShineVect, GapSessionShineVect gapSessionShineVect, ActivitySessionShineVect newActivitySessionShineVect, GapSessionShineVect newGapSessionShineVect, ActivityChangeTagShineVect activityChangeTagShineVect, ProfileShine profileShine) {
        return EvlariaDataModelsJNI.ActivitySessionsShineAlgorithm_buildUserSessions(swigCPtr, this, ActivitySessionShineVect.getCPtr(activitySessionShineVect), activitySessionShineVect, GapSessionShineVect.getCPtr(gapSessionShineVect), gapSessionShineVect, ActivitySessionShineVect.getCPtr(newActivitySessionShineVect), newActivitySessionShineVect, GapSessionShineVect.getCPtr(newGapSessionShineVect), newGapSessionShineVect, ActivityChangeTagShineVect.getCPtr(activityChangeTagShineVect), activityChangeTagShineVect, ProfileShine.getCPtr(profileShine), profileShine);
    }
}
