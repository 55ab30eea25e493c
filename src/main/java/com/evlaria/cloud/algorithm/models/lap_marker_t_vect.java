package com.evlaria.cloud.algorithm.models;

/**
 * Java handle type of the native lap_marker_t_vect, named by the declarations in
 * EvlariaDataModelsJNI. No Java code wraps one yet.
 */
public class lap_marker_t_vect {
}
