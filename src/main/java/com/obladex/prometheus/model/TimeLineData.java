/*
 * Holds one timeline activity entry that Gson sends and receives under the shown field names, and
 * it serves as its own server request model. Point and duration are kept as doubles but are also
 * exposed as ints by truncation. buildEmptyData produces a zeroed entry for a given timestamp. The
 * copy constructor takes each value through the getters, so point arrives already truncated, and
 * the typeChanges list is shared by reference.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TimeLineData implements IServerRequestModel, Serializable {
    private static final long serialVersionUID = -8462576676336119593L;

    @Expose
    @SerializedName("activityType")
    private int activityType;
    @Expose
    @SerializedName("duration")
    private double duration;
    /**
     * Stored as a double so fractional JSON values parse, but getPoint truncates toward zero and
     * setPoint accepts only ints; a value of 12.9 reads back as 12.
     */
    @Expose
    @SerializedName("point")
    private double point;
    @Expose
    @SerializedName("rawPoint")
    private int rawPoint;
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("calories")
    private double calories;
    @Expose
    @SerializedName("isBestRecord")
    private boolean isBestRecord;
    @Expose
    @SerializedName("steps")
    private int steps;
    @Expose
    @SerializedName("timestamp")
    private long timestamp;
    @Expose
    @SerializedName("typeChanges")
    private List<SessionChange> typeChanges;
    @Expose
    @SerializedName("activityName")
    private String activityName;

    public TimeLineData() {
    }

    /**
     * Copies field by field through the getters. Point becomes its truncated int value, and the
     * session change list is the same object as in copy, so editing one list affects both.
     */
    public TimeLineData(TimeLineData copy) {
        point = copy.getPoint();
        activityName = copy.getActivityName();
        activityType = copy.getActivityType();
        calories = copy.getCalories();
        distance = copy.getDistance();
        duration = copy.getDuration();
        isBestRecord = copy.getIsBestRecord();
        point = copy.getPoint();
        rawPoint = copy.getRawPoint();
        steps = copy.getSteps();
        timestamp = copy.getTimestamp();
        typeChanges = copy.getSessionChanges();
    }

    public int getPoint() {
        return (int)point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getRawPoint() {
        return rawPoint;
    }

    public void setRawPoint(int rawPoint) {
        this.rawPoint = rawPoint;
    }

    public boolean getIsBestRecord() {
        return isBestRecord;
    }

    public void setIsBestRecord(boolean isBestRecord) {
        this.isBestRecord = isBestRecord;
    }


    public double getCalories() {
        return calories;
    }

    public void setCalories(double g_data_calories) {
        this.calories = g_data_calories;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * Truncates toward zero: a duration of 59.8 gives 59.
     */
    public int getIntDuration() {
        return (int)duration;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long time) {
        timestamp = time;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public List<SessionChange> getSessionChanges() {
        return typeChanges;
    }

    public void setSessionChanges(List<SessionChange> typeChanges) {
        this.typeChanges = typeChanges;
    }

    /**
     * Returns this object itself, so the request body reflects any later changes to it.
     */
    @Override
    public Object buildServerRequestModel() {
        return this;
    }

    /**
     * Sets activityType and each numeric field to 0 and stores the given timestamp; activityName
     * and the session change list stay null.
     */
    public static TimeLineData buildEmptyData(long time) {
        TimeLineData timelineData = new TimeLineData();
        timelineData.setTimestamp(time);
        timelineData.setActivityType(0);
        timelineData.setDuration(0);
        timelineData.setPoint((int)0);
        timelineData.setRawPoint((int)0);
        timelineData.setDistance(0);
        timelineData.setCalories(0);
        timelineData.setSteps(0);
        return timelineData;
    }
}
