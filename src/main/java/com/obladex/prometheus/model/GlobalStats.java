/*
 * Carries four statistics: average achieved points, recommended activity goal, average sleep
 * duration and recommended sleep goal. They are persisted in one table and read from JSON through
 * the COLUMN_ keys. defaultStats builds an instance from fixed constants, and the four-argument
 * constructor builds one from given values.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GlobalStats.TABLE_NAME)
public class GlobalStats extends RequestableWithUpdate {

    public static final String TABLE_NAME = "gloabalstats";

    /**
     * Used only as JSON keys; the table columns take the Java field names, such as
     * avgAchievedPoints.
     */
    public static final String COLUMN_AVG_ACHIEVED_POINTS = "avg_achieved_points";
    public static final String COLUMN_RECOMMENDED_ACTIVITY_GOAL = "recommended_activity_goal";
    public static final String COLUMN_AVG_SLEEP_DURATION = "avg_sleep_duration";
    public static final String COLUMN_RECOMMENDED_SLEEP_GOAL = "recommended_sleep_goal";

    @Expose
    @SerializedName(COLUMN_AVG_ACHIEVED_POINTS)
    @DatabaseField
    private int avgAchievedPoints;

    @Expose
    @SerializedName(COLUMN_RECOMMENDED_ACTIVITY_GOAL)
    @DatabaseField
    private int recommendedActivityGoal;

    @Expose
    @SerializedName(COLUMN_AVG_SLEEP_DURATION)
    @DatabaseField
    private int avgSleepDuration;

    @Expose
    @SerializedName(COLUMN_RECOMMENDED_SLEEP_GOAL)
    @DatabaseField
    private int recommendedSleepGoal;

    /**
     * @return the avgAchievedPoints
     */
    public int getAvgAchievedPoints() {
        return avgAchievedPoints;
    }

    /**
     * @param avgAchievedPoints the avgAchievedPoints to set
     */
    public void setAvgAchievedPoints(int avgAchievedPoints) {
        this.avgAchievedPoints = avgAchievedPoints;
    }

    /**
     * @return the recommendedActivityGoal
     */
    public int getRecommendedActivityGoal() {
        return recommendedActivityGoal;
    }

    /**
     * @param recommendedActivityGoal the recommendedActivityGoal to set
     */
    public void setRecommendedActivityGoal(int recommendedActivityGoal) {
        this.recommendedActivityGoal = recommendedActivityGoal;
    }

    /**
     * @return the avgSleepDuration
     */
    public int getAvgSleepDuration() {
        return avgSleepDuration;
    }

    /**
     * @param avgSleepDuration the avgSleepDuration to set
     */
    public void setAvgSleepDuration(int avgSleepDuration) {
        this.avgSleepDuration = avgSleepDuration;
    }

    /**
     * @return the recommendedSleepGoal
     */
    public int getRecommendedSleepGoal() {
        return recommendedSleepGoal;
    }

    /**
     * @param recommendedSleepGoal the recommendedSleepGoal to set
     */
    public void setRecommendedSleepGoal(int recommendedSleepGoal) {
        this.recommendedSleepGoal = recommendedSleepGoal;
    }

    /**
     * ORMLite needs this to build the rows it reads; all four values start at 0.
     */
    public GlobalStats() {

    }

    /**
     * Arguments follow the field order: points, activity goal, sleep duration, sleep goal.
     */
    public GlobalStats(int avgAchievedPoints, int recommendedActivityGoal, int avgSleepDuration, int recommendedSleepGoal) {

        this.avgAchievedPoints = avgAchievedPoints;
        this.recommendedActivityGoal = recommendedActivityGoal;
        this.avgSleepDuration = avgSleepDuration;
        this.recommendedSleepGoal = recommendedSleepGoal;
    }

    /**
     * Each call returns a new object, so callers can change it without affecting later calls.
     * Example: getRecommendedActivityGoal() on the result returns 2500, the same number as
     * GoalLevel.MODERATE_GOAL_VALUE, while getAvgAchievedPoints() returns 1750.
     */
    public static GlobalStats defaultStats() {
        GlobalStats factor = new GlobalStats();

        factor.setAvgAchievedPoints(1750);
        factor.setRecommendedActivityGoal(2500);
        factor.setAvgSleepDuration(34702);
        factor.setRecommendedSleepGoal(28800);

        return factor;
    }
}
