/*
 * Holds one swim session's time span, laps and strokes.
 */
package com.evlaria.ble.shine.result;

public class SwimSession {
    /**
     * Start and end shift together when the tracker's clock runs ahead.
     */
    public long mStartTimestamp;
    public long mEndTimestamp;
    public int mLaps;
    public int mStrokes;
}
