/*
 * Carries goal changes as three flag-and-value pairs, filled in by the poster through the setters.
 * A receiver should check a flag before reading its value, because a value that was never set
 * reads as 0.
 */
package com.obladex.prometheus.common.event;

/**
 * The goals the user changed: activity in real points, sleep in minutes, weight in pounds. Only
 * the goals flagged as changed carry a value.
 */
public class SettingGoalChangeEvent {

    /**
     * Every flag starts as false, so a new event reports no change until a setter marks one.
     */
    private boolean mIsActivityGoalChange;
    private boolean mIsSleepGoalChange;
    private boolean mIsWeightGoalChange;
    /**
     * Values of goals that are not flagged stay at 0 or 0.0 and carry no meaning; weight is a
     * double so fractional pounds survive.
     */
    private int mChangedActivityGoal;
    private int mChangedSleepGoal;
    private double mChangedWeightGoal;

    public boolean isActivityGoalChange() {
        return mIsActivityGoalChange;
    }

    public void setIsActivityGoalChange(boolean change) {
        mIsActivityGoalChange = change;
    }

    public boolean isSleepGoalChange() {
        return mIsSleepGoalChange;
    }

    public void setIsSleepGoalChange(boolean change) {
        mIsSleepGoalChange = change;
    }

    public boolean isWeightGoalChange() {
        return mIsWeightGoalChange;
    }

    public void setIsWeightGoalChange(boolean change) {
        mIsWeightGoalChange = change;
    }

    public int getChangedActivityGoal() {
        return mChangedActivityGoal;
    }

    public void setChangedActivityGoal(int goal) {
        mChangedActivityGoal = goal;
    }

    public int getChangedSleepGoal() {
        return mChangedSleepGoal;
    }

    public void setChangedSleepGoal(int goal) {
        mChangedSleepGoal = goal;
    }

    public double getChangedWeightGoal() {
        return mChangedWeightGoal;
    }

    public void setChangedWeightGoal(double goal) {
        mChangedWeightGoal = goal;
    }
}
