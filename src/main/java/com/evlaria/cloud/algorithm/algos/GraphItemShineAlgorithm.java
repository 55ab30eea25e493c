package com.evlaria.cloud.algorithm.algos;

/**
 * Java handle type of the native graph-item algorithm, named by the declarations in
 * EvlariaDataModelsJNI. No Java code wraps one yet.
 */
public class GraphItemShineAlgorithm {
}
