/*
 * Reads heart rate days, rebuilding each one with buildObjFromLocal before returning it, and
 * replaces stored days by date together with their sessions.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.HeartRateSession;

import java.util.List;

public class HeartRateDayQueryManager extends QueryManager {
    private static HeartRateDayQueryManager sInstance;

    public static synchronized HeartRateDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new HeartRateDayQueryManager();
        }
        return sInstance;
    }

    public List<HeartRateDay> findDay(String start, String end) {
        List<HeartRateDay> days = findDays(HeartRateDay.class, start, end);
        for (HeartRateDay day : days) {
            day.buildObjFromLocal();
        }
        return days;
    }

    /**
     * The stored day of the date with its sessions, or null when none is stored.
     */
    public HeartRateDay findDay(String date) {
        // Uses the range query with the date as both ends, so the day also passes through
        // buildObjFromLocal.
        List<HeartRateDay> days = findDay(date, date);
        return days.isEmpty() ? null : days.get(0);
    }

    public void batchSaveDayToLocal(List<HeartRateDay> days) {
        if (days == null) {
            return;
        }
        for (HeartRateDay day : days) {
            // The old day and its sessions for the date are deleted before the new rows are
            // written.
            deleteDay(HeartRateDay.class, HeartRateSession.class, HeartRateSession.HEART_RATE_DAY_ID_FIELD_NAME, day.getDate());
            save(day);
            if (day.getSessions() != null) {
                for (HeartRateSession session : day.getSessions()) {
                    session.setHeartRateDay(day);
                    // Each session is linked to the already saved day and passed through
                    // prepareForSaveToLocal before its own save.
                    session.prepareForSaveToLocal();
                    save(session);
                }
            }
        }
    }
}
