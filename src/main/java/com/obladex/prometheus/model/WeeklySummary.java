/*
 * Holds one week's aggregated activity, sleep and weight figures, parsed from JSON through Gson
 * and cached as a row of weekly_summary through ORMLite. The class only carries values: it
 * computes no totals or averages and converts no units, so each field holds exactly what was
 * received or set.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "weekly_summary")
public class WeeklySummary extends Requestable {
	/**
	 * Points and steps are whole numbers, while distance and calories are kept as doubles, so
	 * fractional values from the JSON survive.
	 */
	@Expose
	@SerializedName("total_points")
	@DatabaseField
	private int totalPoints;

	@Expose
	@SerializedName("total_distance")
	@DatabaseField
	private double totalDistance;

	@Expose
	@SerializedName("total_calories")
	@DatabaseField
	private double totalCalories;

	@Expose
	@SerializedName("total_steps")
	@DatabaseField
	private int totalSteps;

	/**
	 * Both sleep averages are stored as ints, so the JSON has to supply whole numbers for them.
	 */
	@Expose
	@SerializedName("avg_deep_sleep_duration")
	@DatabaseField
	private int avgDeepSleepDuration;

	@Expose
	@SerializedName("avg_sleep_duration")
	@DatabaseField
	private int avgSleepDuration;

	/**
	 * Kept as the string received; nothing here parses it or derives weekEnd from it.
	 */
	@Expose
	@SerializedName("week_start")
	@DatabaseField
	private String weekStart;

	/**
	 * Unlike its neighbours, this field carries no Gson annotations and is only a database column,
	 * given a value through setWeekEnd.
	 */
	@DatabaseField
	private String weekEnd;

	/**
	 * Lowest, highest and average weight arrive as three separate values, and nothing here checks
	 * that lowest is at most average and average at most highest.
	 */
	@Expose
	@SerializedName("lowest_weight")
	@DatabaseField
	private double lowestWeight;

	@Expose
	@SerializedName("highest_weight")
	@DatabaseField
	private double highestWeight;

	@Expose
	@SerializedName("avg_weight")
	@DatabaseField
	private double avgWeight;

	public String getWeekStart() {
		return weekStart;
	}

	public void setWeekStart(String weekStart) {
		this.weekStart = weekStart;
	}

	public String getWeekEnd() {
		return weekEnd;
	}

	public void setWeekEnd(String weekEnd) {
		this.weekEnd = weekEnd;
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
