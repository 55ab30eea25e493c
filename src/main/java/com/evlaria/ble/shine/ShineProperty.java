package com.evlaria.ble.shine;

/**
 * Keys of the values a configuration callback receives.
 */
public enum ShineProperty {
    SHINE_CONFIGURATION_SESSION, ACTIVITY_TYPE, MAPPING_TYPE, LAP_COUNTING_STATUS
}
