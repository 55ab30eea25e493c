package com.obladex.prometheus.database;

import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;

import java.util.ArrayList;
import java.util.List;

public class SleepDayQueryManager extends QueryManager {
    private static SleepDayQueryManager sInstance;

    public static synchronized SleepDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new SleepDayQueryManager();
        }
        return sInstance;
    }

    public List<SleepDay> findSleepDay(String start, String end) {
        return findDays(SleepDay.class, start, end);
    }

    /**
     * The stored day of the date; when none is stored, null, or a new empty day of that date saved
     * first when createIfNotExist is true.
     */
    public SleepDay findSleepDayByDay(String date, boolean createIfNotExist) {
        SleepDay day = findDay(SleepDay.class, date);
        if (day == null && createIfNotExist) {
            day = SleepDay.createEmptyInstance();
            day.setDate(date);
            save(day);
        }
        return day;
    }

    /**
     * The dates of the server days whose stored day's last session ends no earlier than theirs.
     */
    public List<String> findSleepDaysNoNeedToRefresh(List<SleepDay> serverDays) {
        List<String> dates = new ArrayList<String>();
        for (SleepDay serverDay : serverDays) {
            SleepDay localDay = findDay(SleepDay.class, serverDay.getDate());
            if (localDay != null && localDay.getLastSessionEndTime() >= serverDay.getLastSessionEndTime()) {
                dates.add(serverDay.getDate());
            }
        }
        return dates;
    }

    public void batchSaveSleepDayToLocal(List<SleepDay> days) {
        if (days == null) {
            return;
        }
        for (SleepDay day : days) {
            deleteDay(SleepDay.class, SleepSession.class, SleepSession.SLEEP_DAY_ID_FIELD_NAME, day.getDate());
            save(day);
            if (day.getSessions() != null) {
                for (SleepSession session : day.getSessions()) {
                    session.setSleepDay(day);
                    save(session);
                }
            }
        }
    }
}
