package com.obladex.prometheus.service;

/**
 * Points as the tracker counts them ("real") and as the app shows them: the app shows 1 point for
 * every 2.5 real points, so a real goal of 2500 shows as 1000.
 */
public class AlgorithmUtil {
    private static final double REAL_POINTS_PER_DISPLAY_POINT = 2.5;

    public static int convertRealPointToDisplayPoint(int realPoint) {
        return (int) Math.round(realPoint / REAL_POINTS_PER_DISPLAY_POINT);
    }

    public static int convertDisplayPointToRealPoint(int displayPoint) {
        return (int) Math.round(displayPoint * REAL_POINTS_PER_DISPLAY_POINT);
    }
}
