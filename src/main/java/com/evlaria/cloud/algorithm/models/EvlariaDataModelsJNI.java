/*
 * Declares the native entry points for a set of native data models: growable vectors of strings,
 * integers, booleans and records, one keyed map, and records for sleep, activity, session, lap,
 * reset, profile, file and accelerometer step data. Each native object lives outside the Java heap
 * and is known here only by a long address. Constructors return that address, accessors and
 * methods take it back as their first argument next to the Java object that holds it, and the
 * matching delete releases it. All state stays on the native side, so each object must be created,
 * used and then deleted exactly once, in that order. Constant getters take no object at all.
 */
package com.evlaria.cloud.algorithm.models;

/**
 * Every method here is a static native entry point that the JVM binds by a JNI symbol name built
 * from this package, this class and the method name. For example, StringVect_clear binds to
 * Java_com_evlaria_cloud_algorithm_models_EvlariaDataModelsJNI_StringVect_1clear, because each '.'
 * becomes '_' and each '_' in a name becomes "_1". Renaming, moving or repackaging anything here
 * unlinks it unless the native symbols change to match. This class loads no library itself. A
 * library exporting these symbols must already be loaded before the first call, or the call throws
 * UnsatisfiedLinkError.
 */
public class EvlariaDataModelsJNI {
    /**
     * Each instance call passes two values. The long is the native address of the vector, and the
     * StringVect is the Java object holding that address. Because the object is passed as an
     * argument, it stays reachable for the whole native call, so no cleanup tied to its collection
     * can run while the native code is still using the address. Every (long, Type) pair in the
     * declarations below follows this same rule. Nothing here checks the long, so a zero or
     * already released address reaches the native code unchanged.
     */
    public final static native void StringVect_clear(long jarg1, StringVect jarg1_);
    /**
     * The element crosses as a Java String, and JNI converts it to native text. What the native
     * side does with a null argument is not decided here.
     */
    public final static native void StringVect_add(long jarg1, StringVect jarg1_, String jarg2);
    /**
     * Size comes back as a long, but get and set take an int index. A loop over the elements must
     * therefore narrow the bound: for a size of 3 it visits indices 0, 1 and 2 as ints. Any size
     * above Integer.MAX_VALUE cannot be fully indexed through get.
     */
    public final static native long StringVect_size(long jarg1, StringVect jarg1_);
    /**
     * Capacity and size are separate native queries, and nothing in these declarations keeps them
     * equal. Use size, not capacity, as the bound for get and set.
     */
    public final static native long StringVect_capacity(long jarg1, StringVect jarg1_);
    /**
     * Reserve takes its count as a long. This matches the widths of size and capacity, not the int
     * used by get and set.
     */
    public final static native void StringVect_reserve(long jarg1, StringVect jarg1_, long jarg2);
    /**
     * Vectors spell the emptiness check isEmpty. Uint8Map spells it empty, so the two cannot be
     * called through one shared name.
     */
    public final static native boolean StringVect_isEmpty(long jarg1, StringVect jarg1_);
    /**
     * The int index is passed to native code without any bounds check on this side. What an index
     * below zero or at or past size does is decided natively.
     */
    public final static native String StringVect_get(long jarg1, StringVect jarg1_, int jarg2);
    public final static native void StringVect_set(long jarg1, StringVect jarg1_, int jarg2, String jarg3);
    /**
     * Returns the address of a new native vector. The caller becomes its owner and must pass that
     * address to delete_StringVect once, and to no method afterwards.
     */
    public final static native long new_StringVect__SWIG_0();
    /**
     * The numeric suffix separates overloads of one native constructor so that each binds to its
     * own symbol. This overload takes a single long, and its meaning is fixed on the native side.
     */
    public final static native long new_StringVect__SWIG_1(long jarg1);
    /**
     * Releases the native vector at that address. A second delete of the same address, or any
     * accessor call after it, hands native code memory that is no longer owned.
     */
    public final static native void delete_StringVect(long jarg1);
    /**
     * Uint8Vect, Uint32Vect and Uint64Vect all move element values as Java long, in add, get and
     * set alike. Any narrowing to the element type, and any handling of values outside its range,
     * happens natively.
     */
    public final static native void Uint8Vect_clear(long jarg1, Uint8Vect jarg1_);
    public final static native void Uint8Vect_add(long jarg1, Uint8Vect jarg1_, long jarg2);
    public final static native long Uint8Vect_size(long jarg1, Uint8Vect jarg1_);
    public final static native long Uint8Vect_capacity(long jarg1, Uint8Vect jarg1_);
    public final static native void Uint8Vect_reserve(long jarg1, Uint8Vect jarg1_, long jarg2);
    public final static native boolean Uint8Vect_isEmpty(long jarg1, Uint8Vect jarg1_);
    /**
     * The element comes back as a plain long value, not as an address. This differs from the
     * record vectors further on, whose get also returns a long but means an object's address.
     */
    public final static native long Uint8Vect_get(long jarg1, Uint8Vect jarg1_, int jarg2);
    public final static native void Uint8Vect_set(long jarg1, Uint8Vect jarg1_, int jarg2, long jarg3);
    public final static native long new_Uint8Vect__SWIG_0();
    public final static native long new_Uint8Vect__SWIG_1(long jarg1);
    public final static native void delete_Uint8Vect(long jarg1);
    public final static native void Uint32Vect_clear(long jarg1, Uint32Vect jarg1_);
    public final static native void Uint32Vect_add(long jarg1, Uint32Vect jarg1_, long jarg2);
    public final static native long Uint32Vect_size(long jarg1, Uint32Vect jarg1_);
    public final static native long Uint32Vect_capacity(long jarg1, Uint32Vect jarg1_);
    public final static native void Uint32Vect_reserve(long jarg1, Uint32Vect jarg1_, long jarg2);
    public final static native boolean Uint32Vect_isEmpty(long jarg1, Uint32Vect jarg1_);
    public final static native long Uint32Vect_get(long jarg1, Uint32Vect jarg1_, int jarg2);
    public final static native void Uint32Vect_set(long jarg1, Uint32Vect jarg1_, int jarg2, long jarg3);
    public final static native long new_Uint32Vect__SWIG_0();
    public final static native long new_Uint32Vect__SWIG_1(long jarg1);
    public final static native void delete_Uint32Vect(long jarg1);
    /**
     * Java long is signed 64-bit. If a native element holds a value of 2^63 or more, it cannot
     * arrive here as a positive number.
     */
    public final static native void Uint64Vect_clear(long jarg1, Uint64Vect jarg1_);
    public final static native void Uint64Vect_add(long jarg1, Uint64Vect jarg1_, long jarg2);
    public final static native long Uint64Vect_size(long jarg1, Uint64Vect jarg1_);
    public final static native long Uint64Vect_capacity(long jarg1, Uint64Vect jarg1_);
    public final static native void Uint64Vect_reserve(long jarg1, Uint64Vect jarg1_, long jarg2);
    public final static native boolean Uint64Vect_isEmpty(long jarg1, Uint64Vect jarg1_);
    public final static native long Uint64Vect_get(long jarg1, Uint64Vect jarg1_, int jarg2);
    public final static native void Uint64Vect_set(long jarg1, Uint64Vect jarg1_, int jarg2, long jarg3);
    public final static native long new_Uint64Vect__SWIG_0();
    public final static native long new_Uint64Vect__SWIG_1(long jarg1);
    public final static native void delete_Uint64Vect(long jarg1);
    /**
     * IntVect moves elements as Java int in add, get and set, so no widening or narrowing happens
     * on this side.
     */
    public final static native void IntVect_clear(long jarg1, IntVect jarg1_);
    public final static native void IntVect_add(long jarg1, IntVect jarg1_, int jarg2);
    public final static native long IntVect_size(long jarg1, IntVect jarg1_);
    public final static native long IntVect_capacity(long jarg1, IntVect jarg1_);
    public final static native void IntVect_reserve(long jarg1, IntVect jarg1_, long jarg2);
    public final static native boolean IntVect_isEmpty(long jarg1, IntVect jarg1_);
    public final static native int IntVect_get(long jarg1, IntVect jarg1_, int jarg2);
    public final static native void IntVect_set(long jarg1, IntVect jarg1_, int jarg2, int jarg3);
    public final static native long new_IntVect__SWIG_0();
    public final static native long new_IntVect__SWIG_1(long jarg1);
    public final static native void delete_IntVect(long jarg1);
    /**
     * IntShineVect has the same shape as IntVect but is a distinct Java type, so one cannot be
     * passed where the other is declared. PerMinActShine's points, variances, steps and tap count
     * fields accept only IntShineVect.
     */
    public final static native void IntShineVect_clear(long jarg1, IntShineVect jarg1_);
    public final static native void IntShineVect_add(long jarg1, IntShineVect jarg1_, int jarg2);
    public final static native long IntShineVect_size(long jarg1, IntShineVect jarg1_);
    public final static native long IntShineVect_capacity(long jarg1, IntShineVect jarg1_);
    public final static native void IntShineVect_reserve(long jarg1, IntShineVect jarg1_, long jarg2);
    public final static native boolean IntShineVect_isEmpty(long jarg1, IntShineVect jarg1_);
    public final static native int IntShineVect_get(long jarg1, IntShineVect jarg1_, int jarg2);
    public final static native void IntShineVect_set(long jarg1, IntShineVect jarg1_, int jarg2, int jarg3);
    public final static native long new_IntShineVect__SWIG_0();
    public final static native long new_IntShineVect__SWIG_1(long jarg1);
    public final static native void delete_IntShineVect(long jarg1);
    /**
     * BooleanVect moves elements as Java boolean in add, get and set.
     */
    public final static native void BooleanVect_clear(long jarg1, BooleanVect jarg1_);
    public final static native void BooleanVect_add(long jarg1, BooleanVect jarg1_, boolean jarg2);
    public final static native long BooleanVect_size(long jarg1, BooleanVect jarg1_);
    public final static native long BooleanVect_capacity(long jarg1, BooleanVect jarg1_);
    public final static native void BooleanVect_reserve(long jarg1, BooleanVect jarg1_, long jarg2);
    public final static native boolean BooleanVect_isEmpty(long jarg1, BooleanVect jarg1_);
    public final static native boolean BooleanVect_get(long jarg1, BooleanVect jarg1_, int jarg2);
    public final static native void BooleanVect_set(long jarg1, BooleanVect jarg1_, int jarg2, boolean jarg3);
    public final static native long new_BooleanVect__SWIG_0();
    public final static native long new_BooleanVect__SWIG_1(long jarg1);
    public final static native void delete_BooleanVect(long jarg1);
    /**
     * TagFlashVect holds int elements. PerMinActShine_tagLists_set accepts this vector type.
     */
    public final static native void TagFlashVect_clear(long jarg1, TagFlashVect jarg1_);
    public final static native void TagFlashVect_add(long jarg1, TagFlashVect jarg1_, int jarg2);
    public final static native long TagFlashVect_size(long jarg1, TagFlashVect jarg1_);
    public final static native long TagFlashVect_capacity(long jarg1, TagFlashVect jarg1_);
    public final static native void TagFlashVect_reserve(long jarg1, TagFlashVect jarg1_, long jarg2);
    public final static native boolean TagFlashVect_isEmpty(long jarg1, TagFlashVect jarg1_);
    public final static native int TagFlashVect_get(long jarg1, TagFlashVect jarg1_, int jarg2);
    public final static native void TagFlashVect_set(long jarg1, TagFlashVect jarg1_, int jarg2, int jarg3);
    public final static native long new_TagFlashVect__SWIG_0();
    public final static native long new_TagFlashVect__SWIG_1(long jarg1);
    public final static native void delete_TagFlashVect(long jarg1);
    /**
     * TimezoneChangeShine exposes two int fields, each through its own set and get pair that works
     * on the record's address.
     */
    public final static native void TimezoneChangeShine_timestamp_set(long jarg1, TimezoneChangeShine jarg1_, int jarg2);
    public final static native int TimezoneChangeShine_timestamp_get(long jarg1, TimezoneChangeShine jarg1_);
    public final static native void TimezoneChangeShine_timezoneOffsetInSecond_set(long jarg1, TimezoneChangeShine jarg1_, int jarg2);
    public final static native int TimezoneChangeShine_timezoneOffsetInSecond_get(long jarg1, TimezoneChangeShine jarg1_);
    /**
     * There are three constructor overloads: two ints, none, or one long. Each returns a new
     * address that the caller must later pass to delete_TimezoneChangeShine.
     */
    public final static native long new_TimezoneChangeShine__SWIG_0(int jarg1, int jarg2);
    public final static native long new_TimezoneChangeShine__SWIG_1();
    public final static native long new_TimezoneChangeShine__SWIG_2(long jarg1);
    public final static native void delete_TimezoneChangeShine(long jarg1);
    public final static native void TimezoneChangeShineVect_clear(long jarg1, TimezoneChangeShineVect jarg1_);
    /**
     * For record vectors, add and set take the element as an address plus its Java object. This
     * keeps the element's holder reachable during the call, just as the vector's own pair does.
     * Whether the vector stores a copy of the element or refers to it is decided natively.
     */
    public final static native void TimezoneChangeShineVect_add(long jarg1, TimezoneChangeShineVect jarg1_, long jarg2, TimezoneChangeShine jarg2_);
    public final static native long TimezoneChangeShineVect_size(long jarg1, TimezoneChangeShineVect jarg1_);
    public final static native long TimezoneChangeShineVect_capacity(long jarg1, TimezoneChangeShineVect jarg1_);
    public final static native void TimezoneChangeShineVect_reserve(long jarg1, TimezoneChangeShineVect jarg1_, long jarg2);
    public final static native boolean TimezoneChangeShineVect_isEmpty(long jarg1, TimezoneChangeShineVect jarg1_);
    /**
     * For record vectors, get returns the element's native address as a long, not a Java object.
     * What that address refers to, and who owns it, is decided natively.
     */
    public final static native long TimezoneChangeShineVect_get(long jarg1, TimezoneChangeShineVect jarg1_, int jarg2);
    public final static native void TimezoneChangeShineVect_set(long jarg1, TimezoneChangeShineVect jarg1_, int jarg2, long jarg3, TimezoneChangeShine jarg3_);
    public final static native long new_TimezoneChangeShineVect__SWIG_0();
    public final static native long new_TimezoneChangeShineVect__SWIG_1(long jarg1);
    public final static native void delete_TimezoneChangeShineVect(long jarg1);
    /**
     * Despite its name, SleepStateShineVect holds SleepStateChangeShine elements, as its add and
     * set parameters show.
     */
    public final static native void SleepStateShineVect_clear(long jarg1, SleepStateShineVect jarg1_);
    public final static native void SleepStateShineVect_add(long jarg1, SleepStateShineVect jarg1_, long jarg2, SleepStateChangeShine jarg2_);
    public final static native long SleepStateShineVect_size(long jarg1, SleepStateShineVect jarg1_);
    public final static native long SleepStateShineVect_capacity(long jarg1, SleepStateShineVect jarg1_);
    public final static native void SleepStateShineVect_reserve(long jarg1, SleepStateShineVect jarg1_, long jarg2);
    public final static native boolean SleepStateShineVect_isEmpty(long jarg1, SleepStateShineVect jarg1_);
    public final static native long SleepStateShineVect_get(long jarg1, SleepStateShineVect jarg1_, int jarg2);
    public final static native void SleepStateShineVect_set(long jarg1, SleepStateShineVect jarg1_, int jarg2, long jarg3, SleepStateChangeShine jarg3_);
    public final static native long new_SleepStateShineVect__SWIG_0();
    public final static native long new_SleepStateShineVect__SWIG_1(long jarg1);
    public final static native void delete_SleepStateShineVect(long jarg1);
    /**
     * The index and state fields both cross as int.
     */
    public final static native void SleepStateChangeShine_index_set(long jarg1, SleepStateChangeShine jarg1_, int jarg2);
    public final static native int SleepStateChangeShine_index_get(long jarg1, SleepStateChangeShine jarg1_);
    public final static native void SleepStateChangeShine_state_set(long jarg1, SleepStateChangeShine jarg1_, int jarg2);
    public final static native int SleepStateChangeShine_state_get(long jarg1, SleepStateChangeShine jarg1_);
    /**
     * Returns a native address as a long. These declarations do not say who owns it or how long it
     * remains usable.
     */
    public final static native long SleepStateChangeShine_toSleepStateChangeShineWrapper(long jarg1, SleepStateChangeShine jarg1_);
    /**
     * SWIG_1 takes an int and SWIG_3 takes a long. Because each overload binds by its own suffixed
     * name, the suffix, not Java overload resolution, picks the native symbol.
     */
    public final static native long new_SleepStateChangeShine__SWIG_0(int jarg1, int jarg2);
    public final static native long new_SleepStateChangeShine__SWIG_1(int jarg1);
    public final static native long new_SleepStateChangeShine__SWIG_2();
    public final static native long new_SleepStateChangeShine__SWIG_3(long jarg1);
    public final static native void delete_SleepStateChangeShine(long jarg1);
    /**
     * SleepSessionShineVect holds SleepSessionShine elements, passed as address-and-object pairs.
     */
    public final static native void SleepSessionShineVect_clear(long jarg1, SleepSessionShineVect jarg1_);
    public final static native void SleepSessionShineVect_add(long jarg1, SleepSessionShineVect jarg1_, long jarg2, SleepSessionShine jarg2_);
    public final static native long SleepSessionShineVect_size(long jarg1, SleepSessionShineVect jarg1_);
    public final static native long SleepSessionShineVect_capacity(long jarg1, SleepSessionShineVect jarg1_);
    public final static native void SleepSessionShineVect_reserve(long jarg1, SleepSessionShineVect jarg1_, long jarg2);
    public final static native boolean SleepSessionShineVect_isEmpty(long jarg1, SleepSessionShineVect jarg1_);
    public final static native long SleepSessionShineVect_get(long jarg1, SleepSessionShineVect jarg1_, int jarg2);
    public final static native void SleepSessionShineVect_set(long jarg1, SleepSessionShineVect jarg1_, int jarg2, long jarg3, SleepSessionShine jarg3_);
    public final static native long new_SleepSessionShineVect__SWIG_0();
    public final static native long new_SleepSessionShineVect__SWIG_1(long jarg1);
    public final static native void delete_SleepSessionShineVect(long jarg1);
    /**
     * Getters appear here before setters, unlike most records in this class. Declaration order has
     * no effect on how the JVM binds the methods.
     */
    public final static native int SleepSessionShine_startTime_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_startTime_set(long jarg1, SleepSessionShine jarg1_, int jarg2);
    public final static native int SleepSessionShine_duration_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_duration_set(long jarg1, SleepSessionShine jarg1_, int jarg2);
    public final static native int SleepSessionShine_sleepMinute_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_sleepMinute_set(long jarg1, SleepSessionShine jarg1_, int jarg2);
    public final static native int SleepSessionShine_deepSleepMinute_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_deepSleepMinute_set(long jarg1, SleepSessionShine jarg1_, int jarg2);
    public final static native int SleepSessionShine_bookmarkTime_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_bookmarkTime_set(long jarg1, SleepSessionShine jarg1_, int jarg2);
    /**
     * Sleep quality crosses as float, while the other scalar fields of this record cross as int.
     */
    public final static native float SleepSessionShine_normalizedSleepQuality_get(long jarg1, SleepSessionShine jarg1_);
    public final static native void SleepSessionShine_normalizedSleepQuality_set(long jarg1, SleepSessionShine jarg1_, float jarg2);
    /**
     * The setter takes a whole SleepStateShineVect as an address-and-object pair. The getter
     * returns only a long address, so reading the field gives back no Java object.
     */
    public final static native void SleepSessionShine_stateChanges_set(long jarg1, SleepSessionShine jarg1_, long jarg2, SleepStateShineVect jarg2_);
    public final static native long SleepSessionShine_stateChanges_get(long jarg1, SleepSessionShine jarg1_);
    /**
     * endTime is a native method with no matching setter. Its value comes from native code, not
     * from a stored field accessor.
     */
    public final static native int SleepSessionShine_endTime(long jarg1, SleepSessionShine jarg1_);
    /**
     * This is the one constructor in this class that takes a vector. Its parameters are five ints,
     * a float and a SleepStateShineVect pair. SWIG_1 takes nothing, and unlike most records here
     * there is no overload taking a single long.
     */
    public final static native long new_SleepSessionShine__SWIG_0(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, float jarg6, long jarg7, SleepStateShineVect jarg7_);
    public final static native long new_SleepSessionShine__SWIG_1();
    public final static native void delete_SleepSessionShine(long jarg1);
    /**
     * Both QuadrupleTap fields, eventType and timestamp, cross as long.
     */
    public final static native void QuadrupleTap_eventType_set(long jarg1, QuadrupleTap jarg1_, long jarg2);
    public final static native long QuadrupleTap_eventType_get(long jarg1, QuadrupleTap jarg1_);
    public final static native void QuadrupleTap_timestamp_set(long jarg1, QuadrupleTap jarg1_, long jarg2);
    public final static native long QuadrupleTap_timestamp_get(long jarg1, QuadrupleTap jarg1_);
    public final static native long QuadrupleTap_toQuadrupleTapWrapper(long jarg1, QuadrupleTap jarg1_);
    /**
     * SWIG_1 and SWIG_3 both take exactly one long. Their Java parameter lists are identical, so
     * only the suffixed names tell the two native symbols apart.
     */
    public final static native long new_QuadrupleTap__SWIG_0(long jarg1, long jarg2);
    public final static native long new_QuadrupleTap__SWIG_1(long jarg1);
    public final static native long new_QuadrupleTap__SWIG_2();
    public final static native long new_QuadrupleTap__SWIG_3(long jarg1);
    public final static native void delete_QuadrupleTap(long jarg1);
    /**
     * ResetInfoVect holds ResetInfo elements, passed as address-and-object pairs.
     */
    public final static native void ResetInfoVect_clear(long jarg1, ResetInfoVect jarg1_);
    public final static native void ResetInfoVect_add(long jarg1, ResetInfoVect jarg1_, long jarg2, ResetInfo jarg2_);
    public final static native long ResetInfoVect_size(long jarg1, ResetInfoVect jarg1_);
    public final static native long ResetInfoVect_capacity(long jarg1, ResetInfoVect jarg1_);
    public final static native void ResetInfoVect_reserve(long jarg1, ResetInfoVect jarg1_, long jarg2);
    public final static native boolean ResetInfoVect_isEmpty(long jarg1, ResetInfoVect jarg1_);
    public final static native long ResetInfoVect_get(long jarg1, ResetInfoVect jarg1_, int jarg2);
    public final static native void ResetInfoVect_set(long jarg1, ResetInfoVect jarg1_, int jarg2, long jarg3, ResetInfo jarg3_);
    public final static native long new_ResetInfoVect__SWIG_0();
    public final static native long new_ResetInfoVect__SWIG_1(long jarg1);
    public final static native void delete_ResetInfoVect(long jarg1);
    /**
     * All four ResetInfo fields cross as long: resetCode, timestampMillisec, timestamp and
     * timezoneOffset. timestampMillisec and timestamp are separate fields, each with its own
     * accessors.
     */
    public final static native void ResetInfo_resetCode_set(long jarg1, ResetInfo jarg1_, long jarg2);
    public final static native long ResetInfo_resetCode_get(long jarg1, ResetInfo jarg1_);
    public final static native void ResetInfo_timestampMillisec_set(long jarg1, ResetInfo jarg1_, long jarg2);
    public final static native long ResetInfo_timestampMillisec_get(long jarg1, ResetInfo jarg1_);
    public final static native void ResetInfo_timestamp_set(long jarg1, ResetInfo jarg1_, long jarg2);
    public final static native long ResetInfo_timestamp_get(long jarg1, ResetInfo jarg1_);
    public final static native void ResetInfo_timezoneOffset_set(long jarg1, ResetInfo jarg1_, long jarg2);
    public final static native long ResetInfo_timezoneOffset_get(long jarg1, ResetInfo jarg1_);
    public final static native long ResetInfo_toResetInfoWrapper(long jarg1, ResetInfo jarg1_);
    /**
     * SWIG_0 through SWIG_3 take four, three, two and one long, dropping the last parameter each
     * time. SWIG_4 takes none. SWIG_5 takes one long again, with the same Java signature as
     * SWIG_3.
     */
    public final static native long new_ResetInfo__SWIG_0(long jarg1, long jarg2, long jarg3, long jarg4);
    public final static native long new_ResetInfo__SWIG_1(long jarg1, long jarg2, long jarg3);
    public final static native long new_ResetInfo__SWIG_2(long jarg1, long jarg2);
    public final static native long new_ResetInfo__SWIG_3(long jarg1);
    public final static native long new_ResetInfo__SWIG_4();
    public final static native long new_ResetInfo__SWIG_5(long jarg1);
    public final static native void delete_ResetInfo(long jarg1);
    /**
     * PerMinActShineVect holds PerMinActShine elements, passed as address-and-object pairs.
     */
    public final static native void PerMinActShineVect_clear(long jarg1, PerMinActShineVect jarg1_);
    public final static native void PerMinActShineVect_add(long jarg1, PerMinActShineVect jarg1_, long jarg2, PerMinActShine jarg2_);
    public final static native long PerMinActShineVect_size(long jarg1, PerMinActShineVect jarg1_);
    public final static native long PerMinActShineVect_capacity(long jarg1, PerMinActShineVect jarg1_);
    public final static native void PerMinActShineVect_reserve(long jarg1, PerMinActShineVect jarg1_, long jarg2);
    public final static native boolean PerMinActShineVect_isEmpty(long jarg1, PerMinActShineVect jarg1_);
    public final static native long PerMinActShineVect_get(long jarg1, PerMinActShineVect jarg1_, int jarg2);
    public final static native void PerMinActShineVect_set(long jarg1, PerMinActShineVect jarg1_, int jarg2, long jarg3, PerMinActShine jarg3_);
    public final static native long new_PerMinActShineVect__SWIG_0();
    public final static native long new_PerMinActShineVect__SWIG_1(long jarg1);
    public final static native void delete_PerMinActShineVect(long jarg1);
    /**
     * startTime and timezoneOffsetInMinute cross as int.
     */
    public final static native void PerMinActShine_startTime_set(long jarg1, PerMinActShine jarg1_, int jarg2);
    public final static native int PerMinActShine_startTime_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_timezoneOffsetInMinute_set(long jarg1, PerMinActShine jarg1_, int jarg2);
    public final static native int PerMinActShine_timezoneOffsetInMinute_get(long jarg1, PerMinActShine jarg1_);
    /**
     * points, variances, steps, doubleTapCount and tripletapCount are each set as a whole
     * IntShineVect. Nothing in these declarations ties their lengths to one another or to
     * getNumMin.
     */
    public final static native void PerMinActShine_points_set(long jarg1, PerMinActShine jarg1_, long jarg2, IntShineVect jarg2_);
    public final static native long PerMinActShine_points_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_variances_set(long jarg1, PerMinActShine jarg1_, long jarg2, IntShineVect jarg2_);
    public final static native long PerMinActShine_variances_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_steps_set(long jarg1, PerMinActShine jarg1_, long jarg2, IntShineVect jarg2_);
    public final static native long PerMinActShine_steps_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_doubleTapCount_set(long jarg1, PerMinActShine jarg1_, long jarg2, IntShineVect jarg2_);
    public final static native long PerMinActShine_doubleTapCount_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_tripletapCount_set(long jarg1, PerMinActShine jarg1_, long jarg2, IntShineVect jarg2_);
    public final static native long PerMinActShine_tripletapCount_get(long jarg1, PerMinActShine jarg1_);
    /**
     * Unlike the other vector fields of this record, quadrupleTapEvents is set from a bare long
     * with no paired Java object. Nothing here keeps any Java holder of that value reachable
     * during the call.
     */
    public final static native void PerMinActShine_quadrupleTapEvents_set(long jarg1, PerMinActShine jarg1_, long jarg2);
    public final static native long PerMinActShine_quadrupleTapEvents_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_tagLists_set(long jarg1, PerMinActShine jarg1_, long jarg2, TagFlashVect jarg2_);
    public final static native long PerMinActShine_tagLists_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_resets_set(long jarg1, PerMinActShine jarg1_, long jarg2, ResetInfoVect jarg2_);
    public final static native long PerMinActShine_resets_get(long jarg1, PerMinActShine jarg1_);
    /**
     * entryTypeSkip is a Uint8Map field, set as an address-and-object pair and read back as a long
     * address.
     */
    public final static native void PerMinActShine_entryTypeSkip_set(long jarg1, PerMinActShine jarg1_, long jarg2, Uint8Map jarg2_);
    public final static native long PerMinActShine_entryTypeSkip_get(long jarg1, PerMinActShine jarg1_);
    /**
     * absoluteFileNumber crosses as long.
     */
    public final static native void PerMinActShine_absoluteFileNumber_set(long jarg1, PerMinActShine jarg1_, long jarg2);
    public final static native long PerMinActShine_absoluteFileNumber_get(long jarg1, PerMinActShine jarg1_);
    /**
     * lapList takes a lap_stats_t_vect and lapMarker takes a lap_marker_t_vect. Each replaces the
     * whole field through an address-and-object pair.
     */
    public final static native void PerMinActShine_lapList_set(long jarg1, PerMinActShine jarg1_, long jarg2, lap_stats_t_vect jarg2_);
    public final static native long PerMinActShine_lapList_get(long jarg1, PerMinActShine jarg1_);
    public final static native void PerMinActShine_lapMarker_set(long jarg1, PerMinActShine jarg1_, long jarg2, lap_marker_t_vect jarg2_);
    public final static native long PerMinActShine_lapMarker_get(long jarg1, PerMinActShine jarg1_);
    /**
     * addLap and addMaker each take one element pair, either a lap_stats_2_t or a lap_marker_2_t.
     * This gives a second write path besides setting the whole lapList or lapMarker vector.
     */
    public final static native void PerMinActShine_addLap(long jarg1, PerMinActShine jarg1_, long jarg2, lap_stats_2_t jarg2_);
    public final static native void PerMinActShine_addMaker(long jarg1, PerMinActShine jarg1_, long jarg2, lap_marker_2_t jarg2_);
    /**
     * SWIG_0 takes six ints and SWIG_1 takes the first five of the same shape. What value the
     * native side uses in place of the omitted sixth is decided there.
     */
    public final static native void PerMinActShine_add__SWIG_0(long jarg1, PerMinActShine jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
    public final static native void PerMinActShine_add__SWIG_1(long jarg1, PerMinActShine jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
    /**
     * set takes a single int and is a method on the record itself, separate from the vector set
     * methods.
     */
    public final static native void PerMinActShine_set(long jarg1, PerMinActShine jarg1_, int jarg2);
    /**
     * endTime and getNumMin are native methods with no matching setters, so both values come from
     * native code.
     */
    public final static native int PerMinActShine_endTime(long jarg1, PerMinActShine jarg1_);
    public final static native int PerMinActShine_getNumMin(long jarg1, PerMinActShine jarg1_);
    public final static native long PerMinActShine_toPerMinActShineWrapper(long jarg1, PerMinActShine jarg1_);
    /**
     * There are four constructor overloads: two ints, one int, none, or one long. SWIG_1 and
     * SWIG_3 differ only in int versus long.
     */
    public final static native long new_PerMinActShine__SWIG_0(int jarg1, int jarg2);
    public final static native long new_PerMinActShine__SWIG_1(int jarg1);
    public final static native long new_PerMinActShine__SWIG_2();
    public final static native long new_PerMinActShine__SWIG_3(long jarg1);
    public final static native void delete_PerMinActShine(long jarg1);
    /**
     * lap_stats_t_vect holds lap_stats_2_t elements, as its add and set parameters show.
     */
    public final static native void lap_stats_t_vect_clear(long jarg1, lap_stats_t_vect jarg1_);
    public final static native void lap_stats_t_vect_add(long jarg1, lap_stats_t_vect jarg1_, long jarg2, lap_stats_2_t jarg2_);
    public final static native long lap_stats_t_vect_size(long jarg1, lap_stats_t_vect jarg1_);
    public final static native long lap_stats_t_vect_capacity(long jarg1, lap_stats_t_vect jarg1_);
    public final static native void lap_stats_t_vect_reserve(long jarg1, lap_stats_t_vect jarg1_, long jarg2);
    public final static native boolean lap_stats_t_vect_isEmpty(long jarg1, lap_stats_t_vect jarg1_);
    public final static native long lap_stats_t_vect_get(long jarg1, lap_stats_t_vect jarg1_, int jarg2);
    public final static native void lap_stats_t_vect_set(long jarg1, lap_stats_t_vect jarg1_, int jarg2, long jarg3, lap_stats_2_t jarg3_);
    public final static native long new_lap_stats_t_vect__SWIG_0();
    public final static native long new_lap_stats_t_vect__SWIG_1(long jarg1);
    public final static native void delete_lap_stats_t_vect(long jarg1);
    /**
     * Every lap_stats_2_t field crosses as long: index, lap_end_in_10th_seconds,
     * duration_in_10th_seconds, nStrokes and svm.
     */
    public final static native void lap_stats_2_t_index_set(long jarg1, lap_stats_2_t jarg1_, long jarg2);
    public final static native long lap_stats_2_t_index_get(long jarg1, lap_stats_2_t jarg1_);
    public final static native void lap_stats_2_t_lap_end_in_10th_seconds_set(long jarg1, lap_stats_2_t jarg1_, long jarg2);
    public final static native long lap_stats_2_t_lap_end_in_10th_seconds_get(long jarg1, lap_stats_2_t jarg1_);
    public final static native void lap_stats_2_t_duration_in_10th_seconds_set(long jarg1, lap_stats_2_t jarg1_, long jarg2);
    public final static native long lap_stats_2_t_duration_in_10th_seconds_get(long jarg1, lap_stats_2_t jarg1_);
    public final static native void lap_stats_2_t_nStrokes_set(long jarg1, lap_stats_2_t jarg1_, long jarg2);
    public final static native long lap_stats_2_t_nStrokes_get(long jarg1, lap_stats_2_t jarg1_);
    public final static native void lap_stats_2_t_svm_set(long jarg1, lap_stats_2_t jarg1_, long jarg2);
    public final static native long lap_stats_2_t_svm_get(long jarg1, lap_stats_2_t jarg1_);
    public final static native long lap_stats_2_t_toLapStats2TWrapper(long jarg1, lap_stats_2_t jarg1_);
    /**
     * The two overloads take either nothing or a single long.
     */
    public final static native long new_lap_stats_2_t__SWIG_0();
    public final static native long new_lap_stats_2_t__SWIG_1(long jarg1);
    public final static native void delete_lap_stats_2_t(long jarg1);
    /**
     * lap_marker_t_vect holds lap_marker_2_t elements, passed as address-and-object pairs.
     */
    public final static native void lap_marker_t_vect_clear(long jarg1, lap_marker_t_vect jarg1_);
    public final static native void lap_marker_t_vect_add(long jarg1, lap_marker_t_vect jarg1_, long jarg2, lap_marker_2_t jarg2_);
    public final static native long lap_marker_t_vect_size(long jarg1, lap_marker_t_vect jarg1_);
    public final static native long lap_marker_t_vect_capacity(long jarg1, lap_marker_t_vect jarg1_);
    public final static native void lap_marker_t_vect_reserve(long jarg1, lap_marker_t_vect jarg1_, long jarg2);
    public final static native boolean lap_marker_t_vect_isEmpty(long jarg1, lap_marker_t_vect jarg1_);
    public final static native long lap_marker_t_vect_get(long jarg1, lap_marker_t_vect jarg1_, int jarg2);
    public final static native void lap_marker_t_vect_set(long jarg1, lap_marker_t_vect jarg1_, int jarg2, long jarg3, lap_marker_2_t jarg3_);
    public final static native long new_lap_marker_t_vect__SWIG_0();
    public final static native long new_lap_marker_t_vect__SWIG_1(long jarg1);
    public final static native void delete_lap_marker_t_vect(long jarg1);
    /**
     * lap_markerType, lap_marker_index and lap_timeStamp all cross as long.
     */
    public final static native void lap_marker_2_t_lap_markerType_set(long jarg1, lap_marker_2_t jarg1_, long jarg2);
    public final static native long lap_marker_2_t_lap_markerType_get(long jarg1, lap_marker_2_t jarg1_);
    public final static native void lap_marker_2_t_lap_marker_index_set(long jarg1, lap_marker_2_t jarg1_, long jarg2);
    public final static native long lap_marker_2_t_lap_marker_index_get(long jarg1, lap_marker_2_t jarg1_);
    public final static native void lap_marker_2_t_lap_timeStamp_set(long jarg1, lap_marker_2_t jarg1_, long jarg2);
    public final static native long lap_marker_2_t_lap_timeStamp_get(long jarg1, lap_marker_2_t jarg1_);
    public final static native long lap_marker_2_t_toLapMarker2TWrapper(long jarg1, lap_marker_2_t jarg1_);
    public final static native long new_lap_marker_2_t__SWIG_0();
    public final static native long new_lap_marker_2_t__SWIG_1(long jarg1);
    public final static native void delete_lap_marker_2_t(long jarg1);
    /**
     * The constant getters take no object address and return their value from native code on each
     * call. No Java field holds these values, so code that reads one inside a loop can fetch it
     * once and keep it.
     */
    public final static native int SI_get();
    public final static native int WALKING_TYPE_get();
    public final static native int RUNNING_TYPE_get();
    public final static native int CYCLING_TYPE_get();
    public final static native int DANCING_TYPE_get();
    public final static native int FOOTBALL_TYPE_get();
    public final static native int BASKETBALL_TYPE_get();
    public final static native int TENNIS_TYPE_get();
    public final static native int SWIMMING_TYPE_get();
    public final static native int UNKNOWN_TYPE_get();
    public final static native int YOGA_TYPE_get();
    public final static native int SLEEP_TYPE_get();
    /**
     * MALE and FEMALE come back as int values. Their numbers are whatever the native side returns.
     */
    public final static native int MALE_get();
    public final static native int FEMALE_get();
    public final static native int US_get();
    public final static native int AUTO_SLEEP_get();
    public final static native int MANUAL_SLEEP_get();
    /**
     * TAG_NON, TAG_OUT and TAG_IN are fetched individually as ints, like every other constant
     * here.
     */
    public final static native int TAG_NON_get();
    public final static native int TAG_OUT_get();
    public final static native int TAG_IN_get();
    /**
     * WAKE_STATE, SLEEP_STATE and DEEP_STATE come back as int, the same type as the state fields
     * of the sleep records.
     */
    public final static native int WAKE_STATE_get();
    public final static native int SLEEP_STATE_get();
    public final static native int DEEP_STATE_get();
    /**
     * The four SESSION_TYPE constants come back as int, matching the int width of
     * SessionShine_sType.
     */
    public final static native int SESSION_TYPE_AUTO_get();
    public final static native int SESSION_TYPE_SWL_get();
    public final static native int SESSION_TYPE_ACE_get();
    public final static native int SESSION_TYPE_TAG_get();
    /**
     * These two threshold constants cross as double, unlike the int constants around them.
     */
    public final static native double THRES_TILTPORTION_get();
    public final static native double THRES_TILTANGLE_get();
    public final static native int NUM_OF_SAMPLES_PER_FILE_get();
    /**
     * These four getters return Java arrays rather than native addresses. Their lengths are set
     * natively, so read length instead of assuming a size.
     */
    public final static native float[] POINT_SCALE_get();
    public final static native int[] MIN_POINT_PER_MIN_get();
    public final static native int[] MAX_POINT_PER_MIN_get();
    public final static native int[] DEFAULT_POINT_PER_MIN_get();
    /**
     * SWIG_0 takes seven parameters: three ints, two floats and two ints. SWIG_1 takes the first
     * six of the same shape, and SWIG_2 takes none.
     */
    public final static native long new_SessionShine__SWIG_0(int jarg1, int jarg2, int jarg3, float jarg4, float jarg5, int jarg6, int jarg7);
    public final static native long new_SessionShine__SWIG_1(int jarg1, int jarg2, int jarg3, float jarg4, float jarg5, int jarg6);
    public final static native long new_SessionShine__SWIG_2();
    public final static native void delete_SessionShine(long jarg1);
    /**
     * startTime, duration, point, sType and step cross as int, while distance and calorie cross as
     * float.
     */
    public final static native int SessionShine_startTime_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_startTime_set(long jarg1, SessionShine jarg1_, int jarg2);
    public final static native int SessionShine_duration_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_duration_set(long jarg1, SessionShine jarg1_, int jarg2);
    public final static native int SessionShine_point_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_point_set(long jarg1, SessionShine jarg1_, int jarg2);
    public final static native int SessionShine_sType_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_sType_set(long jarg1, SessionShine jarg1_, int jarg2);
    public final static native float SessionShine_distance_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_distance_set(long jarg1, SessionShine jarg1_, float jarg2);
    public final static native float SessionShine_calorie_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_calorie_set(long jarg1, SessionShine jarg1_, float jarg2);
    public final static native int SessionShine_step_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_step_set(long jarg1, SessionShine jarg1_, int jarg2);
    public final static native int SessionShine_bookmarkTimestamp_get(long jarg1, SessionShine jarg1_);
    public final static native void SessionShine_bookmarkTimestamp_set(long jarg1, SessionShine jarg1_, int jarg2);
    /**
     * SessionShine has no endTime field accessors, so endTime is read only through this native
     * method.
     */
    public final static native int SessionShine_endTime(long jarg1, SessionShine jarg1_);
    /**
     * setBookmark is a separate native method from bookmarkTimestamp_set. Both take an int, and
     * any extra work setBookmark does happens natively.
     */
    public final static native void SessionShine_setBookmark(long jarg1, SessionShine jarg1_, int jarg2);
    /**
     * The SessionShineVect constructors are declared before its accessors. Declaration order does
     * not affect JNI binding.
     */
    public final static native long new_SessionShineVect__SWIG_0();
    public final static native long new_SessionShineVect__SWIG_1(long jarg1);
    public final static native void delete_SessionShineVect(long jarg1);
    public final static native void SessionShineVect_clear(long jarg1, SessionShineVect jarg1_);
    public final static native void SessionShineVect_add(long jarg1, SessionShineVect jarg1_, long jarg2, SessionShine jarg2_);
    public final static native long SessionShineVect_size(long jarg1, SessionShineVect jarg1_);
    public final static native long SessionShineVect_capacity(long jarg1, SessionShineVect jarg1_);
    public final static native void SessionShineVect_reserve(long jarg1, SessionShineVect jarg1_, long jarg2);
    public final static native boolean SessionShineVect_isEmpty(long jarg1, SessionShineVect jarg1_);
    public final static native long SessionShineVect_get(long jarg1, SessionShineVect jarg1_, int jarg2);
    public final static native void SessionShineVect_set(long jarg1, SessionShineVect jarg1_, int jarg2, long jarg3, SessionShine jarg3_);
    /**
     * SWIG_1 takes a SleepSessionShine as an address-and-object pair plus a boolean. SWIG_0 takes
     * nothing and SWIG_2 takes one long.
     */
    public final static native long new_UserSleepSessionShine__SWIG_0();
    public final static native long new_UserSleepSessionShine__SWIG_1(long jarg1, SleepSessionShine jarg1_, boolean jarg2);
    public final static native long new_UserSleepSessionShine__SWIG_2(long jarg1);
    public final static native void delete_UserSleepSessionShine(long jarg1);
    /**
     * isAutoDetected crosses as int through its accessors, even though the SWIG_1 constructor
     * takes a boolean. Reading it back gives an int, not a Java boolean.
     */
    public final static native void UserSleepSessionShine_isAutoDetected_set(long jarg1, UserSleepSessionShine jarg1_, int jarg2);
    public final static native int UserSleepSessionShine_isAutoDetected_get(long jarg1, UserSleepSessionShine jarg1_);
    public final static native long UserSleepSessionShine_toUserSleepSessionShineWrapper(long jarg1, UserSleepSessionShine jarg1_);
    public final static native void UserSleepSessionShineVect_clear(long jarg1, UserSleepSessionShineVect jarg1_);
    public final static native void UserSleepSessionShineVect_add(long jarg1, UserSleepSessionShineVect jarg1_, long jarg2, UserSleepSessionShine jarg2_);
    public final static native long UserSleepSessionShineVect_size(long jarg1, UserSleepSessionShineVect jarg1_);
    public final static native long UserSleepSessionShineVect_capacity(long jarg1, UserSleepSessionShineVect jarg1_);
    public final static native void UserSleepSessionShineVect_reserve(long jarg1, UserSleepSessionShineVect jarg1_, long jarg2);
    public final static native boolean UserSleepSessionShineVect_isEmpty(long jarg1, UserSleepSessionShineVect jarg1_);
    public final static native long UserSleepSessionShineVect_get(long jarg1, UserSleepSessionShineVect jarg1_, int jarg2);
    public final static native void UserSleepSessionShineVect_set(long jarg1, UserSleepSessionShineVect jarg1_, int jarg2, long jarg3, UserSleepSessionShine jarg3_);
    public final static native long new_UserSleepSessionShineVect__SWIG_0();
    public final static native long new_UserSleepSessionShineVect__SWIG_1(long jarg1);
    public final static native void delete_UserSleepSessionShineVect(long jarg1);
    /**
     * Upcast turns a UserSleepSessionShine address into the address of its native base type. Code
     * that treats the object as its base must use the returned value rather than the original
     * address.
     */
    public final static native long UserSleepSessionShine_SWIGUpcast(long jarg1);
    /**
     * GapSessionShineVect holds GapSessionShine elements, passed as address-and-object pairs.
     */
    public final static native void GapSessionShineVect_clear(long jarg1, GapSessionShineVect jarg1_);
    public final static native void GapSessionShineVect_add(long jarg1, GapSessionShineVect jarg1_, long jarg2, GapSessionShine jarg2_);
    public final static native long GapSessionShineVect_size(long jarg1, GapSessionShineVect jarg1_);
    public final static native long GapSessionShineVect_capacity(long jarg1, GapSessionShineVect jarg1_);
    public final static native void GapSessionShineVect_reserve(long jarg1, GapSessionShineVect jarg1_, long jarg2);
    public final static native boolean GapSessionShineVect_isEmpty(long jarg1, GapSessionShineVect jarg1_);
    public final static native long GapSessionShineVect_get(long jarg1, GapSessionShineVect jarg1_, int jarg2);
    public final static native void GapSessionShineVect_set(long jarg1, GapSessionShineVect jarg1_, int jarg2, long jarg3, GapSessionShine jarg3_);
    public final static native long new_GapSessionShineVect__SWIG_0();
    public final static native long new_GapSessionShineVect__SWIG_1(long jarg1);
    public final static native void delete_GapSessionShineVect(long jarg1);
    /**
     * The six-parameter constructor has the same parameter types as SessionShine's SWIG_1: three
     * ints, two floats and an int.
     */
    public final static native long new_GapSessionShine__SWIG_0(int jarg1, int jarg2, int jarg3, float jarg4, float jarg5, int jarg6);
    public final static native long new_GapSessionShine__SWIG_1();
    public final static native void delete_GapSessionShine(long jarg1);
    /**
     * Converts a GapSessionShine address to its native base type's address, in the same way as the
     * other Upcast entry points.
     */
    public final static native long GapSessionShine_SWIGUpcast(long jarg1);
    public final static native long GapSessionShine_toGapSessionShineWrapper(long jarg1, GapSessionShine jarg1_);
    /**
     * Both conversion methods return a long address. These declarations do not say who owns the
     * result.
     */
    public final static native long GapSessionShine_toSessionShineWrapper(long jarg1, GapSessionShine jarg1_);
    /**
     * data crosses as a Java String in both directions, so its content passes through JNI's text
     * conversion on each set and get.
     */
    public final static native void BinaryFileShine_data_set(long jarg1, BinaryFileShine jarg1_, String jarg2);
    public final static native String BinaryFileShine_data_get(long jarg1, BinaryFileShine jarg1_);
    public final static native void BinaryFileShine_minorFileType_set(long jarg1, BinaryFileShine jarg1_, int jarg2);
    public final static native int BinaryFileShine_minorFileType_get(long jarg1, BinaryFileShine jarg1_);
    /**
     * mobileTimestamp crosses as double, while timestamp, format, minorFileType, fileHandle and
     * timezoneOffsetInMinute cross as int.
     */
    public final static native void BinaryFileShine_mobileTimestamp_set(long jarg1, BinaryFileShine jarg1_, double jarg2);
    public final static native double BinaryFileShine_mobileTimestamp_get(long jarg1, BinaryFileShine jarg1_);
    public final static native void BinaryFileShine_format_set(long jarg1, BinaryFileShine jarg1_, int jarg2);
    public final static native int BinaryFileShine_format_get(long jarg1, BinaryFileShine jarg1_);
    public final static native void BinaryFileShine_timezoneOffsetInMinute_set(long jarg1, BinaryFileShine jarg1_, int jarg2);
    public final static native int BinaryFileShine_timezoneOffsetInMinute_get(long jarg1, BinaryFileShine jarg1_);
    public final static native void BinaryFileShine_timestamp_set(long jarg1, BinaryFileShine jarg1_, int jarg2);
    public final static native int BinaryFileShine_timestamp_get(long jarg1, BinaryFileShine jarg1_);
    public final static native void BinaryFileShine_fileHandle_set(long jarg1, BinaryFileShine jarg1_, int jarg2);
    public final static native int BinaryFileShine_fileHandle_get(long jarg1, BinaryFileShine jarg1_);
    /**
     * Eight overloads drop trailing parameters one at a time. SWIG_0 takes a String, four ints, a
     * double and an int, SWIG_3 takes the String and three ints, and SWIG_7 takes nothing.
     */
    public final static native long new_BinaryFileShine__SWIG_0(String jarg1, int jarg2, int jarg3, int jarg4, int jarg5, double jarg6, int jarg7);
    public final static native long new_BinaryFileShine__SWIG_1(String jarg1, int jarg2, int jarg3, int jarg4, int jarg5, double jarg6);
    public final static native long new_BinaryFileShine__SWIG_2(String jarg1, int jarg2, int jarg3, int jarg4, int jarg5);
    public final static native long new_BinaryFileShine__SWIG_3(String jarg1, int jarg2, int jarg3, int jarg4);
    public final static native long new_BinaryFileShine__SWIG_4(String jarg1, int jarg2, int jarg3);
    public final static native long new_BinaryFileShine__SWIG_5(String jarg1, int jarg2);
    public final static native long new_BinaryFileShine__SWIG_6(String jarg1);
    public final static native long new_BinaryFileShine__SWIG_7();
    public final static native void delete_BinaryFileShine(long jarg1);
    /**
     * This clear works on a single BinaryFileShine record, not on a vector.
     */
    public final static native void BinaryFileShine_clear(long jarg1, BinaryFileShine jarg1_);
    /**
     * BinaryFileShineVect holds BinaryFileShine elements, passed as address-and-object pairs.
     */
    public final static native void BinaryFileShineVect_clear(long jarg1, BinaryFileShineVect jarg1_);
    public final static native void BinaryFileShineVect_add(long jarg1, BinaryFileShineVect jarg1_, long jarg2, BinaryFileShine jarg2_);
    public final static native long BinaryFileShineVect_size(long jarg1, BinaryFileShineVect jarg1_);
    public final static native long BinaryFileShineVect_capacity(long jarg1, BinaryFileShineVect jarg1_);
    public final static native void BinaryFileShineVect_reserve(long jarg1, BinaryFileShineVect jarg1_, long jarg2);
    public final static native boolean BinaryFileShineVect_isEmpty(long jarg1, BinaryFileShineVect jarg1_);
    public final static native long BinaryFileShineVect_get(long jarg1, BinaryFileShineVect jarg1_, int jarg2);
    public final static native void BinaryFileShineVect_set(long jarg1, BinaryFileShineVect jarg1_, int jarg2, long jarg3, BinaryFileShine jarg3_);
    public final static native long new_BinaryFileShineVect__SWIG_0();
    public final static native long new_BinaryFileShineVect__SWIG_1(long jarg1);
    public final static native void delete_BinaryFileShineVect(long jarg1);
    /**
     * This class declares field accessors for ActivitySessionShine only for type, laps, strokes
     * and rawPoint, all as int.
     */
    public final static native void ActivitySessionShine_type_set(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    public final static native int ActivitySessionShine_type_get(long jarg1, ActivitySessionShine jarg1_);
    public final static native void ActivitySessionShine_laps_set(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    public final static native int ActivitySessionShine_laps_get(long jarg1, ActivitySessionShine jarg1_);
    public final static native void ActivitySessionShine_strokes_set(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    public final static native int ActivitySessionShine_strokes_get(long jarg1, ActivitySessionShine jarg1_);
    public final static native void ActivitySessionShine_rawPoint_set(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    public final static native int ActivitySessionShine_rawPoint_get(long jarg1, ActivitySessionShine jarg1_);
    /**
     * SWIG_0 takes five ints, two floats and two ints, and SWIG_1 drops the last int. SWIG_3 is
     * not a shortened SWIG_0: it takes four ints, two floats and one int.
     */
    public final static native long new_ActivitySessionShine__SWIG_0(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, float jarg6, float jarg7, int jarg8, int jarg9);
    public final static native long new_ActivitySessionShine__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, float jarg6, float jarg7, int jarg8);
    public final static native long new_ActivitySessionShine__SWIG_2();
    public final static native long new_ActivitySessionShine__SWIG_3(int jarg1, int jarg2, int jarg3, int jarg4, float jarg5, float jarg6, int jarg7);
    public final static native void delete_ActivitySessionShine(long jarg1);
    /**
     * setManualType has a two-int overload and a one-int overload. setActivityType is a separate
     * method taking one int.
     */
    public final static native void ActivitySessionShine_setManualType__SWIG_0(long jarg1, ActivitySessionShine jarg1_, int jarg2, int jarg3);
    public final static native void ActivitySessionShine_setManualType__SWIG_1(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    public final static native void ActivitySessionShine_setActivityType(long jarg1, ActivitySessionShine jarg1_, int jarg2);
    /**
     * Converts an ActivitySessionShine address to its native base type's address.
     */
    public final static native long ActivitySessionShine_SWIGUpcast(long jarg1);
    /**
     * The two conversion methods each return a long address. Ownership of the result is not stated
     * in these declarations.
     */
    public final static native long ActivitySessionShine_toSessionShineWrapper(long jarg1, ActivitySessionShine jarg1_);
    public final static native long ActivitySessionShine_toActivitySessionShineWrapper(long jarg1, ActivitySessionShine jarg1_);
    /**
     * ActivitySessionShineVect holds ActivitySessionShine elements, passed as address-and-object
     * pairs.
     */
    public final static native void ActivitySessionShineVect_clear(long jarg1, ActivitySessionShineVect jarg1_);
    public final static native void ActivitySessionShineVect_add(long jarg1, ActivitySessionShineVect jarg1_, long jarg2, ActivitySessionShine jarg2_);
    public final static native long ActivitySessionShineVect_size(long jarg1, ActivitySessionShineVect jarg1_);
    public final static native long ActivitySessionShineVect_capacity(long jarg1, ActivitySessionShineVect jarg1_);
    public final static native void ActivitySessionShineVect_reserve(long jarg1, ActivitySessionShineVect jarg1_, long jarg2);
    public final static native boolean ActivitySessionShineVect_isEmpty(long jarg1, ActivitySessionShineVect jarg1_);
    public final static native long ActivitySessionShineVect_get(long jarg1, ActivitySessionShineVect jarg1_, int jarg2);
    public final static native void ActivitySessionShineVect_set(long jarg1, ActivitySessionShineVect jarg1_, int jarg2, long jarg3, ActivitySessionShine jarg3_);
    public final static native long new_ActivitySessionShineVect__SWIG_0();
    public final static native long new_ActivitySessionShineVect__SWIG_1(long jarg1);
    public final static native void delete_ActivitySessionShineVect(long jarg1);
    /**
     * ActivityShineVect holds ActivityShine elements, passed as address-and-object pairs.
     */
    public final static native void ActivityShineVect_clear(long jarg1, ActivityShineVect jarg1_);
    public final static native void ActivityShineVect_add(long jarg1, ActivityShineVect jarg1_, long jarg2, ActivityShine jarg2_);
    public final static native long ActivityShineVect_size(long jarg1, ActivityShineVect jarg1_);
    public final static native long ActivityShineVect_capacity(long jarg1, ActivityShineVect jarg1_);
    public final static native void ActivityShineVect_reserve(long jarg1, ActivityShineVect jarg1_, long jarg2);
    public final static native boolean ActivityShineVect_isEmpty(long jarg1, ActivityShineVect jarg1_);
    public final static native long ActivityShineVect_get(long jarg1, ActivityShineVect jarg1_, int jarg2);
    public final static native void ActivityShineVect_set(long jarg1, ActivityShineVect jarg1_, int jarg2, long jarg3, ActivityShine jarg3_);
    public final static native long new_ActivityShineVect__SWIG_0();
    public final static native long new_ActivityShineVect__SWIG_1(long jarg1);
    public final static native void delete_ActivityShineVect(long jarg1);
    /**
     * Here endTime is a stored int field with its own setter, unlike SessionShine, where endTime
     * is only a native method.
     */
    public final static native void ActivityShine_startTime_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_startTime_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_endTime_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_endTime_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_tag_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_tag_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_point_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_point_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_variance_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_variance_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_bipedalCount_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_bipedalCount_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_doubleTapCount_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_doubleTapCount_get(long jarg1, ActivityShine jarg1_);
    public final static native void ActivityShine_trippleTapCount_set(long jarg1, ActivityShine jarg1_, int jarg2);
    public final static native int ActivityShine_trippleTapCount_get(long jarg1, ActivityShine jarg1_);
    /**
     * SWIG_0 takes eight ints, SWIG_1 takes seven, and SWIG_2 takes none.
     */
    public final static native long new_ActivityShine__SWIG_0(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, int jarg8);
    public final static native long new_ActivityShine__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
    public final static native long new_ActivityShine__SWIG_2();
    public final static native void delete_ActivityShine(long jarg1);
    /**
     * ActivityTypeShineVect holds int elements. Its add is declared before clear, which does not
     * affect binding.
     */
    public final static native void ActivityTypeShineVect_add(long jarg1, ActivityTypeShineVect jarg1_, int jarg2);
    public final static native void ActivityTypeShineVect_clear(long jarg1, ActivityTypeShineVect jarg1_);
    public final static native long ActivityTypeShineVect_size(long jarg1, ActivityTypeShineVect jarg1_);
    public final static native long ActivityTypeShineVect_capacity(long jarg1, ActivityTypeShineVect jarg1_);
    public final static native void ActivityTypeShineVect_reserve(long jarg1, ActivityTypeShineVect jarg1_, long jarg2);
    public final static native boolean ActivityTypeShineVect_isEmpty(long jarg1, ActivityTypeShineVect jarg1_);
    public final static native int ActivityTypeShineVect_get(long jarg1, ActivityTypeShineVect jarg1_, int jarg2);
    public final static native void ActivityTypeShineVect_set(long jarg1, ActivityTypeShineVect jarg1_, int jarg2, int jarg3);
    public final static native long new_ActivityTypeShineVect__SWIG_0();
    public final static native long new_ActivityTypeShineVect__SWIG_1(long jarg1);
    public final static native void delete_ActivityTypeShineVect(long jarg1);
    /**
     * type, timestamp and intensity all cross as int.
     */
    public final static native void ActivityChangeTagShine_type_set(long jarg1, ActivityChangeTagShine jarg1_, int jarg2);
    public final static native int ActivityChangeTagShine_type_get(long jarg1, ActivityChangeTagShine jarg1_);
    public final static native void ActivityChangeTagShine_timestamp_set(long jarg1, ActivityChangeTagShine jarg1_, int jarg2);
    public final static native int ActivityChangeTagShine_timestamp_get(long jarg1, ActivityChangeTagShine jarg1_);
    public final static native void ActivityChangeTagShine_intensity_set(long jarg1, ActivityChangeTagShine jarg1_, int jarg2);
    public final static native int ActivityChangeTagShine_intensity_get(long jarg1, ActivityChangeTagShine jarg1_);
    /**
     * SWIG_0 takes three ints and SWIG_1 the first two. SWIG_2 takes nothing and SWIG_3 one long.
     */
    public final static native long new_ActivityChangeTagShine__SWIG_0(int jarg1, int jarg2, int jarg3);
    public final static native long new_ActivityChangeTagShine__SWIG_1(int jarg1, int jarg2);
    public final static native long new_ActivityChangeTagShine__SWIG_2();
    public final static native long new_ActivityChangeTagShine__SWIG_3(long jarg1);
    public final static native void delete_ActivityChangeTagShine(long jarg1);
    /**
     * ActivityChangeTagShineVect holds ActivityChangeTagShine elements, passed as
     * address-and-object pairs.
     */
    public final static native void ActivityChangeTagShineVect_clear(long jarg1, ActivityChangeTagShineVect jarg1_);
    public final static native void ActivityChangeTagShineVect_add(long jarg1, ActivityChangeTagShineVect jarg1_, long jarg2, ActivityChangeTagShine jarg2_);
    public final static native long ActivityChangeTagShineVect_size(long jarg1, ActivityChangeTagShineVect jarg1_);
    public final static native long ActivityChangeTagShineVect_capacity(long jarg1, ActivityChangeTagShineVect jarg1_);
    public final static native void ActivityChangeTagShineVect_reserve(long jarg1, ActivityChangeTagShineVect jarg1_, long jarg2);
    public final static native boolean ActivityChangeTagShineVect_isEmpty(long jarg1, ActivityChangeTagShineVect jarg1_);
    public final static native long ActivityChangeTagShineVect_get(long jarg1, ActivityChangeTagShineVect jarg1_, int jarg2);
    public final static native void ActivityChangeTagShineVect_set(long jarg1, ActivityChangeTagShineVect jarg1_, int jarg2, long jarg3, ActivityChangeTagShine jarg3_);
    public final static native long new_ActivityChangeTagShineVect__SWIG_0();
    public final static native long new_ActivityChangeTagShineVect__SWIG_1(long jarg1);
    public final static native void delete_ActivityChangeTagShineVect(long jarg1);
    /**
     * height and weight cross as float and age as long, while gender and displayUnit cross as int.
     */
    public final static native void ProfileShine_height_set(long jarg1, ProfileShine jarg1_, float jarg2);
    public final static native float ProfileShine_height_get(long jarg1, ProfileShine jarg1_);
    public final static native void ProfileShine_weight_set(long jarg1, ProfileShine jarg1_, float jarg2);
    public final static native float ProfileShine_weight_get(long jarg1, ProfileShine jarg1_);
    public final static native void ProfileShine_age_set(long jarg1, ProfileShine jarg1_, long jarg2);
    public final static native long ProfileShine_age_get(long jarg1, ProfileShine jarg1_);
    public final static native void ProfileShine_gender_set(long jarg1, ProfileShine jarg1_, int jarg2);
    public final static native int ProfileShine_gender_get(long jarg1, ProfileShine jarg1_);
    public final static native void ProfileShine_displayUnit_set(long jarg1, ProfileShine jarg1_, int jarg2);
    public final static native int ProfileShine_displayUnit_get(long jarg1, ProfileShine jarg1_);
    /**
     * SWIG_0 through SWIG_4 take two ints, two floats and an int, dropping the last parameter each
     * time. SWIG_5 takes none and SWIG_6 one long.
     */
    public final static native long new_ProfileShine__SWIG_0(int jarg1, int jarg2, float jarg3, float jarg4, int jarg5);
    public final static native long new_ProfileShine__SWIG_1(int jarg1, int jarg2, float jarg3, float jarg4);
    public final static native long new_ProfileShine__SWIG_2(int jarg1, int jarg2, float jarg3);
    public final static native long new_ProfileShine__SWIG_3(int jarg1, int jarg2);
    public final static native long new_ProfileShine__SWIG_4(int jarg1);
    public final static native long new_ProfileShine__SWIG_5();
    public final static native long new_ProfileShine__SWIG_6(long jarg1);
    public final static native void delete_ProfileShine(long jarg1);
    /**
     * GraphItemShineVect holds GraphItemShine elements, passed as address-and-object pairs.
     */
    public final static native void GraphItemShineVect_clear(long jarg1, GraphItemShineVect jarg1_);
    public final static native void GraphItemShineVect_add(long jarg1, GraphItemShineVect jarg1_, long jarg2, GraphItemShine jarg2_);
    public final static native long GraphItemShineVect_size(long jarg1, GraphItemShineVect jarg1_);
    public final static native long GraphItemShineVect_capacity(long jarg1, GraphItemShineVect jarg1_);
    public final static native void GraphItemShineVect_reserve(long jarg1, GraphItemShineVect jarg1_, long jarg2);
    public final static native boolean GraphItemShineVect_isEmpty(long jarg1, GraphItemShineVect jarg1_);
    public final static native long GraphItemShineVect_get(long jarg1, GraphItemShineVect jarg1_, int jarg2);
    public final static native void GraphItemShineVect_set(long jarg1, GraphItemShineVect jarg1_, int jarg2, long jarg3, GraphItemShine jarg3_);
    public final static native long new_GraphItemShineVect__SWIG_0();
    public final static native long new_GraphItemShineVect__SWIG_1(long jarg1);
    public final static native void delete_GraphItemShineVect(long jarg1);
    /**
     * startTime and endTime cross as long here, unlike ActivityShine, whose times are int.
     * averagePoint crosses as float.
     */
    public final static native void GraphItemShine_startTime_set(long jarg1, GraphItemShine jarg1_, long jarg2);
    public final static native long GraphItemShine_startTime_get(long jarg1, GraphItemShine jarg1_);
    public final static native void GraphItemShine_endTime_set(long jarg1, GraphItemShine jarg1_, long jarg2);
    public final static native long GraphItemShine_endTime_get(long jarg1, GraphItemShine jarg1_);
    public final static native void GraphItemShine_averagePoint_set(long jarg1, GraphItemShine jarg1_, float jarg2);
    public final static native float GraphItemShine_averagePoint_get(long jarg1, GraphItemShine jarg1_);
    /**
     * SWIG_0 takes two longs and a float, SWIG_1 takes nothing, and SWIG_2 takes one long.
     */
    public final static native long new_GraphItemShine__SWIG_0(long jarg1, long jarg2, float jarg3);
    public final static native long new_GraphItemShine__SWIG_1();
    public final static native long new_GraphItemShine__SWIG_2(long jarg1);
    public final static native void delete_GraphItemShine(long jarg1);
    public final static native long GraphItemShine_toGraphItemShineWrapper(long jarg1, GraphItemShine jarg1_);
    /**
     * timestamp and state both cross as int.
     */
    public final static native void AutoSleepStatChangeShine_timestamp_set(long jarg1, AutoSleepStatChangeShine jarg1_, int jarg2);
    public final static native int AutoSleepStatChangeShine_timestamp_get(long jarg1, AutoSleepStatChangeShine jarg1_);
    public final static native void AutoSleepStatChangeShine_state_set(long jarg1, AutoSleepStatChangeShine jarg1_, int jarg2);
    public final static native int AutoSleepStatChangeShine_state_get(long jarg1, AutoSleepStatChangeShine jarg1_);
    public final static native long new_AutoSleepStatChangeShine__SWIG_0(int jarg1, int jarg2);
    public final static native long new_AutoSleepStatChangeShine__SWIG_1();
    public final static native long new_AutoSleepStatChangeShine__SWIG_2(long jarg1);
    public final static native void delete_AutoSleepStatChangeShine(long jarg1);
    /**
     * AutoSleepStatChangeShineVect holds AutoSleepStatChangeShine elements, passed as
     * address-and-object pairs.
     */
    public final static native void AutoSleepStatChangeShineVect_clear(long jarg1, AutoSleepStatChangeShineVect jarg1_);
    public final static native void AutoSleepStatChangeShineVect_add(long jarg1, AutoSleepStatChangeShineVect jarg1_, long jarg2, AutoSleepStatChangeShine jarg2_);
    public final static native long AutoSleepStatChangeShineVect_size(long jarg1, AutoSleepStatChangeShineVect jarg1_);
    public final static native long AutoSleepStatChangeShineVect_capacity(long jarg1, AutoSleepStatChangeShineVect jarg1_);
    public final static native void AutoSleepStatChangeShineVect_reserve(long jarg1, AutoSleepStatChangeShineVect jarg1_, long jarg2);
    public final static native boolean AutoSleepStatChangeShineVect_isEmpty(long jarg1, AutoSleepStatChangeShineVect jarg1_);
    public final static native long AutoSleepStatChangeShineVect_get(long jarg1, AutoSleepStatChangeShineVect jarg1_, int jarg2);
    public final static native void AutoSleepStatChangeShineVect_set(long jarg1, AutoSleepStatChangeShineVect jarg1_, int jarg2, long jarg3, AutoSleepStatChangeShine jarg3_);
    public final static native long new_AutoSleepStatChangeShineVect__SWIG_0();
    public final static native long new_AutoSleepStatChangeShineVect__SWIG_1(long jarg1);
    public final static native void delete_AutoSleepStatChangeShineVect(long jarg1);
    /**
     * SWIG_0 builds a new map. SWIG_1 takes another Uint8Map as an address-and-object pair, so the
     * source stays reachable while the new map is built from it.
     */
    public final static native long new_Uint8Map__SWIG_0();
    public final static native long new_Uint8Map__SWIG_1(long jarg1, Uint8Map jarg1_);
    public final static native void Uint8Map_clear(long jarg1, Uint8Map jarg1_);
    /**
     * Both the key and the value cross as long. What a second set on the same key does is decided
     * natively.
     */
    public final static native void Uint8Map_set(long jarg1, Uint8Map jarg1_, long jarg2, long jarg3);
    public final static native long Uint8Map_size(long jarg1, Uint8Map jarg1_);
    public final static native boolean Uint8Map_empty(long jarg1, Uint8Map jarg1_);
    /**
     * has_key lets callers test for a key before calling get or del. What those two do with an
     * absent key is decided natively.
     */
    public final static native boolean Uint8Map_has_key(long jarg1, Uint8Map jarg1_, long jarg2);
    public final static native long Uint8Map_get(long jarg1, Uint8Map jarg1_, long jarg2);
    public final static native void Uint8Map_del(long jarg1, Uint8Map jarg1_, long jarg2);
    /**
     * Releases the map at that address. The map must not be used after this call.
     */
    public final static native void delete_Uint8Map(long jarg1);
    /**
     * SWLEntryVect holds SWLEntry elements, passed as address-and-object pairs.
     */
    public final static native void SWLEntryVect_clear(long jarg1, SWLEntryVect jarg1_);
    public final static native void SWLEntryVect_add(long jarg1, SWLEntryVect jarg1_, long jarg2, SWLEntry jarg2_);
    public final static native long SWLEntryVect_size(long jarg1, SWLEntryVect jarg1_);
    public final static native long SWLEntryVect_capacity(long jarg1, SWLEntryVect jarg1_);
    public final static native void SWLEntryVect_reserve(long jarg1, SWLEntryVect jarg1_, long jarg2);
    public final static native boolean SWLEntryVect_isEmpty(long jarg1, SWLEntryVect jarg1_);
    public final static native long SWLEntryVect_get(long jarg1, SWLEntryVect jarg1_, int jarg2);
    public final static native void SWLEntryVect_set(long jarg1, SWLEntryVect jarg1_, int jarg2, long jarg3, SWLEntry jarg3_);
    public final static native long new_SWLEntryVect__SWIG_0();
    public final static native long new_SWLEntryVect__SWIG_1(long jarg1);
    public final static native void delete_SWLEntryVect(long jarg1);
    /**
     * Unlike the other record vectors, add and set here take the element as a bare long, with no
     * paired Java object and no element type named.
     */
    public final static native void ACEEntryVect_clear(long jarg1, ACEEntryVect jarg1_);
    public final static native void ACEEntryVect_add(long jarg1, ACEEntryVect jarg1_, long jarg2);
    public final static native long ACEEntryVect_size(long jarg1, ACEEntryVect jarg1_);
    public final static native long ACEEntryVect_capacity(long jarg1, ACEEntryVect jarg1_);
    public final static native void ACEEntryVect_reserve(long jarg1, ACEEntryVect jarg1_, long jarg2);
    public final static native boolean ACEEntryVect_isEmpty(long jarg1, ACEEntryVect jarg1_);
    public final static native long ACEEntryVect_get(long jarg1, ACEEntryVect jarg1_, int jarg2);
    public final static native void ACEEntryVect_set(long jarg1, ACEEntryVect jarg1_, int jarg2, long jarg3);
    public final static native long new_ACEEntryVect__SWIG_0();
    public final static native long new_ACEEntryVect__SWIG_1(long jarg1);
    public final static native void delete_ACEEntryVect(long jarg1);
    /**
     * SAStepCountingParam has a single no-argument constructor. Every field holds what the native
     * side starts it with until one of these setters runs.
     */
    public final static native void SAStepCountingParam_Fs_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_Fs_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_standardOffset_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_standardOffset_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_varOffset_set(long jarg1, SAStepCountingParam jarg1_, int jarg2);
    public final static native int SAStepCountingParam_varOffset_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_repRangeThreshold_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_repRangeThreshold_get(long jarg1, SAStepCountingParam jarg1_);
    /**
     * PDA_WINDOW, varOffset, REP_DETECT_WINDOW and AUTOCORR_WINDOW cross as int. Every other
     * parameter in this record crosses as double.
     */
    public final static native void SAStepCountingParam_PDA_WINDOW_set(long jarg1, SAStepCountingParam jarg1_, int jarg2);
    public final static native int SAStepCountingParam_PDA_WINDOW_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_correlationThreshold_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_correlationThreshold_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_correlationMaxMinGapThreshold_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_correlationMaxMinGapThreshold_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_defaultStepRate_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_defaultStepRate_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_REP_DETECT_WINDOW_set(long jarg1, SAStepCountingParam jarg1_, int jarg2);
    public final static native int SAStepCountingParam_REP_DETECT_WINDOW_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_peakThresholdRatio_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_peakThresholdRatio_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_motionThreshold_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_motionThreshold_get(long jarg1, SAStepCountingParam jarg1_);
    /**
     * Despite its name, isMotionWindow crosses as a double, not a boolean.
     */
    public final static native void SAStepCountingParam_isMotionWindow_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_isMotionWindow_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_minimumRepLength_set(long jarg1, SAStepCountingParam jarg1_, double jarg2);
    public final static native double SAStepCountingParam_minimumRepLength_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native void SAStepCountingParam_AUTOCORR_WINDOW_set(long jarg1, SAStepCountingParam jarg1_, int jarg2);
    public final static native int SAStepCountingParam_AUTOCORR_WINDOW_get(long jarg1, SAStepCountingParam jarg1_);
    public final static native long new_SAStepCountingParam();
    public final static native void delete_SAStepCountingParam(long jarg1);
    /**
     * maxValue crosses as double, maxOverThresh as boolean and index as int.
     */
    public final static native double SAWindVarItem_maxValue_get(long jarg1, SAWindVarItem jarg1_);
    public final static native void SAWindVarItem_maxValue_set(long jarg1, SAWindVarItem jarg1_, double jarg2);
    public final static native boolean SAWindVarItem_maxOverThresh_get(long jarg1, SAWindVarItem jarg1_);
    public final static native void SAWindVarItem_maxOverThresh_set(long jarg1, SAWindVarItem jarg1_, boolean jarg2);
    public final static native int SAWindVarItem_index_get(long jarg1, SAWindVarItem jarg1_);
    public final static native void SAWindVarItem_index_set(long jarg1, SAWindVarItem jarg1_, int jarg2);
    public final static native long new_SAWindVarItem__SWIG_0();
    /**
     * The constructor parameter types run int, boolean, double, the reverse of the getter order
     * above. Do not match parameters to fields by position without checking the native side.
     */
    public final static native long new_SAWindVarItem__SWIG_1(int jarg1, boolean jarg2, double jarg3);
    public final static native void delete_SAWindVarItem(long jarg1);
    /**
     * valX, valY and valZ cross as double, and maxOverThresh crosses as boolean.
     */
    public final static native void SAMontionResult_valX_set(long jarg1, SAMontionResult jarg1_, double jarg2);
    public final static native double SAMontionResult_valX_get(long jarg1, SAMontionResult jarg1_);
    public final static native void SAMontionResult_valY_set(long jarg1, SAMontionResult jarg1_, double jarg2);
    public final static native double SAMontionResult_valY_get(long jarg1, SAMontionResult jarg1_);
    public final static native void SAMontionResult_valZ_set(long jarg1, SAMontionResult jarg1_, double jarg2);
    public final static native double SAMontionResult_valZ_get(long jarg1, SAMontionResult jarg1_);
    public final static native void SAMontionResult_maxOverThresh_set(long jarg1, SAMontionResult jarg1_, boolean jarg2);
    public final static native boolean SAMontionResult_maxOverThresh_get(long jarg1, SAMontionResult jarg1_);
    /**
     * maxValue is a native method, not a field, and has no setter.
     */
    public final static native double SAMontionResult_maxValue(long jarg1, SAMontionResult jarg1_);
    public final static native long new_SAMontionResult__SWIG_0();
    /**
     * SWIG_1 takes a boolean followed by three doubles.
     */
    public final static native long new_SAMontionResult__SWIG_1(boolean jarg1, double jarg2, double jarg3, double jarg4);
    public final static native void delete_SAMontionResult(long jarg1);
    /**
     * SAXYZ holds three double fields, x, y and z. Its SWIG_1 constructor takes all three.
     */
    public final static native void SAXYZ_x_set(long jarg1, SAXYZ jarg1_, double jarg2);
    public final static native double SAXYZ_x_get(long jarg1, SAXYZ jarg1_);
    public final static native void SAXYZ_y_set(long jarg1, SAXYZ jarg1_, double jarg2);
    public final static native double SAXYZ_y_get(long jarg1, SAXYZ jarg1_);
    public final static native void SAXYZ_z_set(long jarg1, SAXYZ jarg1_, double jarg2);
    public final static native double SAXYZ_z_get(long jarg1, SAXYZ jarg1_);
    public final static native long new_SAXYZ__SWIG_0();
    public final static native long new_SAXYZ__SWIG_1(double jarg1, double jarg2, double jarg3);
    public final static native void delete_SAXYZ(long jarg1);
    /**
     * pos, rep and count cross as int. The SWIG_1 constructor takes three ints.
     */
    public final static native void SAPosRepCount_pos_set(long jarg1, SAPosRepCount jarg1_, int jarg2);
    public final static native int SAPosRepCount_pos_get(long jarg1, SAPosRepCount jarg1_);
    public final static native void SAPosRepCount_rep_set(long jarg1, SAPosRepCount jarg1_, int jarg2);
    public final static native int SAPosRepCount_rep_get(long jarg1, SAPosRepCount jarg1_);
    public final static native void SAPosRepCount_count_set(long jarg1, SAPosRepCount jarg1_, int jarg2);
    public final static native int SAPosRepCount_count_get(long jarg1, SAPosRepCount jarg1_);
    public final static native long new_SAPosRepCount__SWIG_0();
    public final static native long new_SAPosRepCount__SWIG_1(int jarg1, int jarg2, int jarg3);
    public final static native void delete_SAPosRepCount(long jarg1);
    /**
     * startPoint, pdaStep and position cross as int, and valid crosses as boolean. autocorr is set
     * from a bare long with no paired Java object and read back as a long.
     */
    public final static native void SAStep_startPoint_set(long jarg1, SAStep jarg1_, int jarg2);
    public final static native int SAStep_startPoint_get(long jarg1, SAStep jarg1_);
    public final static native void SAStep_autocorr_set(long jarg1, SAStep jarg1_, long jarg2);
    public final static native long SAStep_autocorr_get(long jarg1, SAStep jarg1_);
    public final static native void SAStep_pdaStep_set(long jarg1, SAStep jarg1_, int jarg2);
    public final static native int SAStep_pdaStep_get(long jarg1, SAStep jarg1_);
    public final static native void SAStep_position_set(long jarg1, SAStep jarg1_, int jarg2);
    public final static native int SAStep_position_get(long jarg1, SAStep jarg1_);
    public final static native void SAStep_valid_set(long jarg1, SAStep jarg1_, boolean jarg2);
    public final static native boolean SAStep_valid_get(long jarg1, SAStep jarg1_);
    public final static native long new_SAStep__SWIG_0();
    /**
     * SWIG_1 takes another SAStep as an address-and-object pair, keeping the source reachable
     * while the new record is built.
     */
    public final static native long new_SAStep__SWIG_1(long jarg1, SAStep jarg1_);
    public final static native void delete_SAStep(long jarg1);
    /**
     * steps and vars are each set from a bare long with no paired Java object, and read back as a
     * long.
     */
    public final static native void SAStepCountingResult_steps_set(long jarg1, SAStepCountingResult jarg1_, long jarg2);
    public final static native long SAStepCountingResult_steps_get(long jarg1, SAStepCountingResult jarg1_);
    public final static native void SAStepCountingResult_vars_set(long jarg1, SAStepCountingResult jarg1_, long jarg2);
    public final static native long SAStepCountingResult_vars_get(long jarg1, SAStepCountingResult jarg1_);
    public final static native long new_SAStepCountingResult();
    public final static native void delete_SAStepCountingResult(long jarg1);
    /**
     * timestamp, x, y and z all cross as double.
     */
    public final static native void SAAcceleSample_timestamp_set(long jarg1, SAAcceleSample jarg1_, double jarg2);
    public final static native double SAAcceleSample_timestamp_get(long jarg1, SAAcceleSample jarg1_);
    public final static native void SAAcceleSample_x_set(long jarg1, SAAcceleSample jarg1_, double jarg2);
    public final static native double SAAcceleSample_x_get(long jarg1, SAAcceleSample jarg1_);
    public final static native void SAAcceleSample_y_set(long jarg1, SAAcceleSample jarg1_, double jarg2);
    public final static native double SAAcceleSample_y_get(long jarg1, SAAcceleSample jarg1_);
    public final static native void SAAcceleSample_z_set(long jarg1, SAAcceleSample jarg1_, double jarg2);
    public final static native double SAAcceleSample_z_get(long jarg1, SAAcceleSample jarg1_);
    /**
     * The only constructor takes no arguments, so each sample's values must be written through the
     * setters after construction.
     */
    public final static native long new_SAAcceleSample();
    public final static native void delete_SAAcceleSample(long jarg1);
    /**
     * SAAcceleSampleVect holds SAAcceleSample elements, passed as address-and-object pairs.
     */
    public final static native void SAAcceleSampleVect_clear(long jarg1, SAAcceleSampleVect jarg1_);
    public final static native void SAAcceleSampleVect_add(long jarg1, SAAcceleSampleVect jarg1_, long jarg2, SAAcceleSample jarg2_);
    public final static native long SAAcceleSampleVect_size(long jarg1, SAAcceleSampleVect jarg1_);
    public final static native long SAAcceleSampleVect_capacity(long jarg1, SAAcceleSampleVect jarg1_);
    public final static native void SAAcceleSampleVect_reserve(long jarg1, SAAcceleSampleVect jarg1_, long jarg2);
    public final static native boolean SAAcceleSampleVect_isEmpty(long jarg1, SAAcceleSampleVect jarg1_);
    public final static native long SAAcceleSampleVect_get(long jarg1, SAAcceleSampleVect jarg1_, int jarg2);
    public final static native void SAAcceleSampleVect_set(long jarg1, SAAcceleSampleVect jarg1_, int jarg2, long jarg3, SAAcceleSample jarg3_);
    public final static native long new_SAAcceleSampleVect__SWIG_0();
    public final static native long new_SAAcceleSampleVect__SWIG_1(long jarg1);
    public final static native void delete_SAAcceleSampleVect(long jarg1);
    /**
     * timestamp, variance, tilt and step cross as int.
     */
    public final static native void SAMinuteData_timestamp_set(long jarg1, SAMinuteData jarg1_, int jarg2);
    public final static native int SAMinuteData_timestamp_get(long jarg1, SAMinuteData jarg1_);
    public final static native void SAMinuteData_variance_set(long jarg1, SAMinuteData jarg1_, int jarg2);
    public final static native int SAMinuteData_variance_get(long jarg1, SAMinuteData jarg1_);
    public final static native void SAMinuteData_tilt_set(long jarg1, SAMinuteData jarg1_, int jarg2);
    public final static native int SAMinuteData_tilt_get(long jarg1, SAMinuteData jarg1_);
    public final static native void SAMinuteData_step_set(long jarg1, SAMinuteData jarg1_, int jarg2);
    public final static native int SAMinuteData_step_get(long jarg1, SAMinuteData jarg1_);
    public final static native long new_SAMinuteData__SWIG_0();
    /**
     * SWIG_1 takes four ints.
     */
    public final static native long new_SAMinuteData__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4);
    public final static native void delete_SAMinuteData(long jarg1);
    /**
     * SAMinuteDataVect holds SAMinuteData elements, passed as address-and-object pairs.
     */
    public final static native void SAMinuteDataVect_clear(long jarg1, SAMinuteDataVect jarg1_);
    public final static native void SAMinuteDataVect_add(long jarg1, SAMinuteDataVect jarg1_, long jarg2, SAMinuteData jarg2_);
    public final static native long SAMinuteDataVect_size(long jarg1, SAMinuteDataVect jarg1_);
    public final static native long SAMinuteDataVect_capacity(long jarg1, SAMinuteDataVect jarg1_);
    public final static native void SAMinuteDataVect_reserve(long jarg1, SAMinuteDataVect jarg1_, long jarg2);
    public final static native boolean SAMinuteDataVect_isEmpty(long jarg1, SAMinuteDataVect jarg1_);
    public final static native long SAMinuteDataVect_get(long jarg1, SAMinuteDataVect jarg1_, int jarg2);
    public final static native void SAMinuteDataVect_set(long jarg1, SAMinuteDataVect jarg1_, int jarg2, long jarg3, SAMinuteData jarg3_);
    public final static native long new_SAMinuteDataVect__SWIG_0();
    public final static native long new_SAMinuteDataVect__SWIG_1(long jarg1);
    public final static native void delete_SAMinuteDataVect(long jarg1);
    /**
     * startTime and endTime cross as int.
     */
    public final static native void SWLEntry_startTime_set(long jarg1, SWLEntry jarg1_, int jarg2);
    public final static native int SWLEntry_startTime_get(long jarg1, SWLEntry jarg1_);
    public final static native void SWLEntry_endTime_set(long jarg1, SWLEntry jarg1_, int jarg2);
    public final static native int SWLEntry_endTime_get(long jarg1, SWLEntry jarg1_);
    /**
     * nbOflaps is an int field separate from the laps vector. Nothing in these declarations keeps
     * it equal to the vector's size, so code that changes one must update the other itself.
     */
    public final static native void SWLEntry_nbOflaps_set(long jarg1, SWLEntry jarg1_, int jarg2);
    public final static native int SWLEntry_nbOflaps_get(long jarg1, SWLEntry jarg1_);
    public final static native void SWLEntry_laps_set(long jarg1, SWLEntry jarg1_, long jarg2, SWLLapInfoEntryVect jarg2_);
    public final static native long SWLEntry_laps_get(long jarg1, SWLEntry jarg1_);
    /**
     * SWIG_0 takes two ints, SWIG_1 one int, and SWIG_2 none.
     */
    public final static native long new_SWLEntry__SWIG_0(int jarg1, int jarg2);
    public final static native long new_SWLEntry__SWIG_1(int jarg1);
    public final static native long new_SWLEntry__SWIG_2();
    public final static native void delete_SWLEntry(long jarg1);
    /**
     * endTime and duration cross as double, while strokes and svm cross as int. The lap_stats_2_t
     * fields, by contrast, all cross as long.
     */
    public final static native void SWLLapInfoEntry_endTime_set(long jarg1, SWLLapInfoEntry jarg1_, double jarg2);
    public final static native double SWLLapInfoEntry_endTime_get(long jarg1, SWLLapInfoEntry jarg1_);
    public final static native void SWLLapInfoEntry_duration_set(long jarg1, SWLLapInfoEntry jarg1_, double jarg2);
    public final static native double SWLLapInfoEntry_duration_get(long jarg1, SWLLapInfoEntry jarg1_);
    public final static native void SWLLapInfoEntry_strokes_set(long jarg1, SWLLapInfoEntry jarg1_, int jarg2);
    public final static native int SWLLapInfoEntry_strokes_get(long jarg1, SWLLapInfoEntry jarg1_);
    public final static native void SWLLapInfoEntry_svm_set(long jarg1, SWLLapInfoEntry jarg1_, int jarg2);
    public final static native int SWLLapInfoEntry_svm_get(long jarg1, SWLLapInfoEntry jarg1_);
    /**
     * The only constructor takes no arguments.
     */
    public final static native long new_SWLLapInfoEntry();
    public final static native void delete_SWLLapInfoEntry(long jarg1);
    /**
     * SWLLapInfoEntryVect holds SWLLapInfoEntry elements and is the vector type that
     * SWLEntry_laps_set accepts.
     */
    public final static native void SWLLapInfoEntryVect_clear(long jarg1, SWLLapInfoEntryVect jarg1_);
    public final static native void SWLLapInfoEntryVect_add(long jarg1, SWLLapInfoEntryVect jarg1_, long jarg2, SWLLapInfoEntry jarg2_);
    public final static native long SWLLapInfoEntryVect_size(long jarg1, SWLLapInfoEntryVect jarg1_);
    public final static native long SWLLapInfoEntryVect_capacity(long jarg1, SWLLapInfoEntryVect jarg1_);
    public final static native void SWLLapInfoEntryVect_reserve(long jarg1, SWLLapInfoEntryVect jarg1_, long jarg2);
    public final static native boolean SWLLapInfoEntryVect_isEmpty(long jarg1, SWLLapInfoEntryVect jarg1_);
    public final static native long SWLLapInfoEntryVect_get(long jarg1, SWLLapInfoEntryVect jarg1_, int jarg2);
    public final static native void SWLLapInfoEntryVect_set(long jarg1, SWLLapInfoEntryVect jarg1_, int jarg2, long jarg3, SWLLapInfoEntry jarg3_);
    public final static native long new_SWLLapInfoEntryVect__SWIG_0();
    public final static native long new_SWLLapInfoEntryVect__SWIG_1(long jarg1);
    /**
     * Releases the lap-info vector. Any address previously read through SWLEntry_laps_get for a
     * vector released this way must not be used again.
     */
    public final static native void delete_SWLLapInfoEntryVect(long jarg1);
}
