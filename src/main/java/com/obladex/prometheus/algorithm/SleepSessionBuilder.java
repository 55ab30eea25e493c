/*
 * Builds SleepSession objects from the algorithm library's sleep sessions, either found by
 * SleepSessionsShineAlgorithm in a tracker's minutes or handed in from standalone tracking. Both
 * paths go through convert, which copies times, converts units and tags each session with its
 * source, sync start time and device serial. Every session is marked auto-detected.
 */
package com.obladex.prometheus.algorithm;

import com.evlaria.cloud.algorithm.algos.SleepSessionsShineAlgorithm;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.SleepSessionShine;
import com.evlaria.cloud.algorithm.models.SleepSessionShineVect;
import com.evlaria.cloud.algorithm.models.SleepStateChangeShine;
import com.evlaria.cloud.algorithm.models.SleepStateShineVect;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.SleepSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the sleep sessions the algorithm library finds into SleepSessions: from a tracker's
 * minutes, or from the phone's own sleep tracking. Times are in seconds; the library gives sleep
 * and deep sleep in minutes.
 */
public class SleepSessionBuilder {
    private static final String TAG = "SleepSessionBuilder";
    /**
     * Source codes stored in each session: SOURCE_DEVICE for the tracker path and
     * SOURCE_STANDALONE for sessions passed in.
     */
    private static final int SOURCE_DEVICE = 0;
    private static final int SOURCE_STANDALONE = 1;

    public static List<SleepSession> buildSleepSessionsForShine(ActivityShineVect activities, int syncStartTime,
                                                                String deviceSerial) {
        SleepSessionShineVect asleep = new SleepSessionShineVect();
        SleepSessionShineVect awake = new SleepSessionShineVect();
        // Only the asleep vector is converted; the awake one is filled and then dropped.
        new SleepSessionsShineAlgorithm().buildSleepSession(activities, asleep, awake);
        MLog.d(TAG, "sleep sessions found: " + asleep.size());
        return convert(asleep, syncStartTime, deviceSerial, SOURCE_DEVICE);
    }

    public static List<SleepSession> buildStandaloneSleepSessions(SleepSessionShineVect sleepSessions, int syncStartTime,
                                                                  String deviceSerial) {
        return convert(sleepSessions, syncStartTime, deviceSerial, SOURCE_STANDALONE);
    }

    /**
     * The real end time is the start of the session's last minute. Each state change becomes
     * {time in seconds, state}.
     */
    private static List<SleepSession> convert(SleepSessionShineVect shines, int syncStartTime, String deviceSerial,
                                              int source) {
        List<SleepSession> sessions = new ArrayList<>();
        for (int i = 0; i < shines.size(); i++) {
            SleepSessionShine shine = shines.get(i);
            SleepSession session = new SleepSession();
            session.setRealStartTime(shine.getStartTime());
            // Example: a start of 3600 with a duration of 600 gives a real end of 4140.
            session.setRealEndTime(shine.getStartTime() + shine.getDuration() - 60);
            session.setTimestamp(shine.getStartTime());
            // Minutes become seconds: 420 sleep minutes are stored as 25200.
            session.setSleepSecs(shine.getSleepMinute() * 60);
            session.setDeepSleepSecs(shine.getDeepSleepMinute() * 60);
            session.setAutoDetected(true);
            session.setSource(source);
            session.setSyncStartTime(syncStartTime);
            session.setDeviceSerial(deviceSerial);
            SleepStateShineVect changes = shine.getStateChanges();
            List<long[]> stateChanges = new ArrayList<>();
            for (int k = 0; k < changes.size(); k++) {
                SleepStateChangeShine change = changes.get(k);
                // Each index counts minutes from the session start, and 60L keeps the product
                // long. Example: index 5 on a session starting at 3600 gives {3900, state}.
                stateChanges.add(new long[]{shine.getStartTime() + change.getIndex() * 60L, change.getState()});
            }
            session.setSleepStateChanges(stateChanges);
            sessions.add(session);
        }
        return sessions;
    }
}
