package com.obladex.prometheus.common.utils;

/**
 * Activity points for steps counted by the phone, in the same units as the tracker's stored
 * points: a quarter point per walking step, more per step at a brisk or running pace.
 */
public class PointUtils {

    private static final float BRISK_STEPS_PER_MINUTE = 100f;
    private static final float RUNNING_STEPS_PER_MINUTE = 140f;

    public static int fromSteps(int durationInSeconds, int steps) {
        if (durationInSeconds <= 0 || steps <= 0) {
            return 0;
        }
        float stepsPerMinute = steps * 60f / durationInSeconds;
        float pointsPerStep = stepsPerMinute >= RUNNING_STEPS_PER_MINUTE ? 0.5f
                : (stepsPerMinute >= BRISK_STEPS_PER_MINUTE ? 0.375f : 0.25f);
        return Math.round(steps * pointsPerStep);
    }
}
