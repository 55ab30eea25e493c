package com.obladex.prometheus.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity days and their sessions. Days stored from the server are marked updated; a day saved
 * only here stays not updated until the server sends it.
 */
public class ActivityDayQueryManager extends QueryManager {
    private static ActivityDayQueryManager sInstance;

    public static synchronized ActivityDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityDayQueryManager();
        }
        return sInstance;
    }

    public List<ActivityDay> findActivityDay(String start, String end) {
        return findDays(ActivityDay.class, start, end);
    }

    public ActivityDay findActivityDayByDay(String date) {
        return findDay(ActivityDay.class, date);
    }

    public int daysCount(String start, String end) {
        try {
            QueryBuilder<ActivityDay, Integer> builder = dao(ActivityDay.class).queryBuilder();
            builder.where().between(DATE, new SelectArg(start), new SelectArg(end));
            return (int) builder.countOf();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return 0;
        }
    }

    public List<ActivityDay> findNotUpdateActivityDay(String start, String end) {
        List<ActivityDay> days = new ArrayList<ActivityDay>();
        for (ActivityDay day : findActivityDay(start, end)) {
            if (!day.isUpdate()) {
                days.add(day);
            }
        }
        return days;
    }

    /**
     * The dates of the server days that the database already holds as far: a stored day whose last
     * session ends no earlier than the server's.
     */
    public List<String> findActivityDaysNoNeedToRefresh(List<ActivityDay> serverDays) {
        List<String> dates = new ArrayList<String>();
        for (ActivityDay serverDay : serverDays) {
            ActivityDay localDay = findActivityDayByDay(serverDay.getDate());
            if (localDay != null && localDay.getLastSessionEndTime() >= serverDay.getLastSessionEndTime()) {
                dates.add(serverDay.getDate());
            }
        }
        return dates;
    }

    /**
     * Each day replaces the stored day of its date, sessions included.
     */
    public void batchSaveActivityDayToLocal(List<ActivityDay> days) {
        if (days == null) {
            return;
        }
        for (ActivityDay day : days) {
            deleteDay(ActivityDay.class, ActivitySession.class, ActivitySession.ACTIVITY_DAY_ID_FIELD_NAME, day.getDate());
            day.setUpdate(true);
            save(day);
            if (day.getSessions() != null) {
                for (ActivitySession session : day.getSessions()) {
                    session.setActivityDay(day);
                    save(session);
                }
            }
        }
    }
}
