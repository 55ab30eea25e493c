/*
 * Aggregate user statistics read from JSON under snake_case keys, some differing from the field
 * names, such as best_record into bestRecords and week_record into evlariaWeekRecord. It is
 * Serializable because SocialProfile saves it as one serialized column, so its serialVersionUID
 * and fields are part of that stored format. defaultStats gives an instance with every value zero.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.service.AlgorithmUtil;

import java.io.Serializable;

public class Statistics implements Serializable {

    /**
     * SocialProfile rows hold this class in Java-serialized form; changing this id makes those
     * stored blobs fail to deserialize.
     */
    private static final long serialVersionUID = -7513885940780296559L;

    @Expose
    @SerializedName("best_record")
    private int bestRecords;

    @Expose
    @SerializedName("best_streak")
    private int bestStreak;

    @Expose
    @SerializedName("total_goals_hit")
    private int totalGoalsHit;

    @Expose
    @SerializedName("description")
    private int description;

    /**
     * Has a getter but no setter, so it gets a value only from JSON or deserialization and
     * otherwise stays 0.
     */
    @Expose
    @SerializedName("average_sleep")
    private float averageSleep;

    @Expose
    @SerializedName("lifetime_distance")
    private float lifetimeDistance;

    public int getBestStreak() {
        return bestStreak;
    }

    public void setBestStreak(int bestStreak) {
        this.bestStreak = bestStreak;
    }


    public int getTotalGoalsHit() {
        return totalGoalsHit;
    }

    public void setTotalGoalsHit(int totalGoalsHit) {
        this.totalGoalsHit = totalGoalsHit;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public float getAverageSleep() {
        return averageSleep;
    }

    public int getDisplayedPersonalBestRecord() {
        // Passes the raw best record through AlgorithmUtil for display; getBestRecords returns the
        // unconverted value.
        return AlgorithmUtil.convertRealPointToDisplayPoint(bestRecords);
    }

    public int getBestRecords() {
        return bestRecords;
    }

    public void setBestRecords(int bestRecords) {
        this.bestRecords = bestRecords;
    }

    public float getLifetimeDistance() {
        return lifetimeDistance;
    }

    public void setLifetimeDistance(float lifetimeDistance) {
        this.lifetimeDistance = lifetimeDistance;
    }

    public int getBestTimeStamp() {
        return bestTimeStamp;
    }

    public void setBestTimeStamp(int bestTimeStamp) {
        this.bestTimeStamp = bestTimeStamp;
    }

    /**
     * JSON key best_record_timestamp, although the getter and setter say BestTimeStamp.
     */
    @Expose
    @SerializedName("best_record_timestamp")
    private int bestTimeStamp;

    @Expose
    @SerializedName("week_record")
    private int evlariaWeekRecord;

    @Expose
    @SerializedName("today_record")
    private int evlariaTodayRecord;

    @Expose
    @SerializedName("today_average")
    private int evlariaTodayAverage;

    public int getEvlariaWeekRecord() {
        return evlariaWeekRecord;
    }

    public void setEvlariaWeekRecord(int evlariaWeekRecord) {
        this.evlariaWeekRecord = evlariaWeekRecord;
    }

    public int getEvlariaTodayRecord() {
        return evlariaTodayRecord;
    }

    public void setEvlariaTodayRecord(int evlariaTodayRecord) {
        this.evlariaTodayRecord = evlariaTodayRecord;
    }

    public int getEvlariaTodayAverage() {
        return evlariaTodayAverage;
    }

    public void setEvlariaTodayAverage(int evlariaTodayAverage) {
        this.evlariaTodayAverage = evlariaTodayAverage;
    }

    /**
     * Each setter repeats the zero a new instance already holds; averageSleep is not set and stays
     * 0.0 by default.
     */
    public static Statistics defaultStats(){
        Statistics ret = new Statistics();
        ret.setBestRecords(0);
        ret.setBestStreak(0);
        ret.setTotalGoalsHit(0);
        ret.setBestTimeStamp(0);
        ret.setDescription(0);
        ret.setLifetimeDistance(0);
        ret.setEvlariaTodayAverage(0);
        ret.setEvlariaTodayRecord(0);
        ret.setEvlariaWeekRecord(0);
        return ret;
    }
}
