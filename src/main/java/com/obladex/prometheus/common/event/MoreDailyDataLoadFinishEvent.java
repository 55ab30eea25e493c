package com.obladex.prometheus.common.event;

/**
 * Posted when older days, from start to end ("yyyy-MM-dd"), were loaded into the home data.
 */
public class MoreDailyDataLoadFinishEvent {

    private final String mStart;
    private final String mEnd;

    public MoreDailyDataLoadFinishEvent(String start, String end) {
        mStart = start;
        mEnd = end;
    }

    public String getStart() {
        return mStart;
    }

    public String getEnd() {
        return mEnd;
    }
}
