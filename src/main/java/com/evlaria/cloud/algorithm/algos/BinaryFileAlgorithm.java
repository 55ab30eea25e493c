package com.evlaria.cloud.algorithm.algos;

/**
 * Java handle type of the native binary-file algorithm, named by the declarations in
 * EvlariaDataModelsJNI. No Java code wraps one yet.
 */
public class BinaryFileAlgorithm {
}
