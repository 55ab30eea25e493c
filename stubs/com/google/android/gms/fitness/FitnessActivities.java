// A stand-in for Google Fit's FitnessActivities (Play services is a host app, not here): the
// activity names the app uses.
package com.google.android.gms.fitness;

public final class FitnessActivities {
    public static final String UNKNOWN = "unknown";
    public static final String WALKING = "walking";
    public static final String RUNNING = "running";
    public static final String BIKING = "biking";
    public static final String SWIMMING = "swimming";
    public static final String TENNIS = "tennis";
    public static final String BASKETBALL = "basketball";
    public static final String FOOTBALL_SOCCER = "football.soccer";
    public static final String YOGA = "yoga";
    public static final String DANCING = "dancing";
    public static final String SLEEP = "sleep";
    public static final String SLEEP_AWAKE = "sleep.awake";
    public static final String SLEEP_LIGHT = "sleep.light";
    public static final String SLEEP_DEEP = "sleep.deep";
}
