package com.obladex.prometheus.model;

/**
 * One local calendar day: its date string and its first and last second (epoch seconds).
 */
public class DayRange {
    public String day;
    public long startTime;
    public long endTime;

    public DayRange(String day, long startTime, long endTime) {
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
