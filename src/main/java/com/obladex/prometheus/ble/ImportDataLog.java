package com.obladex.prometheus.ble;

import com.evlaria.ble.shine.result.SwimSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What one sync imported: today's points before and after, the sessions built per day and, for
 * swim trackers, the swim sessions read. Its text heads the sync's log.
 */
public class ImportDataLog {
    public String date;
    public int preSync;
    public int postSync;
    private final List<String> mDays = new ArrayList<>();
    private final List<SwimSession> mSwimSessions = new ArrayList<>();

    public void copySwimSessions(List<SwimSession> swimSessions) {
        mSwimSessions.clear();
        mSwimSessions.addAll(swimSessions);
    }

    public void logDay(String day, int activitySessions, int sleepSessions, int points) {
        mDays.add(String.format(Locale.US, "%s: %d activity, %d sleep, %d points", day, activitySessions,
                sleepSessions, points));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Import %s: points %d -> %d",
                date, preSync, postSync));
        for (String day : mDays) {
            text.append("\n  ").append(day);
        }
        for (SwimSession swim : mSwimSessions) {
            text.append(String.format(Locale.US, "\n  swim %d-%d: %d laps, %d strokes", swim.mStartTimestamp,
                    swim.mEndTimestamp, swim.mLaps, swim.mStrokes));
        }
        return text.toString();
    }
}
