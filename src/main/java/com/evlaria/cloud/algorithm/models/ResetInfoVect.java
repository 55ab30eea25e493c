package com.evlaria.cloud.algorithm.models;

/**
 * Java handle type of the native ResetInfoVect, named by the declarations in EvlariaDataModelsJNI.
 * No Java code wraps one yet.
 */
public class ResetInfoVect {
}
