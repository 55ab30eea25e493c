package com.evlaria.cloud.algorithm.models;

/**
 * Java handle type of the native BooleanVect, named by the declarations in EvlariaDataModelsJNI.
 * No Java code wraps one yet.
 */
public class BooleanVect {
}
