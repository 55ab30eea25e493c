/*
 * Saves activity days parsed from server-shaped JSON through ActivityDayQueryManager, then reads
 * them back by date and by range. It checks that sessions, type changes and each session's link
 * back to its day are stored, and that saving the same date again replaces the day and its
 * sessions.
 */
package com.obladex.prometheus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.ActivityDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityDayQueryManagerTest {
    private final ActivityDayQueryManager mQueryManager = ActivityDayQueryManager.getInstance();

    @Before
    public void setUp() {
        // Each test starts from an empty database, so the counts below include only rows saved
        // here.
        DatabaseHelper.getHelper().resetDatabase();
    }

    /**
     * Parses one day with the app's Gson into a one-element list, the shape the batch save takes.
     */
    private static List<ActivityDay> serverDays(String json) {
        List<ActivityDay> days = new ArrayList<>();
        days.add(PrometheusUtils.gson.fromJson(json, ActivityDay.class));
        return days;
    }

    @Test
    public void storesADayFromTheServerWithItsSessionsAndReplacesIt() {
        mQueryManager.batchSaveActivityDayToLocal(serverDays("{\"date\":\"2024-03-02\",\"points\":300,"
                + "\"last_session_end_time\":5000,\"sessions\":[{\"start_time\":1000,\"duration\":600,"
                + "\"type_changes\":[[1000,2]]},{\"start_time\":4000,\"duration\":1000}]}"));
        ActivityDay day = mQueryManager.findActivityDayByDay("2024-03-02");
        assertEquals(300, day.getPoints());
        assertEquals(2, day.getSessions().size());
        assertEquals(2, day.getSessions().get(0).getTypeChanges().get(0)[1]);
        assertEquals("2024-03-02", day.getSessions().get(1).getActivityDay().getDate());
        // Right after saving, no day in the range is reported as needing an update.
        assertTrue(mQueryManager.findNotUpdateActivityDay("2024-03-01", "2024-03-03").isEmpty());

        // The same day again from the server: a server day ending no later needs no refresh,
        // and saving it replaces the stored day and its sessions.
        List<ActivityDay> again = serverDays("{\"date\":\"2024-03-02\",\"points\":50,"
                + "\"last_session_end_time\":5000,\"sessions\":[{\"start_time\":2000,\"duration\":60}]}");
        // Both copies end their last session at 5000, so the new copy is returned as needing no
        // refresh.
        assertEquals(1, mQueryManager.findActivityDaysNoNeedToRefresh(again).size());
        mQueryManager.batchSaveActivityDayToLocal(again);
        assertEquals(1, mQueryManager.daysCount("2024-03-01", "2024-03-03"));
        day = mQueryManager.findActivityDay("2024-03-01", "2024-03-03").get(0);
        assertEquals(50, day.getPoints());
        assertEquals(1, day.getSessions().size());
        // A single session row in the whole table shows that the two old sessions were removed,
        // not left behind.
        assertEquals(1, mQueryManager.queryAllDataWithType(com.obladex.prometheus.model.ActivitySession.class).size());
    }
}
