/*
 * Represents one calendar day of timeline sessions, stored by ORMLite in timeline_day and
 * exchanged as JSON by Gson. Sessions live in two fields: localSessions is the ORMLite foreign
 * collection filled from the database, and sessions is the list Gson reads and writes. buildObj
 * bridges the two after a database load. createEmptyInstance gives a day whose session list is
 * empty rather than null.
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

@DatabaseTable(tableName = "timeline_day")
public class TimelineDay extends Requestable {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;

    /**
     * Not exposed to Gson, and populated only for objects loaded through ORMLite.
     */
    @ForeignCollectionField
    private ForeignCollection<TimelineSession> localSessions;
    @Expose
    @SerializedName("sessions")
    private List<TimelineSession> sessions;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private int timezoneOffset;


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

    public List<TimelineSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<TimelineSession> sessions) {
        this.sessions = sessions;
    }

    /**
     * Copies database sessions into sessions only while sessions is still null. A list already set
     * by Gson or setSessions is therefore kept, and calling this again after the first copy does
     * nothing.
     */
    public void buildObj() {
        if (localSessions != null && sessions == null) {
            sessions = new ArrayList<TimelineSession>();
            for (TimelineSession it : localSessions) {
                sessions.add(it);
            }
        }
    }

    /**
     * date stays null and timezoneOffset stays 0; only the empty session list is set.
     */
    public static TimelineDay createEmptyInstance() {
        TimelineDay timelineDay = new TimelineDay();
        List<TimelineSession> sessions = new ArrayList<TimelineSession>();
        timelineDay.setSessions(sessions);
        return timelineDay;
    }
}
