package com.obladex.prometheus.ui.home.uidata;

import java.util.List;

/**
 * What the sleep graph draws: the session's length and its state changes, each {seconds, state}.
 */
public class TimelineItemSleepSessionData {

    private final long realSleepTimeInSeconds;
    private final List<long[]> sleepStateChanges;

    public TimelineItemSleepSessionData(long realSleepTimeInSeconds, List<long[]> sleepStateChanges) {
        this.realSleepTimeInSeconds = realSleepTimeInSeconds;
        this.sleepStateChanges = sleepStateChanges;
    }

    public long getRealSleepTimeInSeconds() {
        return realSleepTimeInSeconds;
    }

    public List<long[]> getSleepStateChanges() {
        return sleepStateChanges;
    }
}
