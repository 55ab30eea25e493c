/*
 * Stores a day with one session, then edits a copy of that session with a new type and time range.
 * It runs SaveActivitySessionUseCaseImpl with the original and the copy, waits for its
 * SaveActivitySessionEvent on the UI bus, and rereads the session from the database.
 */
package com.obladex.prometheus.domain.savesession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SaveActivitySessionUseCaseImplTest {
    /**
     * Set by onSaved when the use case reports, and null until then.
     */
    private SaveActivitySessionEvent mEvent;

    @Subscribe
    public void onSaved(SaveActivitySessionEvent event) {
        mEvent = event;
    }

    @Test
    public void storesTheEditedTypeAndRangeOfASession() throws Exception {
        DatabaseHelper.getHelper().resetDatabase();
        ActivityDayQueryManager queryManager = ActivityDayQueryManager.getInstance();
        queryManager.batchSaveActivityDayToLocal(Collections.singletonList(PrometheusUtils.gson.fromJson(
                "{\"date\":\"2024-03-02\",\"sessions\":[{\"start_time\":1200,\"duration\":600,\"activity_type\":1}]}",
                ActivityDay.class)));
        ActivitySession session = queryManager.findActivityDayByDay("2024-03-02").getSessions().get(0);
        // The copy EditActivityDetailsEditor makes: new type, range 1800 to 2940 (last minute).
        ActivitySession editing = new ActivitySession();
        editing.updateFrom(session);
        editing.setActivityType(3);
        editing.setEditingStartTime(1800);
        // The end is the start of the last minute, so the stored length is 2940 - 1800 + 60 = 1200
        // s, as asserted below.
        editing.setEditingEndTime(2940);

        // Registering before execute keeps an early event from being missed.
        BusProvider.getUIBusInstance().register(this);
        new SaveActivitySessionUseCaseImpl(BusProvider.getUIBusInstance(), session, editing).execute();
        // Each round sleeps, leaving time for work on other threads, then idles the main looper so
        // that queued deliveries run; there are at most 500 rounds.
        for (int i = 0; i < 500 && mEvent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BusProvider.getUIBusInstance().unregister(this);

        assertTrue(mEvent.isSuccess());
        ActivitySession stored = queryManager.findActivityDayByDay("2024-03-02").getSessions().get(0);
        assertEquals(3, stored.getActivityType());
        assertEquals(1800, stored.getStartTime());
        assertEquals(1200, stored.getDuration());
    }
}
