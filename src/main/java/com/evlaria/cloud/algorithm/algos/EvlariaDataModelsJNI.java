/*
 * Declares the native entry points that the wrapper classes in this package call. No method has a
 * Java body, so each must be supplied by a loaded native library, and calling one before it is
 * linked throws UnsatisfiedLinkError. Names follow Type_member: new_ functions return the address
 * of a fresh native object, delete_ functions free one, and _get functions read a native global or
 * field. An argument that names a wrapped object arrives as a long address followed by the wrapper
 * itself, and the wrapper's parameter carries a trailing underscore.
 */
package com.evlaria.cloud.algorithm.algos;

import com.evlaria.cloud.algorithm.models.ACEEntryVect;
import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.AutoSleepStatChangeShineVect;
import com.evlaria.cloud.algorithm.models.BinaryFileShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.GraphItemShineVect;
import com.evlaria.cloud.algorithm.models.PerMinActShineVect;
import com.evlaria.cloud.algorithm.models.ProfileShine;
import com.evlaria.cloud.algorithm.models.SAAcceleSampleVect;
import com.evlaria.cloud.algorithm.models.SAMinuteDataVect;
import com.evlaria.cloud.algorithm.models.SWLEntryVect;
import com.evlaria.cloud.algorithm.models.SleepSessionShineVect;
import com.evlaria.cloud.algorithm.models.StringVect;
import com.evlaria.cloud.algorithm.models.TimezoneChangeShineVect;
import com.evlaria.cloud.algorithm.models.UserSleepSessionShineVect;

