package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.model.TimelineSession;

/**
 * A notable event of the timeline (type 0; event type 2 is the activity goal met), with its time
 * of day as text and as a fraction of the day for the activity graph.
 */
public class NotableEventUIData {

    private int type;
    private int eventType;
    private int timezoneOffset;
    private String time;
    private float xAxisPositonRation;

    public NotableEventUIData() {
    }

    public NotableEventUIData(TimelineSession timelineSession, int timezoneOffset) {
        type = timelineSession.getType();
        eventType = timelineSession.getEventType();
        this.timezoneOffset = timezoneOffset;
        time = TimeUtils.convertNormalTime(timelineSession.getTimestamp(), timezoneOffset);
        // For example, 18:00 local time lies at 0.75 of the day.
        xAxisPositonRation = TimeUtils.getMinutesOfDay(timelineSession.getTimestamp(), timezoneOffset) / 1440f;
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

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getxAxisPositonRation() {
        return xAxisPositonRation;
    }
}
