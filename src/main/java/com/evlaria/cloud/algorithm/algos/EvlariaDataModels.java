/*
 * Static pass-throughs to native globals and helper functions, each forwarding its arguments to a
 * matching native function in EvlariaDataModelsJNI. Helpers that return values hand back
 * primitives or Strings directly, while pointer results are wrapped in handle objects. Vector
 * arguments are passed as a handle together with the wrapper object.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.PerMinActShineVect;

/**
 * Static access to native constants and helper functions. Constants from EvlariaDataModelsConstants
 * are reachable through this class as well.
 */
public class EvlariaDataModels implements EvlariaDataModelsConstants {
  /**
   * A zero address yields null. Any other address is wrapped with false as the second argument,
   * which in the handle classes shown here is the ownership flag, so this wrapper is not set up to
   * free the native string.
   */
  public static SWIGTYPE_p_std__string getBinaryFileAlgorithmProcessMsg() {
    long cPtr = EvlariaDataModelsJNI.BinaryFileAlgorithmProcessMsg_get();
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__string(cPtr, false);
  }
  
  public static int getGRAPH_RESOLUTION() {
    return EvlariaDataModelsJNI.GRAPH_RESOLUTION_get();
  }
  
  public static float getMARKER_VAL() {
    return EvlariaDataModelsJNI.MARKER_VAL_get();
  }
  
  /**
   * The native call returns a new address, which is wrapped with true, the owning flag in the
   * shown wrappers; a null initCrc is sent as address 0.
   */
  public static SWIGTYPE_p_uint32_t calcCrc32(SWIGTYPE_p_uint32_t initCrc, String structPtr) {
    return new SWIGTYPE_p_uint32_t(EvlariaDataModelsJNI.calcCrc32(SWIGTYPE_p_uint32_t.getCPtr(initCrc), structPtr), true);
  }
  
  public static short unHex(char high, char low) {
    return EvlariaDataModelsJNI.unHex(high, low);
  }
  
  /**
   * raw and index go straight to native code; nothing on the Java side checks index against the
   * length of raw.
   */
  public static int readLittleEndianUint16(String raw, long index) {
    return EvlariaDataModelsJNI.readLittleEndianUint16(raw, index);
  }
  
  public static int readLittleEndianUint32(String raw, long index) {
    return EvlariaDataModelsJNI.readLittleEndianUint32(raw, index);
  }
  
  /**
   * lastEndTs is a plain long value, not a handle; only the vector is sent as a handle-plus-object
   * pair.
   */
  public static void padActivities(long lastEndTs, ActivityShineVect activityShineVect) {
    EvlariaDataModelsJNI.padActivities(lastEndTs, ActivityShineVect.getCPtr(activityShineVect), activityShineVect);
  }
  
  public static void getActivities(PerMinActShineVect perMinActShineVect, ActivityShineVect activityShineVect) {
    EvlariaDataModelsJNI.getActivities(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityShineVect.getCPtr(activityShineVect), activityShineVect);
  }
  
  public static void getActivitiesWithoutOverlap(PerMinActShineVect perMinActShineVect, ActivityShineVect result) {
    EvlariaDataModelsJNI.getActivitiesWithoutOverlap(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityShineVect.getCPtr(result), result);
  }
  
  public static void getActivitiesFromPerMinActs(PerMinActShineVect perMinActShineVect, ActivityShineVect activityShineVect, boolean mergeSleepActivities) {
    EvlariaDataModelsJNI.getActivitiesFromPerMinActs__SWIG_0(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityShineVect.getCPtr(activityShineVect), activityShineVect, mergeSleepActivities);
  }
  
  /**
   * Overload without mergeSleepActivities; it reaches a separate native entry point instead of
   * passing a default value from Java.
   */
  public static void getActivitiesFromPerMinActs(PerMinActShineVect perMinActShineVect, ActivityShineVect activityShineVect) {
    EvlariaDataModelsJNI.getActivitiesFromPerMinActs__SWIG_1(PerMinActShineVect.getCPtr(perMinActShineVect), perMinActShineVect, ActivityShineVect.getCPtr(activityShineVect), activityShineVect);
  }
  
  public static String getEVLARIA_ALGO_LIB_VER() {
    return EvlariaDataModelsJNI.EVLARIA_ALGO_LIB_VER_get();
  }
  
}
