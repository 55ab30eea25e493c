package com.obladex.prometheus.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.TimelineSession;
import com.obladex.prometheus.model.WorldFeedItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the local database. Values always reach SQL as bound arguments. SQL errors are
 * logged: a query then returns an empty list (or null for a single row) and a write does nothing.
 * The per-day query managers extend it with the queries of their day tables.
 */
public class QueryManager {
    protected static final String TAG = "QueryManager";
    protected static final String DATE = "date";

    private static QueryManager sInstance;

    protected DatabaseHelper mHelper = DatabaseHelper.getHelper();

    protected QueryManager() {
    }

    public static synchronized QueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new QueryManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    protected <T> Dao<T, Integer> dao(Class<T> table) throws SQLException {
        return mHelper.getDao(table);
    }

    /**
     * Saves a row, first turning its lists into the JSON text that is stored.
     */
    public boolean save(Object row) {
        if (row instanceof Requestable) {
            ((Requestable) row).buildJson();
        }
        return mHelper.save(row);
    }

    public boolean delete(Object row) {
        return mHelper.delete(row);
    }

    public List<?> queryAllDataWithType(Class<?> table) {
        try {
            return dao(table).queryForAll();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return new ArrayList<>();
        }
    }

    public void deleleAllDataWithType(Class<?> table) {
        try {
            dao(table).deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL DELETE ERROR", e);
        }
    }

    protected <T> List<T> query(QueryBuilder<T, Integer> builder) {
        try {
            return builder.query();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return new ArrayList<T>();
        }
    }

    /**
     * Rows whose column equals the value.
     */
    protected <T> List<T> queryEq(Class<T> table, String column, Object value) {
        try {
            QueryBuilder<T, Integer> builder = dao(table).queryBuilder();
            builder.where().eq(column, new SelectArg(value));
            return query(builder);
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return new ArrayList<T>();
        }
    }

    protected void deleteEq(Class<?> table, String column, Object value) {
        try {
            DeleteBuilder<?, Integer> builder = dao(table).deleteBuilder();
            builder.where().eq(column, new SelectArg(value));
            builder.delete();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL DELETE ERROR", e);
        }
    }

    /**
     * Day rows from start to end (both "yyyy-MM-dd", both included), oldest first, each with its
     * sessions built.
     */
    protected <T extends Requestable> List<T> findDays(Class<T> table, String start, String end) {
        List<T> days;
        try {
            QueryBuilder<T, Integer> builder = dao(table).queryBuilder();
            builder.orderBy(DATE, true).where().between(DATE, new SelectArg(start), new SelectArg(end));
            days = query(builder);
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            days = new ArrayList<T>();
        }
        for (T day : days) {
            day.buildObj();
        }
        return days;
    }

    /**
     * The day row of a date with its sessions built, or null when none is stored.
     */
    protected <T extends Requestable> T findDay(Class<T> table, String date) {
        List<T> days = findDays(table, date, date);
        return days.isEmpty() ? null : days.get(days.size() - 1);
    }

    /**
     * Deletes the day rows of a date and the sessions that point to them through sessionColumn, so
     * a day can be stored again from the server.
     */
    protected <T extends Requestable> void deleteDay(Class<T> table, Class<?> sessionTable, String sessionColumn, String date) {
        for (T day : queryEq(table, DATE, date)) {
            deleteEq(sessionTable, sessionColumn, day.getId());
        }
        deleteEq(table, DATE, date);
    }

    public List<TimelineDay> findTimelineDay(String start, String end) {
        return findDays(TimelineDay.class, start, end);
    }

    public void batchSaveTimeLineDaysToLocal(List<TimelineDay> days) {
        if (days == null) {
            return;
        }
        for (TimelineDay day : days) {
            deleteDay(TimelineDay.class, TimelineSession.class, "timeline_day_id", day.getDate());
            save(day);
            if (day.getSessions() != null) {
                for (TimelineSession session : day.getSessions()) {
                    session.setTimelineDay(day);
                    save(session);
                }
            }
        }
    }

    /**
     * The newest settings by timestamp, or null when none is stored.
     */
    public Settings getLastSettings() {
        try {
            QueryBuilder<Settings, Integer> builder = dao(Settings.class).queryBuilder();
            return builder.orderBy("timestamp", false).queryForFirst();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return null;
        }
    }

    /**
     * Deletes the settings changes at or after the time (seconds).
     */
    public void deleteSettingsFrom(int startTime) {
        try {
            DeleteBuilder<Settings, Integer> builder = dao(Settings.class).deleteBuilder();
            builder.where().ge("timestamp", new SelectArg(startTime));
            builder.delete();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL DELETE ERROR", e);
        }
    }

    public Friend findFriendsWithId(String uid) {
        List<Friend> friends = queryEq(Friend.class, Friend.COLUMN_UID, uid);
        return friends.isEmpty() ? null : friends.get(0);
    }

    public List<Friend> findFriendsWithStatus(int status) {
        return queryEq(Friend.class, Friend.COLUMN_STATUS, status);
    }

    public void changeFriendsStatusByUid(String uid, int status) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao(Friend.class).updateBuilder();
            builder.updateColumnValue(Friend.COLUMN_STATUS, new SelectArg(Friend.COLUMN_STATUS, status));
            builder.where().eq(Friend.COLUMN_UID, new SelectArg(uid));
            builder.update();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL UPDATE ERROR", e);
        }
    }

    public void deleteFriendsByUid(String uid) {
        deleteEq(Friend.class, Friend.COLUMN_UID, uid);
    }

    public void deleteFriends(int status) {
        deleteEq(Friend.class, Friend.COLUMN_STATUS, status);
    }

    public void batchSaveFriends(List<Friend> friends) {
        for (Friend friend : friends) {
            save(friend);
        }
    }

    /**
     * The stored world feed, newest first.
     */
    public List<WorldFeedItem> queryWorldFeedItem() {
        try {
            return query(dao(WorldFeedItem.class).queryBuilder().orderBy("timestamp", false));
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return new ArrayList<WorldFeedItem>();
        }
    }

    public void batchSaveFeeds(List<WorldFeedItem> feeds) {
        for (WorldFeedItem feed : feeds) {
            save(feed);
        }
    }
}