public class EvlariaDataModelsJNI {
  /**
   * Returns an address rather than a value; EvlariaDataModels maps 0 to null and wraps any other
   * address.
   */
  public final static native long BinaryFileAlgorithmProcessMsg_get();
  public final static native int GRAPH_RESOLUTION_get();
  public final static native float MARKER_VAL_get();
  /**
   * jarg1 is the address of the initial value, and the long result is a new address that the
   * caller wraps as owned.
   */
  public final static native long calcCrc32(long jarg1, String jarg2);
  public final static native short unHex(char jarg1, char jarg2);
  public final static native int readLittleEndianUint16(String jarg1, long jarg2);
  public final static native int readLittleEndianUint32(String jarg1, long jarg2);
  /**
   * jarg1 here is the lastEndTs value, not an address, so the vector's pair is jarg2 and jarg2_,
   * and there is no jarg1_.
   */
  public final static native void padActivities(long jarg1, long jarg2, ActivityShineVect jarg2_);
  public final static native void getActivities(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityShineVect jarg2_);
  public final static native void getActivitiesWithoutOverlap(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityShineVect jarg2_);
  /**
   * The __SWIG_0 and __SWIG_1 suffixes keep overloads apart: _0 takes the extra boolean and _1
   * omits it.
   */
  public final static native void getActivitiesFromPerMinActs__SWIG_0(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityShineVect jarg2_, boolean jarg3);
  public final static native void getActivitiesFromPerMinActs__SWIG_1(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityShineVect jarg2_);
  public final static native String EVLARIA_ALGO_LIB_VER_get();
  /**
   * Returns the address that the public EvlariaAlgorithmInterface constructor stores with
   * ownership set.
   */
  public final static native long new_EvlariaAlgorithmInterface();
  public final static native String EvlariaAlgorithmInterface_getVersion();
  /**
   * jarg2 is the device type address on its own, because that handle type is passed without its
   * wrapper object.
   */
  public final static native String EvlariaAlgorithmInterface_parseRawBinary(long jarg1, StringVect jarg1_, long jarg2, double jarg3, long jarg4, PerMinActShineVect jarg4_);
  public final static native String EvlariaAlgorithmInterface_parseBinary__SWIG_0(long jarg1, BinaryFileShineVect jarg1_, long jarg2, double jarg3, long jarg4, PerMinActShineVect jarg4_, boolean jarg5);
  public final static native String EvlariaAlgorithmInterface_parseBinary__SWIG_1(long jarg1, BinaryFileShineVect jarg1_, long jarg2, double jarg3, long jarg4, PerMinActShineVect jarg4_);
  /**
   * Thirteen parameters for seven arguments: every argument except the device type at jarg5
   * contributes an address and an object.
   */
  public final static native String EvlariaAlgorithmInterface_buildUserActivitySessions(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityChangeTagShineVect jarg2_, long jarg3, TimezoneChangeShineVect jarg3_, long jarg4, ProfileShine jarg4_, long jarg5, long jarg6, ActivitySessionShineVect jarg6_, long jarg7, GapSessionShineVect jarg7_);
  public final static native String EvlariaAlgorithmInterface_buildUserSleepSessions(long jarg1, PerMinActShineVect jarg1_, long jarg2, ActivityChangeTagShineVect jarg2_, long jarg3, TimezoneChangeShineVect jarg3_, long jarg4, AutoSleepStatChangeShineVect jarg4_, long jarg5, UserSleepSessionShineVect jarg5_);
  public final static native String EvlariaAlgorithmInterface_buildGraphItems(long jarg1, PerMinActShineVect jarg1_, long jarg2, GraphItemShineVect jarg2_, long jarg3, GraphItemShineVect jarg3_);
  /**
   * Takes only an address; EvlariaAlgorithmInterface.delete calls it at most once per owned
   * object, because it clears the flag first.
   */
  public final static native void delete_EvlariaAlgorithmInterface(long jarg1);
  public final static native long new_ActivitySessionsFlashAlgorithm();
  /**
   * Instance functions take the receiver's address and wrapper as jarg1 and jarg1_, then their own
   * arguments in the same address-plus-object pairing.
   */
  public final static native int ActivitySessionsFlashAlgorithm_buildActivitySession(long jarg1, ActivitySessionsFlashAlgorithm jarg1_, long jarg2, ActivityShineVect jarg2_, long jarg3, ActivitySessionShineVect jarg3_, long jarg4, GapSessionShineVect jarg4_);
  public final static native int ActivitySessionsFlashAlgorithm_buildUserSessions(long jarg1, ActivitySessionsFlashAlgorithm jarg1_, long jarg2, ActivitySessionShineVect jarg2_, long jarg3, GapSessionShineVect jarg3_, long jarg4, ActivitySessionShineVect jarg4_, long jarg5, GapSessionShineVect jarg5_, long jarg6, ActivityChangeTagShineVect jarg6_, long jarg7, ProfileShine jarg7_);
  /**
   * Takes and returns a bare address, with no wrapper object.
   */
  public final static native long ActivitySessionsFlashAlgorithm_SWIGUpcast(long jarg1);
  public final static native void delete_ActivitySessionsFlashAlgorithm(long jarg1);
  public final static native long new_ActivitySessionsShineAlgorithm();
  public final static native int ActivitySessionsShineAlgorithm_buildActivitySession(long jarg1, ActivitySessionsShineAlgorithm jarg1_, long jarg2, ActivityShineVect jarg2_, long jarg3, ACEEntryVect jarg3_, long jarg4, SWLEntryVect jarg4_, long jarg5, ActivitySessionShineVect jarg5_, long jarg6, GapSessionShineVect jarg6_);
  public final static native int ActivitySessionsShineAlgorithm_buildUserSessions(long jarg1, ActivitySessionsShineAlgorithm jarg1_, long jarg2, ActivitySessionShineVect jarg2_, long jarg3, GapSessionShineVect jarg3_, long jarg4, ActivitySessionShineVect jarg4_, long jarg5, GapSessionShineVect jarg5_, long jarg6, ActivityChangeTagShineVect jarg6_, long jarg7, ProfileShine jarg7_);
  public final static native void delete_ActivitySessionsShineAlgorithm(long jarg1);
  public final static native long new_BinaryFileAlgorithm();
  /**
   * Unlike the other instance functions, it takes only the receiver's address, with no wrapper
   * object, and it returns a String.
   */
  public final static native String BinaryFileAlgorithm_getErrMsg(long jarg1);
  public final static native int BinaryFileAlgorithm_parseBinaries__SWIG_0(long jarg1, BinaryFileAlgorithm jarg1_, long jarg2, BinaryFileShineVect jarg2_, long jarg3, PerMinActShineVect jarg3_, boolean jarg4);
  public final static native int BinaryFileAlgorithm_parseBinaries__SWIG_1(long jarg1, BinaryFileAlgorithm jarg1_, long jarg2, BinaryFileShineVect jarg2_, long jarg3, PerMinActShineVect jarg3_);
  public final static native void delete_BinaryFileAlgorithm(long jarg1);
  public final static native int GraphItemShineAlgorithm_buildGraphItems(long jarg1, GraphItemShineAlgorithm jarg1_, long jarg2, ActivityShineVect jarg2_, long jarg3, GraphItemShineVect jarg3_, long jarg4, GraphItemShineVect jarg4_);
  public final static native long new_GraphItemShineAlgorithm();
  public final static native void delete_GraphItemShineAlgorithm(long jarg1);
  public final static native long new_SleepSessionsShineAlgorithm();
  /**
   * Called by SleepSessionsShineAlgorithm.buildSleepSession with the receiver pair followed by
   * three vector pairs.
   */
  public final static native int SleepSessionsShineAlgorithm_buildSleepSession(long jarg1, SleepSessionsShineAlgorithm jarg1_, long jarg2, ActivityShineVect jarg2_, long jarg3, SleepSessionShineVect jarg3_, long jarg4, SleepSessionShineVect jarg4_);
  /**
   * Seven address-plus-object pairs, fourteen parameters in all, with the receiver first and the
   * six vectors in the order the Java wrapper passes them.
   */
  public final static native int SleepSessionsShineAlgorithm_buildUserSleepSession(long jarg1, SleepSessionsShineAlgorithm jarg1_, long jarg2, SleepSessionShineVect jarg2_, long jarg3, SleepSessionShineVect jarg3_, long jarg4, ActivityChangeTagShineVect jarg4_, long jarg5, TimezoneChangeShineVect jarg5_, long jarg6, AutoSleepStatChangeShineVect jarg6_, long jarg7, UserSleepSessionShineVect jarg7_);
  public final static native void delete_SleepSessionsShineAlgorithm(long jarg1);
  /**
   * Only a getter is declared, so Java code can read this native value but has no entry point to
   * change it.
   */
  public final static native int SESSION_ALG_ERR_INDEX_OUT_OF_BOUND_get();
  public final static native long new_ACEEntry();
  /**
   * Each ACEEntry field is reached through one getter and one setter, and each of them takes the
   * entry's address and wrapper; every field declared here is an int.
   */
  public final static native int ACEEntry_startTime_get(long jarg1, ACEEntry jarg1_);
  public final static native void ACEEntry_startTime_set(long jarg1, ACEEntry jarg1_, int jarg2);
  public final static native int ACEEntry_endTime_get(long jarg1, ACEEntry jarg1_);
  public final static native void ACEEntry_endTime_set(long jarg1, ACEEntry jarg1_, int jarg2);
  public final static native int ACEEntry_actType_get(long jarg1, ACEEntry jarg1_);
  public final static native void ACEEntry_actType_set(long jarg1, ACEEntry jarg1_, int jarg2);
  public final static native int ACEEntry_wearPos_get(long jarg1, ACEEntry jarg1_);
  public final static native void ACEEntry_wearPos_set(long jarg1, ACEEntry jarg1_, int jarg2);
  public final static native void delete_ACEEntry(long jarg1);
  public final static native long new_StandAloneSleepAlgorithm();
  public final static native int StandAloneSleepAlgorithm_buildSleepSession(long jarg1, StandAloneSleepAlgorithm jarg1_, long jarg2, SAMinuteDataVect jarg2_, long jarg3, SleepSessionShineVect jarg3_);
  public final static native int StandAloneSleepAlgorithm_getMinuteDataFromSamples(long jarg1, StandAloneSleepAlgorithm jarg1_, long jarg2, SAAcceleSampleVect jarg2_, long jarg3, SAMinuteDataVect jarg3_);
  public final static native void delete_StandAloneSleepAlgorithm(long jarg1);
}
