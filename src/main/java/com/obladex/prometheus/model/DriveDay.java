/*
 * Holds one day of drive sessions, stored in the drive_day table and mapped to JSON under the keys
 * date, timezone_offset and sessions. The sessions exist in two forms. sessions is the plain list
 * that Gson reads and writes. localSessions is the collection ORMLite fills from drive_session
 * rows whose drive_day_id points at this day. buildObj copies the database form into the plain
 * list, so it has to run after a database load and before sessions is read.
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

@DatabaseTable(tableName = "drive_day")
public class DriveDay extends Requestable  {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;
    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private long timezoneOffset;
    @Expose
    @SerializedName("sessions")
    private List<DriveSession> sessions;

    /**
     * Not a column; ORMLite populates it from the foreign DriveSession.driveDay field when this
     * row is queried.
     */
    @ForeignCollectionField
    private ForeignCollection<DriveSession> localSessions;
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
    public List<DriveSession> getSessions() {
        return sessions;
    }
    public void setSessions(List<DriveSession> sessions) {
        this.sessions = sessions;
    }

    public ForeignCollection<DriveSession> getLocalSessions() {
        return localSessions;
    }

    public void setLocalSessions(ForeignCollection<DriveSession> localSessions) {
        this.localSessions = localSessions;
    }

    /**
     * Starts sessions as an empty list, so any later buildObj call leaves it untouched.
     */
    public static DriveDay createEmptyInstance() {
        DriveDay driveDay = new DriveDay();
        driveDay.setSessions(new ArrayList<DriveSession>());
        return driveDay;
    }

    public void buildObj() {
        // Copies only while sessions is still null, so a second call cannot add the same sessions
        // twice.
        if(this.localSessions != null && this.sessions == null) {
            this.sessions = new ArrayList<DriveSession>();
            Iterator<DriveSession> iter = this.localSessions.iterator();
            while(iter.hasNext()) {
                DriveSession ds = iter.next();
                ds.buildObj();
                this.sessions.add(ds);
            }
        }
    }
}
