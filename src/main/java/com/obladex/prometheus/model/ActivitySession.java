/*
 * One activity session, stored in the ORMLite table "activity_session", mapped to JSON through
 * Gson, and linked by foreign key to its ActivityDay. typeChanges, a list of int arrays, is not a
 * column. buildJson must run before storing to write it to typeChangesJson, and buildObj must run
 * after loading to parse it back. Two in-memory editing overrides fall back to the stored start
 * time and to a derived end time. updateFrom copies data values from another session but leaves
 * this one's activityDay link and editing overrides alone.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "activity_session")
public class ActivitySession extends BaseSession {
    /**
     * Name of the foreign-key column that links a session row to its ActivityDay; use this
     * constant when querying sessions by day.
     */
    public static final String ACTIVITY_DAY_ID_FIELD_NAME = "activity_day_id";

    public void ActivitySession() {
    }

    /**
     * Copies field values only; typeChanges is copied by reference, so both sessions then share
     * one list. activityDay, the editing overrides and inherited fields are left as they were.
     */
    public void updateFrom(ActivitySession session) {
        this.startTime = session.startTime;
        this.duration = session.duration;
        this.activityType = session.activityType;
        this.intensityLevel = session.intensityLevel;
        this.points = session.points;
        this.typeChanges = session.typeChanges;
        this.typeChangesJson = session.typeChangesJson;
        this.rawPoints = session.rawPoints;
        this.steps = session.steps;
        this.calories = session.calories;
        this.source = session.source;
        this.isDeleted = session.isDeleted;
        this.distance = session.distance;
        this.syncStartTime = session.syncStartTime;
        this.isBestRecord = session.isBestRecord;
        this.trackingMethod = session.trackingMethod;
        this.activityName = session.activityName;
        this.deviceSerial = session.deviceSerial;
        this.isGapSession = session.isGapSession;
        this.isLapCounting = session.isLapCounting;
        this.poolLength = session.poolLength;
        this.poolLengthUnit = session.poolLengthUnit;
        this.laps = session.laps;
    }

    /**
     * foreignAutoRefresh makes ORMLite load the whole ActivityDay along with the session;
     * getTimezoneOffset reads through this reference.
     */
    @DatabaseField(columnName = ACTIVITY_DAY_ID_FIELD_NAME,
            foreign = true,
            foreignAutoRefresh = true)
    private ActivityDay activityDay;

    /**
     * Stored as a long, but the editing getters cast it to int.
     */
    @DatabaseField
    @Expose
    @SerializedName("start_time")
    protected long startTime;

    @DatabaseField
    @Expose
    @SerializedName("duration")
    protected int duration;

    // Overrides for the edited range; 0 means not edited
    private int editingStartTime;
    /**
     * Neither override is a database column or annotated for Gson, so both reset to 0 on reload;
     * any value of 0 or less falls back to the stored times.
     */
    private int editingEndTime;

    @DatabaseField
    @Expose
    @SerializedName("activity_type")
    private int activityType;

    @DatabaseField
    @Expose
    @SerializedName("intensity_level")
    private int intensityLevel;

    @DatabaseField
    @Expose
    @SerializedName("points")
    private int points;

    /**
     * Not a column; it reaches the database only as typeChangesJson, through buildJson.
     */
    @Expose
    @SerializedName("type_changes")
    private List<int[]> typeChanges;

    /**
     * The database copy of typeChanges; it has no Gson annotations.
     */
    @DatabaseField
    private String typeChangesJson;

    @DatabaseField
    @Expose
    @SerializedName("raw_points")
    private int rawPoints;

    @DatabaseField
    @Expose
    @SerializedName("steps")
    private int steps;

    @DatabaseField
    @Expose
    @SerializedName("calories")
    private double calories;

    @DatabaseField
    @Expose
    @SerializedName("source")
    private int source;

    @DatabaseField
    @Expose
    @SerializedName("is_deleted")
    private boolean isDeleted;

    @DatabaseField
    @Expose
    @SerializedName("distance")
    private double distance;

    @DatabaseField
    @Expose
    @SerializedName("sync_start_time")
    private int syncStartTime;

    @DatabaseField
    @Expose
    @SerializedName("is_best_record")
    private boolean isBestRecord;

    @DatabaseField
    @Expose
    @SerializedName("tracking_method")
    private int trackingMethod;

    @DatabaseField
    @Expose
    @SerializedName("activity_name")
    private String activityName;

    @DatabaseField
    @Expose
    @SerializedName("device_serial")
    private String deviceSerial;

    @DatabaseField
    @Expose
    @SerializedName("is_gap_session")
    private boolean isGapSession;

    // == Swim specific attributes ==

    @DatabaseField
    @Expose
    @SerializedName("is_lap_counting")
    private boolean isLapCounting;

    @DatabaseField
    @Expose
    @SerializedName("pool_length")
    private int poolLength;

    @DatabaseField
    @Expose
    @SerializedName("pool_length_unit")
    private int poolLengthUnit;

    @DatabaseField
    @Expose
    @SerializedName("laps")
    private int laps;

    @Override
    public int getEditingStartTime() {
        // Example: with the override unset and startTime 5000, this returns 5000; with the
        // override set to 5100, it returns 5100.
        return editingStartTime > 0 ? editingStartTime : (int) startTime;
    }

    @Override
    public void setEditingStartTime(int startTime) {
        editingStartTime = startTime;
    }

    @Override
    public int getEditingEndTime() {
        // Falls back to the same value as getEndTime, truncated to int. Example: startTime 1000
        // and duration 300 give 1000 + 300 - 60 = 1240.
        return editingEndTime > 0 ? editingEndTime : (int) startTime + duration - 60;
    }

    @Override
    public void setEditingEndTime(int endTime) {
        editingEndTime = endTime;
    }

    @Override
    public int getTimezoneOffset() {
        // activityDay must be set before calling this, or it throws NullPointerException; a
        // session made by buildEmptyData has no day.
        return activityDay.getTimezoneOffset();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Start plus duration, minus 60. Example: 1000 + 300 - 60 = 1240; with duration 0 the result,
     * 940, lies before the start.
     */
    public long getEndTime() {
        return startTime + duration - 60;
    }

    public ActivityDay getActivityDay() {
        return activityDay;
    }

    public void setActivityDay(ActivityDay activityDay) {
        this.activityDay = activityDay;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getIntensityLevel() {
        return intensityLevel;
    }

    public void setIntensityLevel(int intensityLevel) {
        this.intensityLevel = intensityLevel;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<int[]> getTypeChanges() {
        return typeChanges;
    }

    public void setTypeChanges(List<int[]> typeChanges) {
        this.typeChanges = typeChanges;
    }

    public String getTypeChangesJson() {
        return typeChangesJson;
    }

    public void setTypeChangesJson(String typeChangesJson) {
        this.typeChangesJson = typeChangesJson;
    }

    public int getRawPoints() {
        return rawPoints;
    }

    public void setRawPoints(int rawPoints) {
        this.rawPoints = rawPoints;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getSyncStartTime() {
        return syncStartTime;
    }

    public void setSyncStartTime(int syncStartTime) {
        this.syncStartTime = syncStartTime;
    }

    public boolean isBestRecord() {
        return isBestRecord;
    }

    public void setBestRecord(boolean bestRecord) {
        isBestRecord = bestRecord;
    }

    public int getTrackingMethod() {
        return trackingMethod;
    }

    public void setTrackingMethod(int trackingMethod) {
        this.trackingMethod = trackingMethod;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public boolean isGapSession() {
        return isGapSession;
    }

    public void setGapSession(boolean gapSession) {
        isGapSession = gapSession;
    }

    public boolean isLapCounting() {
        return this.isLapCounting;
    }

    public void setLapCounting(boolean on) {
        this.isLapCounting = on;
    }

    public int getPoolLength() {
        return this.poolLength;
    }

    public void setPoolLength(int length) {
        this.poolLength = length;
    }

    public int getPoolLengthUnit() {
        return this.poolLengthUnit;
    }

    public void setPoolLengthUnit(int lengthUnit) {
        this.poolLengthUnit = lengthUnit;
    }

    public int getLaps() {
        return this.laps;
    }

    public void setLaps(int nlaps) {
        this.laps = nlaps;
    }

    /**
     * Call before saving. A null list is stored as an empty string, which buildObj reads back as
     * an empty list, so null and empty both come back empty.
     */
    public void buildJson() {
        if (typeChanges != null) {
            typeChangesJson = PrometheusUtils.gson.toJson(typeChanges);
        } else {
            typeChangesJson = "";
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type that Gson needs; a missing
     * or empty string gives a new empty list rather than null.
     */
    public void buildObj() {
        if (!TextUtils.isEmpty(typeChangesJson)) {
            java.lang.reflect.Type listType = new TypeToken<ArrayList<int[]>>() {
            }.getType();
            typeChanges = (List<int[]>) PrometheusUtils.gson.fromJson(typeChangesJson, listType);
        } else {
            typeChanges = new ArrayList<int[]>();
        }
    }

    /**
     * Gives a session at the given time with zeroed counts, pool length unit 1, and no activityDay
     * or typeChanges set.
     */
    public static ActivitySession buildEmptyData(long taggedTimestame) {
        ActivitySession activitySession = new ActivitySession();
        activitySession.setStartTime((int) taggedTimestame);
        activitySession.setActivityType(0);
        activitySession.setDuration(0);
        activitySession.setPoints(0);
        activitySession.setRawPoints(0);
        activitySession.setDistance(0d);
        activitySession.setCalories(0d);
        activitySession.setSteps(0);
        activitySession.setLapCounting(false);
        activitySession.setPoolLength(0);
        activitySession.setPoolLengthUnit(1);
        activitySession.setLaps(0);
        return activitySession;
    }

    /**
     * The text is the JSON produced by the shared Gson instance, so its content follows that
     * instance's settings.
     */
    @Override
    public String toString() {
        return PrometheusUtils.gson.toJson(this);
    }
}
