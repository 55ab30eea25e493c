package com.obladex.prometheus.ui.home.uidata;

/**
 * One day's activity points and sleep against their goals, for the home progress views and the
 * remaining card. Load state 1 marks a placeholder whose data is still being loaded.
 */
public class ProgressData {

    private String date;

    private int loadState;

    private int activityGoal;
    private int activityPoints;
    private boolean hasActivityData;

    private int sleepGoal;
    private int sleepSeconds;
    private boolean hasSleepData;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getActivityGoal() {
        return activityGoal;
    }

    public void setActivityGoal(int activityGoal) {
        this.activityGoal = activityGoal;
    }

    public int getActivityPoints() {
        return activityPoints;
    }

    public void setActivityPoints(int activityPoints) {
        this.activityPoints = activityPoints;
    }

    public boolean isHasActivityData() {
        return hasActivityData;
    }

    public void setHasActivityData(boolean hasActivityData) {
        this.hasActivityData = hasActivityData;
    }

    /**
     * In seconds, like the sleep seconds.
     */
    public int getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public int getSleepSeconds() {
        return sleepSeconds;
    }

    public void setSleepSeconds(int sleepSeconds) {
        this.sleepSeconds = sleepSeconds;
    }

    public boolean isHasSleepData() {
        return hasSleepData;
    }

    public void setHasSleepData(boolean hasSleepData) {
        this.hasSleepData = hasSleepData;
    }
}
