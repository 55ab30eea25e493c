/*
 * Holds one day's activity, sleep and weight totals with their goals, stored in the daily_summary
 * table through ORMLite and mapped to JSON keys through Gson. Every field is private behind a
 * getter and setter that assign without checks, so nothing keeps the totals and goals consistent
 * with each other.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "daily_summary")
public class DailySummary extends Requestable {
    /**
     * The day key is kept as a String; nothing here parses it, so its format is whatever the
     * server or caller supplies.
     */
    @DatabaseField
    @Expose
    @SerializedName("date")
    private String date;
    
    //activity part
    @DatabaseField
    @Expose
    @SerializedName("activity_goal")
    private int activityGoal;

    @DatabaseField
    @Expose
    @SerializedName("points")
    private int points;

    @DatabaseField
    @Expose
    @SerializedName("steps")
    private int steps;

    /**
     * Stored as doubles, so fractional values survive both the database and JSON; units come from
     * whoever fills them.
     */
    @DatabaseField
    @Expose
    @SerializedName("calories")
    private double calories;

    @DatabaseField
    @Expose
    @SerializedName("distance")
    private double distance;
    
    //sleep part
    @DatabaseField
    @Expose
    @SerializedName("sleep_goal")
    private int sleepGoal;
    
    /**
     * Awake, total, light and deep sleep durations are stored separately, and sleepDuration is
     * never computed from the others here.
     */
    @DatabaseField
    @Expose
    @SerializedName("awake_duration")
    private int awakeDuration;
    
    @DatabaseField
    @Expose
    @SerializedName("sleep_duration")
    private int sleepDuration;
    
    @DatabaseField
    @Expose
    @SerializedName("light_sleep_duration")
    private int lightSleepDuration;

    @DatabaseField
    @Expose
    @SerializedName("deep_sleep_duration")
    private int deepSleepDuration;
    
    //weight part
    @DatabaseField
    @Expose
    @SerializedName("weight_goal")
    private double weightGoal;
    
    @DatabaseField
    @Expose
    @SerializedName("weight")
    private double weight;
    
    /**
     * The getter keeps the is prefix (isLosingWeight) and the setter drops it (setLosingWeight).
     */
    @DatabaseField
    @Expose
    @SerializedName("is_losing_weight")
    private boolean isLosingWeight;

    /**
     * Stored and exposed but with no SerializedName, so Gson uses the Java field name isUpdate as
     * its JSON key unless a naming policy says otherwise.
     */
    @DatabaseField
    @Expose
    private boolean isUpdate;
	
    /**
     * Returns the stored String as is, which may be null when it was never set or was absent from
     * the JSON.
     */
    public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getActivityGoal() {
		return activityGoal;
	}

	public void setActivityGoal(int activityGoal) {
		this.activityGoal = activityGoal;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getSleepGoal() {
		return sleepGoal;
	}

	public void setSleepGoal(int sleepGoal) {
		this.sleepGoal = sleepGoal;
	}

	public int getSleepDuration() {
		return sleepDuration;
	}

	public void setSleepDuration(int sleepDuration) {
		this.sleepDuration = sleepDuration;
	}

	public int getDeepSleepDuration() {
		return deepSleepDuration;
	}

	/**
	 * The underscore-named parameters here and in the light and awake setters differ only in
	 * naming; each setter just assigns.
	 */
	public void setDeepSleepDuration(int deep_sleep_duration) {
		this.deepSleepDuration = deep_sleep_duration;
	}

	public double getWeightGoal() {
		return weightGoal;
	}

	public void setWeightGoal(double weightGoal) {
		this.weightGoal = weightGoal;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public boolean isLosingWeight() {
		return isLosingWeight;
	}

	public void setLosingWeight(boolean isLosingWeight) {
		this.isLosingWeight = isLosingWeight;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setLightSleepDuration(int light_sleep_duration) {
		this.lightSleepDuration = light_sleep_duration;
	}
	
	public int getLightSleepDuration() {
		return lightSleepDuration;
	}
	
	public void setAwakeDuration(int awake_duration) {
		this.awakeDuration = awake_duration;
	}
	
	public int getAwakeDuration() {
		return awakeDuration;
	}
	
	
}
