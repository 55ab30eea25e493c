/*
 * Builds a sync's activity sessions, sleep sessions and graph points from the tracker's minutes
 * and merges them into the stored days they fall on, adding activity figures onto the stored
 * totals. Both build entry points run the algorithm library, then saveDailyUserData, then
 * saveGraphDays, in that order. saveDailyUserData groups sessions by day and, for each day, calls
 * saveActivityDay and the sleep pair buildSleepDayRequest then buildAndSaveSleepDay; each of these
 * stores a session request and queues the changed day with SyncDataUploader. Every day that
 * received a session is also reported to the ImportDataLog.
 */
package com.obladex.prometheus.algorithm;

import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.cloud.algorithm.models.ACEEntryVect;
import com.evlaria.cloud.algorithm.algos.GraphItemShineAlgorithm;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.GraphItemShine;
import com.evlaria.cloud.algorithm.models.GraphItemShineVect;
import com.evlaria.cloud.algorithm.models.SWLEntryVect;
import com.obladex.prometheus.ble.ImportDataLog;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.GraphDayQueryManager;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.GraphItem;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.SyncDataUploader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns synced minutes into the user's days: the algorithm library builds the activity and sleep
 * sessions, which are added to the stored day they fall on and kept as session requests for
 * upload and export.
 */
public class DailyUserDataBuilder {
    private static final String TAG = "DailyUserDataBuilder";
    /**
     * Created lazily; getInstance is synchronized, so two threads asking first still share one
     * object, which holds no state of its own.
     */
    private static DailyUserDataBuilder sInstance;

