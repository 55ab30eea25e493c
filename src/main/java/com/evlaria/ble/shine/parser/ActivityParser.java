package com.evlaria.ble.shine.parser;

import com.evlaria.ble.obfuscated.swim.SwimSessionTracker;
import com.evlaria.ble.shine.result.Activity;
import com.evlaria.ble.shine.result.SessionEvent;
import com.evlaria.ble.shine.result.TapEventSummary;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one activity file of format 1 (little-endian):
 * <pre>
 * 0      u16 format (1)
 * 2      u32 timestamp of the first minute, seconds since 1970 by the tracker's clock
 * 6      u16 n, the number of minutes
 * 8      n records of 4 bytes: u16 steps, u8 points, u8 variance
 * 8+4n   u16 m, the number of events
 * 10+4n  m records of 6 bytes: u32 timestamp, u8 kind, u8 value
 * </pre>
 * Event kinds: 1 a tap (value: tap type), 2 a tag in (value 1) or out (value 0), 3 a swim lap
 * (value: strokes).
 */
public class ActivityParser {
    public static final int FORMAT = 1;

    public List<Activity> activities = new ArrayList<>();
    public List<TapEventSummary> tapEventSummaries = new ArrayList<>();
    public List<SessionEvent> sessionEvents = new ArrayList<>();
    public List<SwimSessionTracker.SwimEntry> swimEntries = new ArrayList<>();

    /**
     * False when the file is not of this format, is cut short, or its header disagrees with the
     * format and timestamp the tracker announced.
     */
    public boolean parse(byte[] data, int format, long timestamp) {
        if (data == null || format != FORMAT) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (buffer.getShort() != format || (buffer.getInt() & 0xFFFFFFFFL) != timestamp) {
                return false;
            }
            int minutes = buffer.getShort() & 0xFFFF;
            for (int i = 0; i < minutes; i++) {
                Activity activity = new Activity();
                activity.mStartTimestamp = timestamp + i * 60L;
                activity.mEndTimestamp = activity.mStartTimestamp + 60;
                activity.mSteps = buffer.getShort() & 0xFFFF;
                activity.mPoints = buffer.get() & 0xFF;
                activity.mVariance = buffer.get() & 0xFF;
                activities.add(activity);
            }
            int events = buffer.getShort() & 0xFFFF;
            for (int i = 0; i < events; i++) {
                long time = buffer.getInt() & 0xFFFFFFFFL;
                int kind = buffer.get();
                int value = buffer.get() & 0xFF;
                if (kind == 1) {
                    TapEventSummary tap = new TapEventSummary();
                    tap.mTimestamp = time;
                    tap.mTapType = value;
                    tapEventSummaries.add(tap);
                } else if (kind == 2) {
                    SessionEvent event = new SessionEvent();
                    event.mTimestamp = time;
                    event.mStarted = value == 1;
                    sessionEvents.add(event);
                } else if (kind == 3) {
                    swimEntries.add(new SwimSessionTracker.SwimEntry(time, value));
                }
            }
        } catch (BufferUnderflowException e) {
            return false;
        }
        return true;
    }
}
