/*
 * Describes one event row in the ORMLite table notable_event. Its columns are an sid, a date
 * string, a timezone offset, an event type code, points, an exceeded amount and a streak number.
 * No field carries @Expose or @SerializedName, and the values are only read and written through
 * plain getters and setters.
 */
package com.obladex.prometheus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "notable_event")
public class NotableEvent extends Requestable {

    @DatabaseField
    private String sid;

    /**
     * The date is kept as a String; this class does no parsing or format check on it.
     */
    @DatabaseField
    private String date;

    /**
     * The int columns default to 0, so an unset offset, type or count cannot be told apart from a
     * stored 0.
     */
    @DatabaseField
    private int timezoneOffset;

    @DatabaseField
    private int eventType;

    @DatabaseField
    private int point;

    @DatabaseField
    private int exceededAmount;

    @DatabaseField
    private int streakNumber;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getExceededAmount() {
        return exceededAmount;
    }

    public void setExceededAmount(int exceededAmount) {
        this.exceededAmount = exceededAmount;
    }

    public int getStreakNumber() {
        return streakNumber;
    }

    public void setStreakNumber(int streakNumber) {
        this.streakNumber = streakNumber;
    }
}
