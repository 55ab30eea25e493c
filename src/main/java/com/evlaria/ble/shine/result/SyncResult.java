package com.evlaria.ble.shine.result;

import java.util.ArrayList;
import java.util.List;

/**
 * What one activity file of the tracker holds, once parsed. The lists are never null.
 */
public class SyncResult {
    public List<Activity> mActivities = new ArrayList<>();
    public List<TapEventSummary> mTapEventSummarys = new ArrayList<>();
    public List<SessionEvent> mSessionEvents = new ArrayList<>();
    public List<SwimSession> mSwimSessions = new ArrayList<>();
}
