package com.evlaria.cloud.algorithm.models;

/**
 * Java handle type of the native Uint8Map, named by the declarations in EvlariaDataModelsJNI. No
 * Java code wraps one yet.
 */
public class Uint8Map {
}
