/*
 * Builds week-to-date and month-to-date totals from the ActivityDay and SleepDay rows and caches
 * the latest result. loadFromToday either hands back the cache or runs refreshFromLocal on the
 * AsyncTask thread pool. refreshFromLocal calls sumDays over two date ranges and replaces the
 * cache only when every query succeeds. Listener callbacks run on the main thread in both paths.
 */
package com.obladex.prometheus.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.MonthlySummary;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.WeeklySummary;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * The summaries of the current week (Monday to today) and month, worked out from the stored days.
 */
public class SummaryService {
    private static final String TAG = SummaryService.class.getSimpleName();
    private static SummaryService sInstance;

    /**
     * Null until the first successful refresh; a refresh that fails keeps the previous value.
     */
    private SummaryData mSummaryData;

    public static class SummaryData {
        public WeeklySummary weeklySummary;
        public MonthlySummary monthlySummary;
    }

    public static synchronized SummaryService getInstance() {
        if (sInstance == null) {
            sInstance = new SummaryService();
        }
        return sInstance;
    }

    /**
     * Reports the kept summary at once unless a refresh is asked for or none is kept yet; the
     * summary is then worked out in the background.
     */
    public void loadFromToday(boolean isRefresh, final GetListener<SummaryData> listener) {
        // Read once into a local so the posted runnable reports exactly the object that was
        // checked.
        final SummaryData data = mSummaryData;
        if (!isRefresh && data != null) {
            // Even the cached case is posted, so the listener is called later on the main thread
            // rather than inside this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(data);
                }
            });
            return;
        }
        new AsyncTask<Void, Void, SummaryData>() {
            @Override
            protected SummaryData doInBackground(Void... params) {
                refreshFromLocal();
                // Returns the cache even when this refresh hit an SQL error, so an earlier summary
                // is then reported as success; onFailed runs only when no summary was ever built.
                return mSummaryData;
            }

            @Override
            protected void onPostExecute(SummaryData summaryData) {
                if (summaryData != null) {
                    listener.onSuccess(summaryData);
                } else {
                    listener.onFailed("Summary not available");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshFromLocal() {
        Calendar calendar = Calendar.getInstance();
        String today = DateUtil.dateFormat(calendar);
        // Day 1 of the current month; e.g. on the 15th, monthStart is the 1st and the month range
        // covers the 1st to the 15th.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String monthStart = DateUtil.dateFormat(calendar);
        calendar = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves to this week's Monday,
        // e.g. Sunday the 21st gives Monday the 15th, and a Monday stays where it is.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // This Monday can fall in the previous month, so the week range is not always inside the
        // month range.
        String weekStart = DateUtil.dateFormat(calendar);
        try {
            // The index layout comes from sumDays: 0 points, 1 steps, 2 distance, 3 calories, 4
            // average sleep, 5 average deep sleep.
            double[] week = sumDays(weekStart, today);
            WeeklySummary weekly = new WeeklySummary();
            weekly.setWeekStart(weekStart);
            weekly.setWeekEnd(today);
            // The int casts truncate, so a sum of 1234.9 becomes 1234.
            weekly.setTotalPoints((int) week[0]);
            weekly.setTotalSteps((int) week[1]);
            weekly.setTotalDistance(week[2]);
            weekly.setTotalCalories(week[3]);
            weekly.setAvgSleepDuration((int) week[4]);
            weekly.setAvgDeepSleepDuration((int) week[5]);
            double[] month = sumDays(monthStart, today);
            MonthlySummary monthly = new MonthlySummary();
            monthly.setMonthStart(monthStart);
            monthly.setMonthEnd(today);
            monthly.setTotalPoints((int) month[0]);
            monthly.setTotalSteps((int) month[1]);
            monthly.setTotalDistance(month[2]);
            monthly.setTotalCalories(month[3]);
            monthly.setAvgSleepDuration((int) month[4]);
            monthly.setAvgDeepSleepDuration((int) month[5]);
            SummaryData data = new SummaryData();
            data.weeklySummary = weekly;
            data.monthlySummary = monthly;
            mSummaryData = data;
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
    }

    /**
     * Points, steps, distance and calories of the stored days from start to end, then their
     * average sleep and deep sleep (0 without sleep days).
     */
    @SuppressWarnings("unchecked")
    private static double[] sumDays(String start, String end) throws SQLException {
        List<ActivityDay> activityDays = DatabaseHelper.getHelper().getDao(ActivityDay.class).queryBuilder()
                .where().between("date", start, end).query();
        List<SleepDay> sleepDays = DatabaseHelper.getHelper().getDao(SleepDay.class).queryBuilder()
                .where().between("date", start, end).query();
        double[] sums = new double[6];
        for (ActivityDay day : activityDays) {
            sums[0] += day.getPoints();
            sums[1] += day.getSteps();
            sums[2] += day.getDistance();
            sums[3] += day.getCalories();
        }
        for (SleepDay day : sleepDays) {
            // Each day adds its share of the mean: three nights of 420, 480 and 360 add 140, 160
            // and 120, for 420. With no sleep days the loop never runs, so there is no division by
            // zero and the averages stay 0.
            sums[4] += day.getSleepDuration() / (double) sleepDays.size();
            sums[5] += day.getDeepSleepDuration() / (double) sleepDays.size();
        }
        return sums;
    }
}
