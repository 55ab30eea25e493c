/*
 * Wraps one native sleep-session algorithm object. The public constructor allocates and owns it,
 * and both build methods pass its address plus this wrapper to native functions, returning their
 * int results unchanged. delete frees the native object at most once and zeroes the address, and
 * finalize calls delete, so a build call made after delete sends address 0.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.AutoSleepStatChangeShineVect;
import com.evlaria.cloud.algorithm.models.SleepSessionShineVect;
import com.evlaria.cloud.algorithm.models.TimezoneChangeShineVect;
import com.evlaria.cloud.algorithm.models.UserSleepSessionShineVect;

public class SleepSessionsShineAlgorithm {
  /**
   * Native object address; it is 0 once delete has run.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SleepSessionsShineAlgorithm(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Null maps to 0, so a missing wrapper still yields a number that native calls can take.
   */
  protected static long getCPtr(SleepSessionsShineAlgorithm obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * All three vectors are sent as address-plus-object pairs after the receiver's own pair.
   */
  public int buildSleepSession(ActivityShineVect activityShineVect, SleepSessionShineVect asleepSessionShineVect, SleepSessionShineVect awakeSessionShineVect) {
    return EvlariaDataModelsJNI.SleepSessionsShineAlgorithm_buildSleepSession(swigCPtr, this, ActivityShineVect.getCPtr(activityShineVect), activityShineVect, SleepSessionShineVect.getCPtr(asleepSessionShineVect), asleepSessionShineVect, SleepSessionShineVect.getCPtr(awakeSessionShineVect), awakeSessionShineVect);
  }
  
  public int buildUserSleepSession(SleepSessionShineVect asleepSessionShineVect, SleepSessionShineVect sleepSessionShineVect, ActivityChangeTagShineVect activityChangeTagShineVect, TimezoneChangeShineVect timezoneChangeShineVect, AutoSleepStatChangeShineVect autoSleepStatChangeShineVect, UserSleepSessionShineVect userSleepSessionShineVect) {
    return EvlariaDataModelsJNI.SleepSessionsShineAlgorithm_buildUserSleepSession(swigCPtr, this, SleepSessionShineVect.getCPtr(asleepSessionShineVect), asleepSessionShineVect, SleepSessionShineVect.getCPtr(sleepSessionShineVect), sleepSessionShineVect, ActivityChangeTagShineVect.getCPtr(activityChangeTagShineVect), activityChangeTagShineVect, TimezoneChangeShineVect.getCPtr(timezoneChangeShineVect), timezoneChangeShineVect, AutoSleepStatChangeShineVect.getCPtr(autoSleepStatChangeShineVect), autoSleepStatChangeShineVect, UserSleepSessionShineVect.getCPtr(userSleepSessionShineVect), userSleepSessionShineVect);
  }
  
  /**
   * Clears the ownership flag before freeing, so a second call, even from the finalizer, never
   * frees again; an unowned wrapper just drops its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EvlariaDataModelsJNI.delete_SleepSessionsShineAlgorithm(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public SleepSessionsShineAlgorithm() {
    this(EvlariaDataModelsJNI.new_SleepSessionsShineAlgorithm(), true);
  }
  
}
