package com.obladex.prometheus.common.enums;

import android.content.Context;

/**
 * How hard an activity was: 1 and 2 mild, 3 moderate, 4 active. Users can pick 2 to 4.
 */
public class IntensityLevel {

    private static final int MIN_VALID = 2;
    private static final int MAX_VALID = 4;

    public static boolean isValidIntensity(int intensity) {
        return intensity >= MIN_VALID && intensity <= MAX_VALID;
    }

    public static int getSmallestValidIntensity() {
        return MIN_VALID;
    }

    /**
     * The label an activity of unknown type gets from its intensity.
     */
    public static String getStringOfIntensity(Context context, int intensity) {
        return ActivityType.getStringOfActivityType(context, ActivityType.UNKNOWN, intensity);
    }
}
