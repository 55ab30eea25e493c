/*
 * Records background quiet syncs in shared preferences under one tag: the timestamps of the last
 * attempt, success and failure, the day's attempt and success counts, and a running flag. Every
 * method is static and goes straight to SharedPreferencesUtils, so no state is kept in memory and
 * values last across process restarts. resetStartTimestampOfToday is what makes the counts
 * per-day, so it has to run before the increase methods on a new day, or the counts carry on from
 * the day before. Each setter also writes a debug log line under the QuietSync tag.
 */
package com.obladex.prometheus.model;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;

import java.util.Calendar;

public class BackgroundSyncHistoryData {
    public static final String PREF_TAG = "BackgroundSyncHistoryData";
    /**
     * Preference keys; renaming one makes earlier saved values unreachable, and the getter then
     * falls back to its default.
     */
    private static final String START_TIMESTAMP_OF_TODAY = "START_TIMESTAMP_OF_TODAY";
    private static final String LAST_QUIET_SYNC_TIMESTAMP = "LAST_QUIET_SYNC_TIMESTAMP";
    private static final String LAST_QUIET_SYNC_SUCCESSFUL_TIMESTAMP = "LAST_QUIET_SYNC_SUCCESSFUL_TIMESTAMP";
    private static final String LAST_QUIET_SYNC_FAILED_TIMESTAMP = "LAST_QUIET_SYNC_FAILED_TIMESTAMP";
    private static final String NUMBER_OF_QUIET_SYNC_TODAY = "NUMBER_OF_QUIET_SYNC_TODAY";
    private static final String NUMBER_OF_QUIET_SYNC_SUCCESS_TODAY = "NUMBER_OF_QUIET_SYNC_SUCCESS_TODAY";
    private static final String BACKGROUND_SYNCING_RUNNING = "BACKGROUND_SYNCING_RUNNING";

    /**
     * When nothing has been saved yet the default is PrometheusUtils.TODAY.startTime, so the first
     * reset compares against that value rather than against zero.
     */
    public static long getStartTimestampOfToday() {
        return SharedPreferencesUtils.sharedInstance().getLong(
                PREF_TAG, START_TIMESTAMP_OF_TODAY,
                PrometheusUtils.TODAY.startTime);
    }

    public static void resetStartTimestampOfToday() {
        // Start of the current day, taken from the clock now; when it equals the stored value the
        // method does nothing, so it can be called many times a day.
        long newStartTimeOfToday = DateUtil.getTimeIntervalSince1970(Calendar.getInstance()).startTime;
        long oldStartTimeOfToday = getStartTimestampOfToday();
        if (newStartTimeOfToday != oldStartTimeOfToday) {
            // The counts are zeroed before the new start is saved. Any difference triggers this,
            // so moving the clock back a day also resets them.
            setNumberOfTodayQuietSync(0);
            setNumberOfTodayQuietSyncSuccess(0);
            MLog.d("QuietSync", "Reset today timestamp " + String.valueOf(newStartTimeOfToday));
            SharedPreferencesUtils.sharedInstance().saveLong(
                    PREF_TAG, START_TIMESTAMP_OF_TODAY,
                    newStartTimeOfToday);
        }
    }

