package com.evlaria.ble.obfuscated.swim;

import com.evlaria.ble.shine.result.SwimSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups swim laps into sessions across the pages of one sync: a lap more than five minutes
 * after the previous one starts a new session. A session still open at the end of a page is
 * closed when the page's data runs on five minutes past its last lap, or when it is the last page;
 * otherwise it waits for the next page.
 */
public class SwimSessionTracker {
    private static final long MAX_LAP_GAP = 5 * 60;

    public static class SwimEntry {
        public final long mTimestamp;
        public final int mStrokes;

        public SwimEntry(long timestamp, int strokes) {
            mTimestamp = timestamp;
            mStrokes = strokes;
        }
    }

    private SwimSession mOpenSession;

    public boolean isIdle() {
        return mOpenSession == null;
    }

    public List<SwimSession> processEntries(List<SwimEntry> entries, double endTimestamp, boolean lastPage) {
        List<SwimSession> finished = new ArrayList<>();
        for (SwimEntry entry : entries) {
            if (mOpenSession != null && entry.mTimestamp - mOpenSession.mEndTimestamp > MAX_LAP_GAP) {
                finished.add(mOpenSession);
                mOpenSession = null;
            }
            if (mOpenSession == null) {
                mOpenSession = new SwimSession();
                mOpenSession.mStartTimestamp = entry.mTimestamp;
            }
            mOpenSession.mEndTimestamp = entry.mTimestamp;
            mOpenSession.mLaps++;
            mOpenSession.mStrokes += entry.mStrokes;
        }
        if (mOpenSession != null && (lastPage || endTimestamp - mOpenSession.mEndTimestamp > MAX_LAP_GAP)) {
            finished.add(mOpenSession);
            mOpenSession = null;
        }
        return finished;
    }
}
