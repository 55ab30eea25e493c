/*
 * Models one timeline entry that Gson parses from JSON, mapping each exposed field to the key in
 * its @SerializedName, and that ORMLite stores as a row of timeline_session. Each row links to its
 * parent TimelineDay through the timeline_day_id column. The before and after timezone offsets
 * feed TimezoneChange, whose constructor copies them into a separate record together with the
 * timestamp and the inherited server id.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "timeline_session")
public class TimelineSession extends com.obladex.prometheus.database.Requestable {
    @Expose
    @SerializedName("type")
    @DatabaseField
    private int type;

    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    private long timestamp;

    @Expose
    @SerializedName("event_type")
    @DatabaseField
    private int eventType;

    @Expose
    @SerializedName("milestone_type")
    @DatabaseField
    private int milestoneType;

    @Expose
    @SerializedName("point")
    @DatabaseField
    private int point;

    @DatabaseField
    @Expose
    @SerializedName("exceeded_amount")
    private int exceededAmount;

    @Expose
    @SerializedName("streak_number")
    @DatabaseField
    private int streakNumber;

    /**
     * Kept as a pair with afterTimezoneOffset. TimezoneChange reads both through the getters, so a
     * change of type or meaning here carries over to that class.
     */
    @Expose
    @SerializedName("before_timezone_offset")
    @DatabaseField
    private int beforeTimezoneOffset;

    @Expose
    @SerializedName("after_timezone_offset")
    @DatabaseField
    private int afterTimezoneOffset;

    @DatabaseField(columnName = TIMELINE_DAY_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private TimelineDay timelineDay;

    /**
     * A compile-time constant, which is why the annotation above may name it although it is
     * declared later. Because it is private, other classes can't reuse it.
     */
    private static final String TIMELINE_DAY_ID_FIELD_NAME = "timeline_day_id";

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getMilestoneType() {
        return milestoneType;
    }

    public void setMilestoneType(int milestoneType) {
        this.milestoneType = milestoneType;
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

    public void setExceededAmount(int exceededSteps) {
        this.exceededAmount = exceededSteps;
    }

    public int getStreakNumber() {
        return streakNumber;
    }

    public void setStreakNumber(int streakNumber) {
        this.streakNumber = streakNumber;
    }

public int getBeforeTimezoneOffset() {
		return beforeTimezoneOffset;
	}

	public void setBeforeTimezoneOffset(int beforeTimezoneOffset) {
		this.beforeTimezoneOffset = beforeTimezoneOffset;
	}

	public int getAfterTimezoneOffset() {
		return afterTimezoneOffset;
	}

	public void setAfterTimezoneOffset(int afterTimezoneOffset) {
		this.afterTimezoneOffset = afterTimezoneOffset;
	}

	public TimelineDay getTimelineDay() {
        return timelineDay;
    }

    public void setTimelineDay(TimelineDay timelineDay) {
        this.timelineDay = timelineDay;
    }
}
