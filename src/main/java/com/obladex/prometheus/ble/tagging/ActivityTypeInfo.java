/*
 * Holds per-activity scoring parameters, with defaults that subclasses may change. It also
 * provides static helpers that turn point totals into intensity levels 1 to 4. A factory picks the
 * subclass from a numeric activity type code.
 */
package com.obladex.prometheus.ble.tagging;

public class ActivityTypeInfo {
    protected int timelineThresholdRawPoint;
    protected int realPointsPerWorkoutMinute;
    protected boolean isPointAdjustmentSupported;
    protected float adjustedPointPerStep;

    public ActivityTypeInfo() {
        super();
        timelineThresholdRawPoint = 125;
        realPointsPerWorkoutMinute = 25;
        isPointAdjustmentSupported = false;
        adjustedPointPerStep      = 0.25f;
    }

    /**
     * The rate is 0.25 points per step up to a rate just under 115 steps per minute. From 115 up,
     * each extra step per minute adds 0.01: at 135 the rate is 0.25 + 0.01 * 20 = 0.45.
     */
    public float getPointPerStepWithStepRatePerMinute(float stepRatePerMinute)
    {
        double basePointPerStep = 0.25;
        double thresholdStepRatePerMinute = 115;
        double pointPerPerStepStepRatePerMinute = 0.01;
        double pointPerStep = basePointPerStep;
        if (stepRatePerMinute >= thresholdStepRatePerMinute) {
            pointPerStep += pointPerPerStepStepRatePerMinute * (stepRatePerMinute - thresholdStepRatePerMinute);
        }
        return (float) pointPerStep;
    }

    public static int getIntensityLevelFromActivityPoint(float totalRawPoints, float activityDurationInSeconds) {
        // Normalises points to a per-minute rate, so 30 points over 120 seconds gives 15, which is
        // level 2. A duration of zero or less gives 0 and so level 1.
        float pointsForLastLive = (float) ((activityDurationInSeconds > 0) ? totalRawPoints * 60.0 / activityDurationInSeconds : 0.0);
        if (pointsForLastLive < 10)
            return 1;
        else if (pointsForLastLive < 25)
            return 2;
        else if (pointsForLastLive < 50)
            return 3;
        else
            return 4;
    }

    /**
     * This method never returns 1. For example, 249 points gives 2, 250 gives 3 and 750 gives 4.
     */
    public static int getIntensityLevelForActivitySession(float realPoints) {
        if (realPoints < 250)
            return 2;
        else if (realPoints < 750)
            return 3;
        else
            return 4;
    }

    public static ActivityTypeInfo createActivityTypeInfoFromType(int type)
    {
        ActivityTypeInfo result;
        // Type 100 maps to sleeping and types 1 to 7 to the listed sports. Any other value,
        // including 0 and negatives, gets the unknown info.
        switch (type) {
            case 100:
                result = new SleepingActivityInfo();
                break;
            case 1:
                result = new RunningActivityInfo();
                break;
            case 2:
                result = new CyclingActivityInfo();
                break;
            case 3:
                result = new SwimmingActivityInfo();
                break;
            case 4:
                result = new WalkingActivityInfo();
                break;
            case 5:
                result = new TennisActivityInfo();
                break;
            case 6:
                result = new BasketballActivityInfo();
                break;
            case 7:
                result = new SoccerActivityInfo();
                break;
            default:
                result = new UnknownActivityInfo();
                break;
        }
        return result;
    }
}