    /**
     * Zero means no quiet sync has been recorded; the success and failure timestamps use the same
     * default.
     */
    public static long getLastQuietSyncTimestamp() {
        return SharedPreferencesUtils.sharedInstance().getLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_TIMESTAMP,
                0);
    }

    public static void setLastQuietSyncTimestamp(long lastQuietSyncTimestamp) {
        SharedPreferencesUtils.sharedInstance().saveLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_TIMESTAMP,
                lastQuietSyncTimestamp);
        MLog.d("QuietSync", "Last quiet sync timestamp " + String.valueOf(lastQuietSyncTimestamp));
    }

    public static long getLastQuietSyncSuccessfulTimestamp() {
        return SharedPreferencesUtils.sharedInstance().getLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_SUCCESSFUL_TIMESTAMP,
                0);
    }

    /**
     * Stores the value unchanged; nothing ties it to the attempt timestamp or to the counts.
     */
    public static void setLastQuietSyncSucessfulTimestamp(long lastQuietSyncSuccessTimestamp) {
        SharedPreferencesUtils.sharedInstance().saveLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_SUCCESSFUL_TIMESTAMP,
                lastQuietSyncSuccessTimestamp);
        MLog.d("QuietSync", "Last quiet sync success timestamp " + String.valueOf(lastQuietSyncSuccessTimestamp));
    }

    public static long getLastQuietSyncFailedTimestamp() {
        return SharedPreferencesUtils.sharedInstance().getLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_FAILED_TIMESTAMP,
                0);
    }

    public static void setLastQuietSyncFailedTimestamp(long lastQuietSyncFailedTimestamp) {
        SharedPreferencesUtils.sharedInstance().saveLong(
                PREF_TAG, BackgroundSyncHistoryData.LAST_QUIET_SYNC_FAILED_TIMESTAMP,
                lastQuietSyncFailedTimestamp);
        MLog.d("QuietSync", "Last quiet sync failed timestamp " + String.valueOf(lastQuietSyncFailedTimestamp));
    }

    /**
     * Attempts counted since the last day reset, or 0 when never set.
     */
    public static int getNumberOfTodayQuietSync() {
        return SharedPreferencesUtils.sharedInstance().getInt(
                PREF_TAG, BackgroundSyncHistoryData.NUMBER_OF_QUIET_SYNC_TODAY, 0);
    }

    public static void setNumberOfTodayQuietSync(int numberOfTodayQuietSync) {
        SharedPreferencesUtils.sharedInstance().saveInt(
                PREF_TAG, BackgroundSyncHistoryData.NUMBER_OF_QUIET_SYNC_TODAY,
                numberOfTodayQuietSync);
        MLog.d("QuietSync", "Number of quiet sync today " + String.valueOf(numberOfTodayQuietSync));
    }

    public static int getNumberOfTodayQuietSyncSuccess() {
        return SharedPreferencesUtils.sharedInstance().getInt(
                PREF_TAG, BackgroundSyncHistoryData.NUMBER_OF_QUIET_SYNC_SUCCESS_TODAY, 0);
    }

    public static void setNumberOfTodayQuietSyncSuccess(int numberOfTodayQuietSyncSuccess) {
        SharedPreferencesUtils.sharedInstance().saveInt(
                PREF_TAG, BackgroundSyncHistoryData.NUMBER_OF_QUIET_SYNC_SUCCESS_TODAY,
                numberOfTodayQuietSyncSuccess);
        MLog.d("QuietSync", "Number of quiet sync success " + String.valueOf(numberOfTodayQuietSyncSuccess));
    }

    /**
     * The flag is persisted, so a true left by a process that ended before clearing it is still
     * true on the next start, until setBackgroundSyncRunningValue(false) is called.
     */
    public static boolean isBackgroundSyncRunning() {
        return SharedPreferencesUtils.sharedInstance().getBoolean(
                PREF_TAG, BackgroundSyncHistoryData.BACKGROUND_SYNCING_RUNNING, false);
    }

    public static void setBackgroundSyncRunningValue(boolean isRunning) {
        SharedPreferencesUtils.sharedInstance().saveBoolean(
                PREF_TAG, BackgroundSyncHistoryData.BACKGROUND_SYNCING_RUNNING,
                isRunning);
        MLog.d("QuietSync", "Set is running " + String.valueOf(isRunning));
    }

    /**
     * Reads the count, adds one and writes it back as two separate preference calls; for example,
     * a stored 4 becomes 5 and is logged as 5.
     */
    public static void increaseNumberOfQuietSyncToday() {
        int numberOfTodayQuietSync = getNumberOfTodayQuietSync();
        numberOfTodayQuietSync++;
        setNumberOfTodayQuietSync(numberOfTodayQuietSync);
    }

    /**
     * Same read, add and write as the attempt counter, applied to the success count, which
     * resetStartTimestampOfToday also zeroes.
     */
    public static void increaseNumberOfQuietSyncSuccessToday() {
        int numberOfTodayQuietSyncSuccess = getNumberOfTodayQuietSyncSuccess();
        numberOfTodayQuietSyncSuccess++;
        setNumberOfTodayQuietSyncSuccess(numberOfTodayQuietSyncSuccess);
    }

}
