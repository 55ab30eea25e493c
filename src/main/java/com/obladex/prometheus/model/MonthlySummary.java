/*
 * Holds one month of totals, averages and weight extremes, mapped both to the ORMLite table
 * monthly_summary and, through Gson, to snake_case JSON keys. Apart from monthEnd, every field
 * carries @Expose, @SerializedName and @DatabaseField. A summary parsed from a server response can
 * therefore be saved as it is, and read back with the same values. The class computes nothing
 * itself; it only offers getters and setters, and any columns added by Requestable come along with
 * it.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "monthly_summary")
public class MonthlySummary extends Requestable {
    @DatabaseField
    private String monthEnd;

    @Expose
    @SerializedName(value = "month_start")
    @DatabaseField
    private String monthStart;

    /**
     * All metrics are primitives, so a key missing from the JSON leaves the value at 0 instead of
     * null, and that 0 cannot be told apart from a real zero total.
     */
    @Expose
    @SerializedName(value = "total_points")
    @DatabaseField
    private int totalPoints;

    @Expose
    @SerializedName(value = "total_distance")
    @DatabaseField
    private double totalDistance;

    @Expose
    @SerializedName(value = "total_calories")
    @DatabaseField
    private double totalCalories;

    @Expose
    @SerializedName(value = "total_steps")
    @DatabaseField
    private int totalSteps;

    /**
     * The two sleep averages are ints while the weights are doubles; a JSON value with a
     * fractional part fails Gson's int parsing rather than being rounded.
     */
    @Expose
    @SerializedName(value = "avg_deep_sleep_duration")
    @DatabaseField
    private int avgDeepSleepDuration;

    @Expose
    @SerializedName(value = "avg_sleep_duration")
    @DatabaseField
    private int avgSleepDuration;

    @Expose
    @SerializedName(value = "lowest_weight")
    @DatabaseField
    private double lowestWeight;

    @Expose
    @SerializedName(value = "avg_weight")
    @DatabaseField
    private double avgWeight;

    @Expose
    @SerializedName(value = "highest_weight")
    @DatabaseField
    private double highestWeight;

    public String getMonthStart() {
        return monthStart;
    }

    public void setMonthStart(String monthStart) {
        this.monthStart = monthStart;
    }

    public String getMonthEnd() {
        return monthEnd;
    }

    public void setMonthEnd(String monthEnd) {
        this.monthEnd = monthEnd;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public int getAvgDeepSleepDuration() {
        return avgDeepSleepDuration;
    }

    public void setAvgDeepSleepDuration(int avgDeepSleepDuration) {
        this.avgDeepSleepDuration = avgDeepSleepDuration;
    }

    public int getAvgSleepDuration() {
        return avgSleepDuration;
    }

    public void setAvgSleepDuration(int avgSleepDuration) {
        this.avgSleepDuration = avgSleepDuration;
    }

    public double getLowestWeight() {
        return lowestWeight;
    }

    public void setLowestWeight(double lowestWeight) {
        this.lowestWeight = lowestWeight;
    }

    public double getAvgWeight() {
        return avgWeight;
    }

    public void setAvgWeight(double avgWeight) {
        this.avgWeight = avgWeight;
    }

    public double getHighestWeight() {
        return highestWeight;
    }

    public void setHighestWeight(double highestWeight) {
        this.highestWeight = highestWeight;
    }
}
