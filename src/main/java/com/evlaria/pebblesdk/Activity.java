package com.evlaria.pebblesdk;

/**
 * Each object represent a minute log from Pebble device
 */

public class Activity 
{
    /**
     * Every record covers exactly one minute, so the end timestamp is always the start plus 60
     * seconds.
     */
    private static final int MINUTE_IN_SECONDS = 60;

    /**
     * Get start timestamp of this minute in seconds
     */
    public long getStartTimeStamp() 
    {
        return startTimeStamp;
    }

    /**
     * Get endtimestamp in seconds
     */
    public long getEndTimeStamp() 
    {
        return endTimeStamp;
    }

    /**
     * Get number of steps
     */
    public int getSteps() 
    {
        return steps;
    }

    /**
     * Get number of points
     */
    public int getPoints() 
    {
        return points;
    }

    /**
     * Get number of variances
     */
    public int getVariances() 
    {
        return variances;
    }

    private long startTimeStamp;
    private long endTimeStamp;
    private int steps;
    private int points;
    private int variances;

    /**
     * Constructor - create a minute log object from data
     * 
     * @param steps
     *            Number of steps in this minute
     * @param points
     *            Number of points in this minute
     * @param variances
     *            Number of variances in this minute
     * @param starTimeStamp
     *            Start of this minute in seconds from 1970 Jan 1
     */
    public Activity(int steps, int points, int variances, long starTimeStamp) 
    {
        this.steps = steps;
        this.points = points;
        this.variances = variances;
        this.startTimeStamp = starTimeStamp;
        // The end is derived, not passed in: a start of 1000 gives an end of 1060. Parsers chain
        // records by using this value as the next record's start.
        this.endTimeStamp = this.startTimeStamp + MINUTE_IN_SECONDS;
    }
}
