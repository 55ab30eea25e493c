package com.evlaria.ble.shine.controller;

import com.evlaria.ble.shine.ShineConfiguration;

/**
 * A configuration with the tracker's clock: seconds since 1970, the milliseconds past that second
 * and the time zone offset in minutes.
 */
public class ConfigurationSession {
    public ShineConfiguration mShineConfiguration;
    public long mTimestamp;
    public short mPartialSecond;
    public short mTimeZoneOffset;
}
