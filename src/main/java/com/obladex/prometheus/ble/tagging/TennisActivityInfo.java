package com.obladex.prometheus.ble.tagging;

/**
 * Tennis: the default counting.
 */
public class TennisActivityInfo extends ActivityTypeInfo {
}
