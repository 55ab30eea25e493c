/*
 * Holds one day's weight data, a goal and the day's weight sessions, both parsed from JSON and
 * stored in weight_day. The sessions exist twice. sessions is the list Gson fills and callers
 * read, while localSessions is the ORMLite foreign collection of weight_session rows pointing at
 * this day. After a day is loaded from the database, buildObj must run before getSessions so the
 * rows are copied into the list.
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
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "weight_day")
public class WeightDay extends Requestable {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private long timezoneOffset;

    @Expose
    @SerializedName("is_losing_weight")
    @DatabaseField
    private boolean isLosingWeight;

    @Expose
    @SerializedName("goal")
    @DatabaseField
    private double goal;

    @Expose
    @SerializedName("sessions")
    private List<WeightSession> sessions;

    @ForeignCollectionField
    private ForeignCollection<WeightSession> localSessions;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(long timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public boolean isLosingWeight() {
        return isLosingWeight;
    }

    public void setLosingWeight(boolean isLosingWeight) {
        this.isLosingWeight = isLosingWeight;
    }

    /**
     * A goal stored as 0, whether never set or set to 0 on purpose, also reads back as 140.
     */
    public double getGoal() {
        // Default goal is 140 if goal is not set.
        return goal == 0 ? 140 : goal;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }

    public List<WeightSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<WeightSession> sessions) {
        this.sessions = sessions;
    }
    
    /**
     * The empty list is non-null, so a later buildObj leaves it alone and callers can iterate
     * without a null check.
     */
    public static WeightDay createEmptyInstance() {
        WeightDay weightDay = new WeightDay();
        weightDay.setSessions(new ArrayList<WeightSession>());
        return weightDay;
    }
    
    /**
     * Copies only when the foreign collection is present and the list is still null. Sessions
     * already set from JSON or by createEmptyInstance are kept, and repeated calls add nothing
     * twice.
     */
    public void buildObj() {
        if (this.localSessions != null && sessions == null) {
            sessions = new ArrayList<WeightSession>();
            Iterator<WeightSession> it = localSessions.iterator();
            while(it.hasNext()) {
                WeightSession session = it.next();
                sessions.add(session);
            }
        }
    }
}
