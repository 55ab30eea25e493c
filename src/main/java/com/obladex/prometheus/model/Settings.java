/*
 * Stores the user's goal and device preferences as one row of the ORMLite settings table and as
 * JSON with snake_case keys. currentSettings is the usual entry point: it loads the latest saved
 * row through QueryManager and, when none exists, builds defaultSettings and saves it.
 * defaultSettingsMap holds the same defaults keyed by the JSON names, without a timestamp. Two
 * getters do not simply return their field, and the copy constructor reads through getters, so
 * copies pick up those substituted values.
 */
package com.obladex.prometheus.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evlaria.ble.setting.speedo.ActivityType;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.Requestable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "settings")
public class Settings extends Requestable {
    /**
     * Fallback used by defaultSettings and by getWeightGoal when the stored goal is 0.
     */
    public static final double DEFAULT_WEIGHT_GOAL = 140;

    @DatabaseField
    @Expose
    @SerializedName("activity_goal")
    private int activityGoal;

    @DatabaseField
    @Expose
    @SerializedName("autosleep_state")
    private boolean autoSleepState;

    @DatabaseField
    @Expose
    @SerializedName("default_triple_tap")
    private int defaultTripleTap;

    @DatabaseField
    @Expose
    @SerializedName("is_losing_weight")
    private boolean isLosingWeight;

    @DatabaseField
    @Expose
    @SerializedName("sleep_goal")
    private int sleepGoal;

    @DatabaseField
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @DatabaseField
    @Expose
    @SerializedName("timezone_offset")
    private int timezoneOffset;

    @DatabaseField
    @Expose
    @SerializedName("weight_goal")
    private double weightGoal;

    @DatabaseField
    @Expose
    @SerializedName("lap_counting_state")
    private boolean lapCountingState;

    @DatabaseField
    @Expose
    @SerializedName("pool_length")
    private int poolLength;

    @DatabaseField
    @Expose
    @SerializedName("pool_length_unit")
    private int poolLengthUnit;



    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getActivityGoal() {
        return activityGoal;
    }

    public void setActivityGoal(int activityGoal) {
        this.activityGoal = activityGoal;
    }

    public int getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public double getWeightGoal() {
        // A stored 0, such as on a row never given a weight goal, reads as 140; any other value,
        // negatives included, is returned as is.
        return (weightGoal == 0) ? DEFAULT_WEIGHT_GOAL : weightGoal;
    }

    public void setWeightGoal(double weightGoal) {
        this.weightGoal = weightGoal;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public int getDefaultTripleTap() {
        return defaultTripleTap;
    }

    public void setDefaultTripleTap(int defaultTripleTap) {
        this.defaultTripleTap = defaultTripleTap;
    }

    public boolean isAutoSleepState() {
        // Auto sleep is always reported as enabled, whatever is stored
        return true;
    }

    public void setAutoSleepState(boolean autoSleepState) {
        this.autoSleepState = autoSleepState;
    }

    public boolean isLosingWeight() {
        return isLosingWeight;
    }

    public void setLosingWeight(boolean isLosingWeight) {
        this.isLosingWeight = isLosingWeight;
    }

    public boolean getLapCountingState() {
        return lapCountingState;
    }

    public void setLapCountingState(boolean lapCountingState) {
        this.lapCountingState = lapCountingState;
    }

    public int getPoolLength() {
        return poolLength;
    }

    public void setPoolLength(int poolLength) {
        this.poolLength = poolLength;
    }

    public int getPoolLengthUnit() {
        return poolLengthUnit;
    }

    public void setPoolLengthUnit(int poolLengthUnit) {
        this.poolLengthUnit = poolLengthUnit;
    }

    /**
     * Copies every persisted field through the getters, so a source with weightGoal 0 yields a
     * copy holding 140, and autoSleepState always becomes true. It reads other directly, so a null
     * source throws NullPointerException.
     */
    public Settings(Settings other){
        this.activityGoal = other.getActivityGoal();
        this.autoSleepState = other.isAutoSleepState();
        this.defaultTripleTap = other.getDefaultTripleTap();
        this.isLosingWeight = other.isLosingWeight();
        this.sleepGoal = other.getSleepGoal();
        this.timestamp = other.getTimestamp();
        this.timezoneOffset = other.getTimezoneOffset();
        this.weightGoal = other.getWeightGoal();
        this.lapCountingState = other.getLapCountingState();
        this.poolLength = other.getPoolLength();
        this.poolLengthUnit = other.getPoolLengthUnit();
    }
    /**
     * No-argument constructor that ORMLite and Gson use to create instances before filling fields;
     * all fields start at 0 or false.
     */
    public Settings(){}

    /**
     * Fresh defaults stamped with the current time from DateUtil and the current timezone offset;
     * the activity goal comes from GoalLevel level 2, triple tap is 1, pool length is 25 with the
     * default unit, and lap counting is off.
     */
    public static Settings defaultSettings() {
        Settings settings = new Settings();
        settings.setTimestamp(DateUtil.getCurrentTimeInSeconds());
        settings.setActivityGoal(GoalLevel.getGoalValueForLevel(2));
        settings.setSleepGoal(28800);
        settings.setAutoSleepState(true);
        settings.setTimezoneOffset(PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        settings.setDefaultTripleTap(1);
        settings.setWeightGoal(DEFAULT_WEIGHT_GOAL);
        settings.setLosingWeight(true);
        settings.setLapCountingState(false);
        settings.setPoolLength(25);
        settings.setPoolLengthUnit(PoolLengthMeasurement.getDefaultPoolLengthUnit());
        return settings;
    }

    /**
     * Mirrors defaultSettings by JSON key but has no timestamp entry, and weight_goal is boxed as
     * Integer 140 rather than the double constant; each call returns a new mutable HashMap.
     */
    public static Map<String, Object> defaultSettingsMap() {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("activity_goal", GoalLevel.getGoalValueForLevel(2));
        settings.put("sleep_goal", 28800);
        settings.put("autosleep_state", true);
        settings.put("timezone_offset", PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        settings.put("default_triple_tap", 1);
        settings.put("weight_goal", 140);
        settings.put("is_losing_weight", true);
        settings.put("lap_counting_state", false);
        settings.put("pool_length", 25);
        settings.put("pool_length_unit", PoolLengthMeasurement.getDefaultPoolLengthUnit());
        return settings;
    }

    @NonNull
    public static Settings currentSettings() {
        // The null branch builds and saves defaults, so a later call can read that row instead of
        // building another.
        Settings s = QueryManager.getInstance().getLastSettings();
        if (s == null) {
            s = Settings.defaultSettings();
            QueryManager.getInstance().save(s);
        }
        return s;
    }

    @NonNull
    public ActivityType getSdkActivityType() {
        // Maps the triple-tap setting to the SDK type with the same byte for 1, 2, 3, 5, 6 and 7;
        // any other value, such as 0, 4 or 8, falls back to the byte 4 created first. Example: the
        // default triple tap 1 gives ActivityType 1.
        int type = getDefaultTripleTap();
        ActivityType typeSdk = new ActivityType((byte) 4);
        if (type == 1) {
            typeSdk = new ActivityType((byte) 1);
        } else if (type == 2) {
            typeSdk = new ActivityType((byte) 2);
        } else if (type == 3) {
            typeSdk = new ActivityType((byte) 3);
        } else if (type == 5) {
            typeSdk = new ActivityType((byte) 5);
        } else if (type == 6) {
            typeSdk = new ActivityType((byte) 6);
        }else if (type == 7) {
            typeSdk = new ActivityType((byte) 7);
        }
        return typeSdk;
    }
}
