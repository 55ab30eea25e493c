/*
 * Maps the goal levels 1, 2 and 3 to the goal values 1500, 2500 and 4000.
 */
package com.obladex.prometheus.model;

public class GoalLevel {

    public static final int LIGHT = 1;
    public static final int LIGHT_GOAL_VALUE = 1500;
    public static final int MODERATE = 2;
    public static final int MODERATE_GOAL_VALUE = 2500;
    public static final int ACTIVE = 3;
    public static final int ACTIVE_GAOL_VALUE = 4000;

    public static int getGoalValueForLevel(int level) {
        int value;
        switch (level) {
            case LIGHT:
                value = LIGHT_GOAL_VALUE;
                break;
            case MODERATE:
                value = MODERATE_GOAL_VALUE;
                break;
            case ACTIVE:
            // Any other level, such as 0 or 7, falls through to the active value, so
            // getGoalValueForLevel(7) returns 4000.
            default:
                value = ACTIVE_GAOL_VALUE;
                break;
        }
        return value;
    }
}
