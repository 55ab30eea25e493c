/*
 * One day of activity totals, stored as a row of the ORMLite table "activity_day" and mapped to
 * JSON through Gson annotations. Its sessions exist in two forms. The exposed sessions list is
 * used for JSON and is not a database column. localSessions is a foreign collection that ORMLite
 * fills from the activity_session rows pointing at this day. buildObj copies the database form
 * into the list form once, so code that reads getSessions after a database load must call buildObj
 * first.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.database.Requestable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "activity_day")
public class ActivityDay extends Requestable {
    @DatabaseField
    @Expose
    @SerializedName("date")
    private String date;
    @DatabaseField
    @Expose
    @SerializedName("timezone_offset")
    private int timezoneOffset;

    @DatabaseField
    @Expose
    @SerializedName("goal")
    private int goal;
    @DatabaseField
    @Expose
    @SerializedName("default_triple_tap")
    private int defaultTripleTap;
    @DatabaseField
    @Expose
    @SerializedName("last_session_end_time")
    private long lastSessionEndTime;
    @DatabaseField
    @Expose
    @SerializedName("points")
    private int points;
    @DatabaseField
    @Expose
    @SerializedName("steps")
    private int steps;
    @DatabaseField
    @Expose
    @SerializedName("duration")
    private int duration;
    @DatabaseField
    @Expose
    @SerializedName("calories")
    private double calories;
    @DatabaseField
    @Expose
    @SerializedName("distance")
    private double distance;
    @DatabaseField
    @Expose
    @SerializedName("full_bmr_calories")
    private double fullBmrCalories;
    /**
     * Not a database column, so after a database load this is null until buildObj fills it from
     * localSessions.
     */
    @Expose
    @SerializedName("sessions")
    private List<ActivitySession> sessions;
    /**
     * Stored in the database only; it carries no Gson annotations.
     */
    @DatabaseField
    private boolean isUpdate;

    /**
     * Neither a database column nor annotated for Gson; it lives only in memory and stays 0 until
     * set.
     */
    private long hitGoalTimestamp = 0;

    public void setHitGoalTimestamp(long timestamp) {
        this.hitGoalTimestamp = timestamp;
    }

    public long getHitGoalTimestamp() {
        return hitGoalTimestamp;
    }

    /**
     * Returns the id field inherited from Requestable.
     */
    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getDefaultTripleTap() {
        return defaultTripleTap;
    }

    public void setDefaultTripleTap(int defaultTripleTap) {
        this.defaultTripleTap = defaultTripleTap;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public double getFullBmrCalories() {
        return fullBmrCalories;
    }

    public void setFullBmrCalories(double fullBmrCalories) {
        this.fullBmrCalories = fullBmrCalories;
    }

    public List<ActivitySession> getSessions() {
        return sessions;
    }

    public void setSessions(List<ActivitySession> sessions) {
        this.sessions = sessions;
    }

    /**
     * Passes the integer duration to UnitConverter and returns its double result.
     */
    public double getDurationInHours() {
        return UnitConverter.convertSecondToHour(duration);
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public long getLastSessionEndTime() {
        return lastSessionEndTime;
    }

    public void setLastSessionEndTime(long lastSessionEndTime) {
        this.lastSessionEndTime = lastSessionEndTime;
    }

    /**
     * The sessions list is non-null and empty, so a later buildObj will not replace it; every
     * other field keeps its Java default.
     */
    public static ActivityDay createEmptyInstance() {
        ActivityDay activityDay = new ActivityDay();
        activityDay.setSessions(new ArrayList<ActivitySession>());
        return activityDay;
    }

    /**
     * ORMLite fills this with the activity_session rows whose foreign key, the column named by
     * ActivitySession.ACTIVITY_DAY_ID_FIELD_NAME, points at this day.
     */
    @ForeignCollectionField
    private ForeignCollection<ActivitySession> localSessions;

    public ForeignCollection<ActivitySession> getLocalSessions() {
        return localSessions;
    }

    /**
     * Runs only when localSessions exists and sessions is still null, so a list set from JSON or
     * createEmptyInstance is never overwritten. Each session's buildObj runs first, so its
     * typeChanges is restored from JSON before the session is added.
     */
    public void buildObj() {
        if (localSessions != null && sessions == null) {
            sessions = new ArrayList<ActivitySession>();
            for (ActivitySession s : localSessions) {
                s.buildObj();
                sessions.add(s);
            }
        }
    }
}
