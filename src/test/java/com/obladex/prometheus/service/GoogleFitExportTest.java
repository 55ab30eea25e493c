/*
 * Saves one day's sleep and walk the way a sync does, grants Google Fit write access through the
 * auth screen, runs the export and reads the written segments back through the Fitness history
 * API. notExported reads the export flags on both session request tables, so the test can wait
 * until the uploader has marked every row. The read-back then checks each segment's activity, its
 * offsets from START and its step count.
 */
package com.obladex.prometheus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.obladex.prometheus.algorithm.DailyUserDataBuilder;
import com.obladex.prometheus.ble.ImportDataLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;
import com.obladex.prometheus.ui.GoogleFitAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitExportTest {
    /**
     * A start time in seconds; every time in the test and in the expected segments is an offset
     * from it.
     */
    private static final int START = 1709337600;

    /**
     * Counts rows of both request types whose isExportedToGoogleFit is still false; 0 means the
     * export has marked everything.
     */
    private static int notExported() throws Exception {
        int count = 0;
        for (Class<?> type : new Class<?>[]{ActivitySessionRequest.class, SleepSessionRequest.class}) {
            count += DatabaseHelper.getHelper().getDao(type).queryForEq("isExportedToGoogleFit", false).size();
        }
        return count;
    }

    @Test
    public void theDaysSessionsAreWrittenToGoogleFitOnceAndReadBack() throws Exception {
        DatabaseHelper.getHelper().resetDatabase();
        // Twenty minutes of sleep, light then deep, and a walk an hour later, saved as a sync saves
        // them.
        SleepSession sleep = new SleepSession();
        sleep.setRealStartTime(START);
        sleep.setRealEndTime(START + 19 * 60);
        sleep.setSleepSecs(20 * 60);
        // Each change is a pair of time and sleep state: state 2 from START and state 3 from START
        // + 300, which the read-back shows as light for 0-300 and deep from 300.
        sleep.setSleepStateChanges(Arrays.asList(new long[]{START, 2}, new long[]{START + 300, 3}));
        ActivitySession walk = new ActivitySession();
        walk.setStartTime(START + 3600);
        walk.setDuration(600);
        walk.setActivityType(4);
        walk.setSteps(1000);
        DailyUserDataBuilder.getInstance().saveDailyUserData(START, Collections.singletonList(walk),
                Collections.singletonList(sleep), "standalone", new ImportDataLog());

        // The user lets the app write to Google Fit.
        Intent auth = new Intent(RuntimeEnvironment.getApplication(), GoogleFitAuthActivity.class)
                .putExtra(GoogleFitAuthActivity.EXTRA_IS_EXPORTING_AUTH, true);
        GoogleFitAuthActivity activity = Robolectric.buildActivity(GoogleFitAuthActivity.class, auth).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The auth screen finishes on its own once the export grant is handled.
        assertTrue(activity.isFinishing());

        SyncDataUploader.getInstance().startExportToGoogleFit();
        // Polls up to 500 times at 10 ms, five seconds in all.
        for (int i = 0; i < 500 && notExported() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, notExported());

        // Step counts are aggregated per activity segment of at least one minute, over two hours
        // from START, which covers the sleep and the walk at 3600.
        DataReadRequest read = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByActivitySegment(1, TimeUnit.MINUTES)
                .setTimeRange(START, START + 7200, TimeUnit.SECONDS)
                .build();
        List<String> segments = new ArrayList<>();
        GoogleApiClient client = GoogleFitManager.getInstance(activity).getGoogleApiClient();
        for (Bucket bucket : Fitness.HistoryApi.readData(client, read).await(1, TimeUnit.SECONDS).getBuckets()) {
            // Each bucket holds one aggregated data set; sleep segments have no step points, so
            // only the walk gets a count appended.
            List<DataPoint> steps = bucket.getDataSets().get(0).getDataPoints();
            segments.add(bucket.getActivity() + " " + (bucket.getStartTime(TimeUnit.SECONDS) - START) + "-"
                    + (bucket.getEndTime(TimeUnit.SECONDS) - START)
                    + (steps.isEmpty() ? "" : " " + steps.get(0).getValue(Field.FIELD_STEPS)));
        }
        // Deep sleep ends at 1140, the real end START + 19 × 60, not at START plus the 1200 sleep
        // seconds. The walk segment is expected to end at 4140 with its 1000 steps.
        assertEquals("[sleep.light 0-300, sleep.deep 300-1140, walking 3600-4140 1000]", segments.toString());
    }
}
