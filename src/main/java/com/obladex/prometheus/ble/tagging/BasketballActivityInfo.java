package com.obladex.prometheus.ble.tagging;

/**
 * Basketball: the default counting.
 */
public class BasketballActivityInfo extends ActivityTypeInfo {
}
