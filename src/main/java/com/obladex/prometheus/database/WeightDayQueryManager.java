/*
 * Weight day rows and their sessions. findWeightDay and both findWeightDayByDate forms read
 * through the shared day queries, which rebuild each day's sessions after loading;
 * batchSaveWeightDayToLocal replaces the stored days with the given ones. One lazily created
 * instance is kept, separate from the base class's own.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;

import java.util.List;

public class WeightDayQueryManager extends QueryManager {
    private static WeightDayQueryManager sInstance;

    public static synchronized WeightDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new WeightDayQueryManager();
        }
        return sInstance;
    }

    public List<WeightDay> findWeightDay(String start, String end) {
        return findDays(WeightDay.class, start, end);
    }

    public WeightDay findWeightDayByDate(String date) {
        return findWeightDayByDate(date, false);
    }

    /**
     * The stored day of the date; when none is stored, null, or a new empty day of that date saved
     * first when createIfNotExist is true.
     */
    public WeightDay findWeightDayByDate(String date, boolean createIfNotExist) {
        WeightDay day = findDay(WeightDay.class, date);
        // Only with createIfNotExist does a missing date get a new empty day, saved at once; the
        // one-argument form passes false and so returns null.
        if (day == null && createIfNotExist) {
            day = WeightDay.createEmptyInstance();
            day.setDate(date);
            save(day);
        }
        return day;
    }

    public void batchSaveWeightDayToLocal(List<WeightDay> days) {
        if (days == null) {
            return;
        }
        for (WeightDay day : days) {
            // Clearing the date and its sessions first makes a save replace rather than add: if
            // the list holds the same date twice, the later day is the one that stays stored.
            deleteDay(WeightDay.class, WeightSession.class, WeightSession.WEIGHT_DAY_ID_FIELD_NAME, day.getDate());
            save(day);
            if (day.getSessions() != null) {
                for (WeightSession session : day.getSessions()) {
                    session.setWeightDay(day);
                    save(session);
                }
            }
        }
    }
}
