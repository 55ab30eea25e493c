package com.obladex.prometheus.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.WeeklySummary;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * The summary of the current week (Monday to today), worked out from the stored days.
 */
public class SummaryService {
    private static final String TAG = SummaryService.class.getSimpleName();
    private static SummaryService sInstance;

    private SummaryData mSummaryData;

    public static class SummaryData {
        public WeeklySummary weeklySummary;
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
        final SummaryData data = mSummaryData;
        if (!isRefresh && data != null) {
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

    @SuppressWarnings("unchecked")
    public void refreshFromLocal() {
        Calendar calendar = Calendar.getInstance();
        String today = DateUtil.dateFormat(calendar);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String weekStart = DateUtil.dateFormat(calendar);
        try {
            List<ActivityDay> activityDays = DatabaseHelper.getHelper().getDao(ActivityDay.class).queryBuilder()
                    .where().between("date", weekStart, today).query();
            List<SleepDay> sleepDays = DatabaseHelper.getHelper().getDao(SleepDay.class).queryBuilder()
                    .where().between("date", weekStart, today).query();
            WeeklySummary summary = new WeeklySummary();
            summary.setWeekStart(weekStart);
            summary.setWeekEnd(today);
            int points = 0;
            int steps = 0;
            double distance = 0;
            double calories = 0;
            for (ActivityDay day : activityDays) {
                points += day.getPoints();
                steps += day.getSteps();
                distance += day.getDistance();
                calories += day.getCalories();
            }
            summary.setTotalPoints(points);
            summary.setTotalSteps(steps);
            summary.setTotalDistance(distance);
            summary.setTotalCalories(calories);
            int sleep = 0;
            int deepSleep = 0;
            for (SleepDay day : sleepDays) {
                sleep += day.getSleepDuration();
                deepSleep += day.getDeepSleepDuration();
            }
            if (!sleepDays.isEmpty()) {
                summary.setAvgSleepDuration(sleep / sleepDays.size());
                summary.setAvgDeepSleepDuration(deepSleep / sleepDays.size());
            }
            SummaryData data = new SummaryData();
            data.weeklySummary = summary;
            mSummaryData = data;
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
    }
}
