package com.evlaria.cloud.algorithm.algos;

/**
 * Java handle type of the native ACE entry, named by the declarations in EvlariaDataModelsJNI. No
 * Java code wraps one yet.
 */
public class ACEEntry {
}
