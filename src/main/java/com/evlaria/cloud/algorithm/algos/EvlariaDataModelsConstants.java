package com.evlaria.cloud.algorithm.algos;

/**
 * Constants of the native library, reachable through EvlariaDataModels.
 */
public interface EvlariaDataModelsConstants {
}
