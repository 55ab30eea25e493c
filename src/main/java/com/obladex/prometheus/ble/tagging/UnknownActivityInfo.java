package com.obladex.prometheus.ble.tagging;

/**
 * An activity type the app does not know: the default counting.
 */
public class UnknownActivityInfo extends ActivityTypeInfo {
}
