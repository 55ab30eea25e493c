package com.evlaria.ble.shine.parser;

import com.evlaria.ble.shine.result.Activity;
import com.evlaria.ble.shine.result.SessionEvent;
import com.evlaria.ble.shine.result.SwimSession;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.shine.result.TapEventSummary;

import java.util.List;

/**
 * The tracker stamps its files with its own clock. When that clock runs ahead of the phone, the
 * newest minute would end in the future: everything is then moved back by the same amount.
 */
public class TimestampCorrectorNew {
    public void correctTimestamp(List<SyncResult> results, long now) {
        long newest = 0;
        for (SyncResult result : results) {
            for (Activity activity : result.mActivities) {
                newest = Math.max(newest, activity.mEndTimestamp);
            }
        }
        long shift = now - newest;
        if (newest == 0 || shift >= 0) {
            return;
        }
        for (SyncResult result : results) {
            for (Activity activity : result.mActivities) {
                activity.mStartTimestamp += shift;
                activity.mEndTimestamp += shift;
            }
            for (TapEventSummary tap : result.mTapEventSummarys) {
                tap.mTimestamp += shift;
            }
            for (SessionEvent event : result.mSessionEvents) {
                event.mTimestamp += shift;
            }
            for (SwimSession session : result.mSwimSessions) {
                session.mStartTimestamp += shift;
                session.mEndTimestamp += shift;
            }
        }
    }
}
