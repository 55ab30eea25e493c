/*
 * Represents one day of sleep as a row of the ORMLite sleep_day table and as JSON, holding the
 * day's goal, timezone offset and summed awake, light, deep and total sleep durations. Sessions
 * live in two places: localSessions is filled by ORMLite from rows linked to this day, while
 * sessions is the plain list used for JSON. buildObj copies the first into the second once, and
 * addSessionFigures keeps the duration totals in step as sessions are added or removed.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "sleep_day")
public class SleepDay extends Requestable {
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
    @SerializedName("autosleep_state")
    private boolean autosleepState;

    @DatabaseField
    @Expose
    @SerializedName("goal")
    private int goal;

    @DatabaseField
    @Expose
    @SerializedName("awake_duration")
    private int awakeDuration;

    @DatabaseField
    @Expose
    @SerializedName("light_sleep_duration")
    private int lightSleepDuration;

    @DatabaseField
    @Expose
    @SerializedName("deep_sleep_duration")
    private int deepSleepDuration;

    @DatabaseField
    @Expose
    @SerializedName("sleep_duration")
    private int sleepDuration;

    @DatabaseField
    @Expose
    @SerializedName("last_session_end_time")
    private long lastSessionEndTime;

    @ForeignCollectionField
    private ForeignCollection<SleepSession> localSessions;

    /**
     * Not a database column, so on a row loaded from the database it stays null until buildObj
     * runs.
     */
    @Expose
    @SerializedName("sessions")
    private List<SleepSession> sessions;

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

    public boolean isAutosleepState() {
        return autosleepState;
    }

    public void setAutosleepState(boolean autosleepState) {
        this.autosleepState = autosleepState;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public List<SleepSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<SleepSession> sessions) {
        this.sessions = sessions;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public long getLastSessionEndTime() {
        return lastSessionEndTime;
    }

    public void setLastSessionEndTime(long lastSessionEndTime) {
        this.lastSessionEndTime = lastSessionEndTime;
    }

    /**
     * Adds the session's sleep, light, deep and awake time to the day's (sign 1), or takes them
     * off (sign -1).
     */
    public void addSessionFigures(SleepSession session, int sign) {
        // Each total changes by sign times the session's value: a day at 10000 with a 3600 session
        // becomes 13600 with sign 1 and 6400 with sign -1, and a sign of 2 would add it twice.
        // lastSessionEndTime and both session lists are left alone.
        sleepDuration += sign * session.getSleepDuration();
        lightSleepDuration += sign * session.getLightSleepDuration();
        deepSleepDuration += sign * session.getDeepSleepSecs();
        awakeDuration += sign * session.getAwakeDuration();
    }

    /**
     * Leaves sessions null; ORMLite needs this no-argument constructor to build rows.
     */
    public SleepDay(){}

    /**
     * Unlike the plain constructor, sets sessions to an empty list, so callers can add to it at
     * once and buildObj will not replace it.
     */
    public static SleepDay createEmptyInstance(){
        SleepDay sleepDay = new SleepDay();
        sleepDay.setSessions(new ArrayList<SleepSession>());
        return sleepDay;
    }

    public ForeignCollection<SleepSession> getLocalSessions() {
        return localSessions;
    }

    public void buildObj() {
        // Runs only when the database collection exists and sessions is still null, so a list
        // already set by JSON, setSessions or createEmptyInstance is kept, and repeated calls do
        // nothing. Each session is built before it is added.
        if(null != localSessions && null == this.sessions) {
            sessions = new ArrayList<>();
            for (SleepSession session : localSessions) {
                session.buildObj();
                sessions.add(session);
            }
        }
    }
}
