/*
 * Exposes a native algorithm library to Java: each static method hands its arguments' native
 * handles to a matching native function in EvlariaDataModelsJNI and returns that function's String
 * unchanged. An instance holds a native object address plus an ownership flag. delete frees the
 * native object only when that flag is set, and finalize routes through delete, so garbage
 * collection and explicit calls share one path. Vector arguments travel as handles, so the native
 * side works on the objects those handles name.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.AutoSleepStatChangeShineVect;
import com.evlaria.cloud.algorithm.models.BinaryFileShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.GraphItemShineVect;
import com.evlaria.cloud.algorithm.models.PerMinActShineVect;
import com.evlaria.cloud.algorithm.models.ProfileShine;
import com.evlaria.cloud.algorithm.models.StringVect;
import com.evlaria.cloud.algorithm.models.TimezoneChangeShineVect;
import com.evlaria.cloud.algorithm.models.UserSleepSessionShineVect;

public class EvlariaAlgorithmInterface {
  /**
   * Raw address of the native object; 0 means there is no object, either from the start or after
   * delete has run.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; the public constructor sets it, while the
   * protected one lets a caller wrap an object owned elsewhere.
   */
  protected boolean swigCMemOwn;
  
  /**
   * Wraps an existing address without allocating; with cMemoryOwn false, delete later forgets the
   * address but leaves the native object alive.
   */
  protected EvlariaAlgorithmInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Yields the handle that native calls expect; a null wrapper becomes 0, so passing null reaches
   * native code as a zero address instead of failing here.
   */
  protected static long getCPtr(EvlariaAlgorithmInterface obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs when the collector reclaims the wrapper; because delete clears the handle, an earlier
   * explicit delete makes this a no-op.
   */
  protected void finalize() {
    delete();
  }
  
  public static String getVersion() {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_getVersion();
  }
  
  /**
   * Each wrapper argument is passed twice, as its handle and as the object itself, which keeps the
   * Java wrapper reachable while native code uses its address; the device type goes as a bare
   * handle with no object.
   */
  public static String parseRawBinary(StringVect tsAndRawRecords, SWIGTYPE_p_EvlariaDeviceType deviceType, double firstTs, PerMinActShineVect perMinActShineVect) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_parseRawBinary(StringVect.getCPtr(tsAndRawRecords), tsAndRawRecords, SWIGTYPE_p_EvlariaDeviceType.getCPtr(deviceType), firstTs, PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect);
  }
  
  public static String parseBinary(BinaryFileShineVect binaryFiles, SWIGTYPE_p_EvlariaDeviceType deviceType, double firstTs, PerMinActShineVect perMinActShineVect, boolean normalizing) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_parseBinary__SWIG_0(BinaryFileShineVect.getCPtr(binaryFiles), binaryFiles, SWIGTYPE_p_EvlariaDeviceType.getCPtr(deviceType), firstTs, PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, normalizing);
  }
  
  /**
   * Same as the five-argument form, but it calls a separate native entry point without the
   * normalizing flag, so that choice is left to the native side.
   */
  public static String parseBinary(BinaryFileShineVect binaryFiles, SWIGTYPE_p_EvlariaDeviceType deviceType, double firstTs, PerMinActShineVect perMinActShineVect) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_parseBinary__SWIG_1(BinaryFileShineVect.getCPtr(binaryFiles), binaryFiles, SWIGTYPE_p_EvlariaDeviceType.getCPtr(deviceType), firstTs, PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect);
  }
  
  /**
   * Seven arguments become thirteen native parameters: every argument except deviceType
   * contributes a handle and an object, and deviceType contributes only its handle.
   */
  public static String buildUserActivitySessions(PerMinActShineVect perMinActShineVect, ActivityChangeTagShineVect activityChangeTagShineVect, TimezoneChangeShineVect timezoneChangeShineVect, ProfileShine profileShine, SWIGTYPE_p_EvlariaDeviceType deviceType, ActivitySessionShineVect activitySessionShineVect, GapSessionShineVect gapSessionShineVect) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_buildUserActivitySessions(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityChangeTagShineVect.getCPtr(activityChangeTagShineVect), activityChangeTagShineVect, TimezoneChangeShineVect.getCPtr(timezoneChangeShineVect), timezoneChangeShineVect, ProfileShine.getCPtr(profileShine), profileShine, SWIGTYPE_p_EvlariaDeviceType.getCPtr(deviceType), ActivitySessionShineVect.getCPtr(activitySessionShineVect), activitySessionShineVect, GapSessionShineVect.getCPtr(gapSessionShineVect), gapSessionShineVect);
  }
  
  public static String buildUserSleepSessions(PerMinActShineVect perMinActShineVect, ActivityChangeTagShineVect activityChangeTagShineVect, TimezoneChangeShineVect timezoneChangeShineVect, AutoSleepStatChangeShineVect autoSleepStatChangeShineVect, UserSleepSessionShineVect userSleepSessionShineVect) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_buildUserSleepSessions(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityChangeTagShineVect.getCPtr(activityChangeTagShineVect), activityChangeTagShineVect, TimezoneChangeShineVect.getCPtr(timezoneChangeShineVect), timezoneChangeShineVect, AutoSleepStatChangeShineVect.getCPtr(autoSleepStatChangeShineVect), autoSleepStatChangeShineVect, UserSleepSessionShineVect.getCPtr(userSleepSessionShineVect), userSleepSessionShineVect);
  }
  
  public static String buildGraphItems(PerMinActShineVect perMinActShineVect, GraphItemShineVect graphItemOut1, GraphItemShineVect graphItemOut2) {
    return EvlariaDataModelsJNI.EvlariaAlgorithmInterface_buildGraphItems(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, GraphItemShineVect.getCPtr(graphItemOut1), graphItemOut1, GraphItemShineVect.getCPtr(graphItemOut2), graphItemOut2);
  }
  
  /**
   * Synchronized so that two threads, such as the finalizer and an explicit caller, cannot both
   * see a nonzero handle and free it twice. The ownership flag is cleared before the native free,
   * and the handle is zeroed even for unowned objects, so every later call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EvlariaDataModelsJNI.delete_EvlariaAlgorithmInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Allocates a fresh native object and takes ownership, so delete or finalization frees it.
   */
  public EvlariaAlgorithmInterface() {
    this(EvlariaDataModelsJNI.new_EvlariaAlgorithmInterface(), true);
  }
  
}
