/*
 * Groups one day's heart rate measurements, in the heart_rate_day table and in its JSON form.
 * Sessions come in two shapes. sessions is the list that Gson reads and writes. localSessions is
 * the collection ORMLite fills from heart_rate_session rows that point here through
 * heart_rate_day_id. buildObjFromLocal turns the database shape into the list and decodes each
 * session's ECG samples as it goes.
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

@DatabaseTable(tableName = "heart_rate_day")
public class HeartRateDay extends Requestable  {

    private static final long serialVersionUID = 626639714027877348L;

    @Expose
    @SerializedName("date")
    @DatabaseField(columnName = "date")
    private String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private long timezoneOffset;

    /**
     * Not stored; after a database load it stays null until buildObjFromLocal fills it.
     */
    @Expose
    @SerializedName("sessions")
    private List<HeartRateSession> sessions;

    @ForeignCollectionField
    private ForeignCollection<HeartRateSession> localSessions;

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


    public List<HeartRateSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<HeartRateSession> sessions) {
        this.sessions = sessions;
    }

    /**
     * sessions starts as an empty list, so a later buildObjFromLocal does nothing.
     */
    public static HeartRateDay createEmptyInstance() {
        HeartRateDay heartRateDay = new HeartRateDay();
        heartRateDay.setSessions(new ArrayList<HeartRateSession>());
        return heartRateDay;
    }

    public void buildObjFromLocal() {
        // Copies only while the list is still null, so repeated calls do not add sessions twice. A
        // day without a database-backed collection keeps sessions null.
        if(this.localSessions != null && this.sessions == null) {
            this.sessions = new ArrayList<HeartRateSession>();
            Iterator<HeartRateSession> iter = this.localSessions.iterator();
            while(iter.hasNext()) {
                HeartRateSession session = iter.next();
                session.buildObjFromLocal();
                this.sessions.add(session);
            }
        }
    }

    @Override
    public String toString() {
        return "HeartRateDay{" +
                "date='" + date + '\'' +
                ", timezoneOffset=" + timezoneOffset +
                ", sessions=" + sessions +
                '}';
    }
}
