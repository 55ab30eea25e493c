package com.obladex.prometheus.ble.tagging;

/**
 * Soccer: the default counting.
 */
public class SoccerActivityInfo extends ActivityTypeInfo {
}