    public static synchronized DailyUserDataBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new DailyUserDataBuilder();
        }
        return sInstance;
    }

    /**
     * On the Shine path the activity builder gets empty ACEEntryVect and SWLEntryVect.
     * syncResult.mActivities is converted once, and the same vector feeds the activity, sleep and
     * graph steps.
     */
    public void buildDailyUserDataForShine(int syncStartTime, SyncResult syncResult, String deviceSerial,
                                           ImportDataLog importDataLog) {
        ActivityShineVect activities = AlgorithmUtils.buildActivityShineVect(syncResult.mActivities);
        List<ActivitySession> activitySessions = ActivitySessionBuilder.buildActivitySessionForShine(activities,
                new ACEEntryVect(), new SWLEntryVect(), syncStartTime, deviceSerial);
        List<SleepSession> sleepSessions = SleepSessionBuilder.buildSleepSessionsForShine(activities, syncStartTime, deviceSerial);
        saveDailyUserData(syncStartTime, activitySessions, sleepSessions, deviceSerial, importDataLog);
        saveGraphDays(activities);
    }

    /**
     * Differs from the Shine path only in the activity builder; sleep sessions still come from
     * buildSleepSessionsForShine.
     */
    public void buildDailyUserDataForFlash(int syncStartTime, SyncResult syncResult, String deviceSerial,
                                           ImportDataLog importDataLog) {
        ActivityShineVect activities = AlgorithmUtils.buildActivityShineVect(syncResult.mActivities);
        List<ActivitySession> activitySessions = ActivitySessionBuilder.buildActivitySessionForFlash(activities,
                syncStartTime, deviceSerial);
        List<SleepSession> sleepSessions = SleepSessionBuilder.buildSleepSessionsForShine(activities, syncStartTime, deviceSerial);
        saveDailyUserData(syncStartTime, activitySessions, sleepSessions, deviceSerial, importDataLog);
        saveGraphDays(activities);
    }

    public void saveDailyUserData(int syncStartTime, List<ActivitySession> activitySessions,
                                   List<SleepSession> sleepSessions, String deviceSerial, ImportDataLog importDataLog) {
        Map<String, List<ActivitySession>> activitiesByDay = new LinkedHashMap<>();
        // LinkedHashMaps keep days in first-seen order: activity days in session order, then days
        // reached only by sleep sessions. Putting a day that is already present keeps its
        // position.
        Map<String, DayRange> ranges = new LinkedHashMap<>();
        for (ActivitySession session : activitySessions) {
            // An activity session counts wholly toward the day it starts on, even if it runs past
            // midnight.
            DayRange range = DateUtil.getSpecificDayRange(session.getStartTime());
            ranges.put(range.day, range);
            listOf(activitiesByDay, range.day).add(session);
        }
        Map<String, List<SleepSession>> sleepsByDay = new LinkedHashMap<>();
        for (SleepSession session : sleepSessions) {
            // A sleep session counts toward the day its real end time falls on, so a night from
            // 23:00 to 07:00 lands on the morning's day.
            DayRange range = DateUtil.getSpecificDayRange(session.getRealEndTime());
            ranges.put(range.day, range);
            listOf(sleepsByDay, range.day).add(session);
        }
        for (DayRange range : ranges.values()) {
            // listOf adds an empty list for a side the day lacks, so neither list is ever null.
            List<ActivitySession> activities = listOf(activitiesByDay, range.day);
            List<SleepSession> sleeps = listOf(sleepsByDay, range.day);
            // With no activity sessions the stored activity day is left untouched and 0 points are
            // logged; with no sleep sessions no sleep request is stored.
            int points = activities.isEmpty() ? 0 : saveActivityDay(syncStartTime, range, activities, deviceSerial);
            if (!sleeps.isEmpty()) {
                buildAndSaveSleepDay(buildSleepDayRequest(sleeps, syncStartTime, range, deviceSerial));
            }
            // Logged once per day with both counts, zeros included. Points are the day's stored
            // total after this sync's sessions, not only the new ones.
            importDataLog.logDay(range.day, activities.size(), sleeps.size(), points);
        }
    }

    /**
     * Puts the graph items of the synced minutes on the stored graph days they fall on; from the
     * first new item of a day on, they replace the stored ones.
     */
    private void saveGraphDays(ActivityShineVect activities) {
        GraphItemShineVect items = new GraphItemShineVect();
        new GraphItemShineAlgorithm().buildGraphItems(activities, items, new GraphItemShineVect());
        Map<String, GraphDay> days = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            GraphItemShine item = items.get(i);
            String date = DateUtil.getSpecificDayRange(item.getStartTime()).day;
            // Each date is read from the store once per call and then reused from days for its
            // later items.
            GraphDay day = days.get(date);
            if (day == null) {
                List<GraphDay> stored = GraphDayQueryManager.getInstance().findGraphDay(date, date);
                // findGraphDay is asked for a one-day span, and a day not found starts empty.
                day = stored.isEmpty() ? GraphDay.createEmptyInstance() : stored.get(0);
                // Date and timezone offset are set on stored days too, replacing the old offset.
                day.setDate(date);
                day.setTimezoneOffset(PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
                List<GraphItem> dayItems = day.getItems();
                // Drops stored items from the end while they are at or after the day's first new
                // item, so the new items replace that overlap. Example: stored items at 100, 160
                // and 220 with a first new item at 160 leave only 100. Only the tail is checked,
                // so the whole overlap goes only when stored items are in ascending time.
                while (!dayItems.isEmpty() && dayItems.get(dayItems.size() - 1).getTimestamp() >= item.getStartTime()) {
                    dayItems.remove(dayItems.size() - 1);
                }
                days.put(date, day);
            }
            // A bucket without data (MARKER_VAL) is left out.
            if (item.getAveragePoint() >= 0) {
                day.getItems().add(new GraphItem((int) item.getStartTime(), item.getAveragePoint()));
            }
        }
        // Each touched day is saved and queued once, after all items are placed.
        for (GraphDay day : days.values()) {
            GraphDayQueryManager.getInstance().save(day);
            SyncDataUploader.queueDay(DataRequestModel.DATA_TYPE_GRAPH, "graph_list", day);
        }
    }

    /**
     * Returns the day's list, creating and storing an empty one when it is absent, so even a
     * lookup adds the key.
     */
    private static <T> List<T> listOf(Map<String, List<T>> map, String day) {
        List<T> list = map.get(day);
        if (list == null) {
            list = new ArrayList<>();
            map.put(day, list);
        }
        return list;
    }

    /**
     * Adds the sessions to the stored day and keeps them as a request. Returns the day's points.
     */
    private int saveActivityDay(int syncStartTime, DayRange range, List<ActivitySession> sessions, String deviceSerial) {
        // A day not yet stored starts from an empty instance with the range's date.
        ActivityDay day = ActivityDayQueryManager.getInstance().findActivityDayByDay(range.day);
        if (day == null) {
            day = ActivityDay.createEmptyInstance();
            day.setDate(range.day);
        }
        // Offset, goal and triple-tap default come from the current settings on every save and
        // replace what the stored day had.
        day.setTimezoneOffset(PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        day.setGoal(Settings.currentSettings().getActivityGoal());
        day.setDefaultTripleTap(Settings.currentSettings().getDefaultTripleTap());
        day.setUpdate(false);
        // Session figures are added onto the stored totals: 300 stored points plus sessions of 120
        // and 80 give 500. The last session end time only moves later.
        for (ActivitySession session : sessions) {
            day.setPoints(day.getPoints() + session.getPoints());
            day.setSteps(day.getSteps() + session.getSteps());
            day.setDuration(day.getDuration() + session.getDuration());
            day.setCalories(day.getCalories() + session.getCalories());
            day.setDistance(day.getDistance() + session.getDistance());
            day.setLastSessionEndTime(Math.max(day.getLastSessionEndTime(), session.getEndTime()));
        }
        // The day is saved first; each session is then linked to it and saved.
        DatabaseHelper.getHelper().save(day);
        for (ActivitySession session : sessions) {
            session.setActivityDay(day);
            DatabaseHelper.getHelper().save(session);
        }

        // One request per day, holding only this sync's sessions, stamped with the sync start time
        // and stored.
        ActivitySessionRequest request = new ActivitySessionRequest();
        request.date = range.day;
        request.dayRange = range;
        request.setDeviceSerial(deviceSerial);
        request.setActivitySessions(sessions);
        request.setTimestamp(syncStartTime);
        request.buildJson();
        DatabaseHelper.getHelper().save(request);
        // The day that is queued is read again from the store after the save.
        SyncDataUploader.queueDay(DataRequestModel.DATA_TYPE_ACTIVITY, "activity_list",
                ActivityDayQueryManager.getInstance().findActivityDayByDay(range.day));
        MLog.d(TAG, range.day + ": " + sessions.size() + " activity sessions, " + day.getPoints() + " points");
        // Returns the day's full total, including points stored before this sync.
        return day.getPoints();
    }

    /**
     * Stores a request holding the day's sleep sessions, with syncStartTime set both as its own
     * field and as the timestamp. The request is returned so that buildAndSaveSleepDay can take
     * it.
     */
    public SleepSessionRequest buildSleepDayRequest(List<SleepSession> sleepSessions, int syncStartTime, DayRange dayRange,
                                                    String deviceSerial) {
        SleepSessionRequest request = new SleepSessionRequest();
        request.date = dayRange.day;
        request.dayRange = dayRange;
        request.syncStartTime = syncStartTime;
        request.setDeviceSerial(deviceSerial);
        request.setSleepSessions(sleepSessions);
        request.setTimestamp(syncStartTime);
        request.buildJson();
        DatabaseHelper.getHelper().save(request);
        return request;
    }

    /**
     * Adds the request's sleep sessions to the stored day of its date.
     */
    public void buildAndSaveSleepDay(SleepSessionRequest request) {
        // The day looked up with true is updated and saved; the day queued at the end is looked up
        // again with false.
        SleepDay day = SleepDayQueryManager.getInstance().findSleepDayByDay(request.date, true);
        day.setTimezoneOffset(PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        day.setGoal(Settings.currentSettings().getSleepGoal());
        // Each session's figures go onto the day through addSessionFigures with 1, and the last
        // end time only moves later. Each session is linked and saved before the day itself is
        // saved.
        for (SleepSession session : request.getSleepSessions()) {
            day.addSessionFigures(session, 1);
            day.setLastSessionEndTime(Math.max(day.getLastSessionEndTime(), session.getRealEndTime()));
            session.setSleepDay(day);
            SleepDayQueryManager.getInstance().save(session);
        }
        DatabaseHelper.getHelper().save(day);
        SyncDataUploader.queueDay(DataRequestModel.DATA_TYPE_SLEEP, "sleep_list",
                SleepDayQueryManager.getInstance().findSleepDayByDay(request.date, false));
        MLog.d(TAG, request.date + ": " + request.getSleepSessions().size() + " sleep sessions");
    }
}
