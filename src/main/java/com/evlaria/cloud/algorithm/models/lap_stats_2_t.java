package com.evlaria.cloud.algorithm.models;

/**
 * Java handle type of the native lap_stats_2_t, named by the declarations in EvlariaDataModelsJNI.
 * No Java code wraps one yet.
 */
public class lap_stats_2_t {
}
