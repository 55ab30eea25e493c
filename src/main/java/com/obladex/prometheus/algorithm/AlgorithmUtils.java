/*
 * Static helpers with no shared state that turn tracker sync results into inputs for the native
 * algorithm library. Results are sorted by first minute, gaps between neighbours are filled with
 * empty minutes, and the lists are merged; a result can also be stripped of items older than the
 * last synced time. A time range built from two {start, end} pairs selects the settings rows,
 * which become activity-change tags, while the minutes become an ActivityShineVect.
 * handleNotContinuousActivities relies on sorted input, because it compares only the last minute
 * of one result with the first minute of the next.
 */
package com.obladex.prometheus.algorithm;

import com.evlaria.ble.shine.result.Activity;
import com.evlaria.ble.shine.result.SessionEvent;
import com.evlaria.ble.shine.result.SwimSession;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.shine.result.TapEventSummary;
import com.evlaria.cloud.algorithm.models.ActivityChangeTagShine;
import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShine;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.ActivityTypeShine;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.SettingsService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Prepares what a tracker synced for the algorithm library: the activity files in time order,
 * without gaps and without minutes already imported, and the settings changes of their time.
 */
public class AlgorithmUtils {
    private static final String TAG = "AlgorithmUtils";
    /**
     * Length of one filled minute in the timestamps' unit, seconds.
     */
    private static final int MINUTE = 60;

    /**
     * Oldest first by first minute; files without minutes go last.
     */
    public static void sortSyncResultList(List<SyncResult> syncResults) {
        // Collections.sort is stable, so results with the same first start keep their order.
        // Example: first starts 300, none and 120 sort to 120, 300, none.
        Collections.sort(syncResults, new Comparator<SyncResult>() {
            @Override
            public int compare(SyncResult left, SyncResult right) {
                return Long.compare(firstStart(left), firstStart(right));
            }
        });
    }

    private static long firstStart(SyncResult result) {
        // Long.MAX_VALUE for an empty result places it after every real start.
        return result.mActivities.isEmpty() ? Long.MAX_VALUE : result.mActivities.get(0).mStartTimestamp;
    }

    /**
     * Fills the time between the last minute of previous and the first of next with empty
     * minutes, so the merged minutes are continuous.
     */
    public static void handleNotContinuousActivities(SyncResult previous, SyncResult next) {
        // With either side empty there is no boundary to bridge.
        if (previous.mActivities.isEmpty() || next.mActivities.isEmpty()) {
            return;
        }
        long end = previous.mActivities.get(previous.mActivities.size() - 1).mEndTimestamp;
        long nextStart = next.mActivities.get(0).mStartTimestamp;
        if (nextStart > end) {
            MLog.d(TAG, "Fill gap " + end + " - " + nextStart);
        }
        // Starts at previous's end and steps one minute at a time, with the last minute cut at
        // nextStart. Example: end 1000 and nextStart 1150 add 1000-1060, 1060-1120 and 1120-1150.
        // When nextStart is not after end, as with overlap, nothing is added.
        for (long start = end; start < nextStart; start += MINUTE) {
            Activity empty = new Activity();
            empty.mStartTimestamp = start;
            empty.mEndTimestamp = Math.min(start + MINUTE, nextStart);
            // Filled minutes are appended to previous, so they land between the two results when
            // the list is merged in order.
            previous.mActivities.add(empty);
        }
    }

    public static SyncResult mergeSyncResults(List<SyncResult> syncResults) {
        SyncResult merged = new SyncResult();
        // Lists are concatenated in input order. The element objects are shared, not copied, and
        // only these four lists are carried over.
        for (SyncResult result : syncResults) {
            merged.mActivities.addAll(result.mActivities);
            merged.mTapEventSummarys.addAll(result.mTapEventSummarys);
            merged.mSessionEvents.addAll(result.mSessionEvents);
            merged.mSwimSessions.addAll(result.mSwimSessions);
        }
        return merged;
    }

    /**
     * Drops what started before lastSyncedTime, which an earlier sync already imported.
     */
    public static void filterSyncResultInternalData(SyncResult result, long lastSyncedTime) {
        for (Iterator<Activity> it = result.mActivities.iterator(); it.hasNext(); ) {
            // Strict less-than keeps an item that starts exactly at lastSyncedTime.
            // Iterator.remove avoids ConcurrentModificationException while deleting inside the
            // loop.
            if (it.next().mStartTimestamp < lastSyncedTime) {
                it.remove();
            }
        }
        for (Iterator<TapEventSummary> it = result.mTapEventSummarys.iterator(); it.hasNext(); ) {
            // Tap summaries and session events are judged by their single timestamp, activities
            // and swims by their start.
            if (it.next().mTimestamp < lastSyncedTime) {
                it.remove();
            }
        }
        for (Iterator<SessionEvent> it = result.mSessionEvents.iterator(); it.hasNext(); ) {
            if (it.next().mTimestamp < lastSyncedTime) {
                it.remove();
            }
        }
        for (Iterator<SwimSession> it = result.mSwimSessions.iterator(); it.hasNext(); ) {
            if (it.next().mStartTimestamp < lastSyncedTime) {
                it.remove();
            }
        }
    }

    /**
     * The earliest start and latest end of two {start, end} pairs, where {0, 0} stands for none.
     */
    public static long[] getStartEndTimeFromTwoSessions(int[] first, int[] second) {
        // Each array needs at least two elements. A pair counts as present when either value is
        // nonzero, so {0, 50} is present and pulls the start down to 0.
        boolean hasFirst = first[0] != 0 || first[1] != 0;
        boolean hasSecond = second[0] != 0 || second[1] != 0;
        // With neither pair present, this returns {0, 0} taken from second.
        if (!hasFirst) {
            return new long[]{second[0], second[1]};
        }
        if (!hasSecond) {
            return new long[]{first[0], first[1]};
        }
        // Example: {100, 200} and {150, 300} give {100, 300}.
        return new long[]{Math.min(first[0], second[0]), Math.max(first[1], second[1])};
    }

    /**
     * The settings in effect at the start, followed by every change up to the end.
     */
    @SuppressWarnings("unchecked")
    public static List<Settings> getSettingsByStartEndTime(long[] startEndTime) {
        List<Settings> settingsList = new ArrayList<>();
        settingsList.add(SettingsService.getInstance().getLastSettingChangeCreateDefaultIfNotExist(startEndTime[0]));
        try {
            // Adds changes after the start up to and including the end, oldest first. On
            // SQLException the list keeps only the first entry.
            settingsList.addAll(DatabaseHelper.getHelper().getDao(Settings.class).queryBuilder()
                    .orderBy("timestamp", true).where().gt("timestamp", startEndTime[0]).and()
                    .le("timestamp", startEndTime[1]).query());
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
        return settingsList;
    }

    /**
     * One tag per settings change: from its time on, a tagged activity is of the settings'
     * default triple-tap type.
     */
    public static ActivityChangeTagShineVect buildActivityChangeTagShineVect(List<Settings> settingsList) {
        ActivityChangeTagShineVect tags = new ActivityChangeTagShineVect();
        for (Settings settings : settingsList) {
            ActivityChangeTagShine tag = new ActivityChangeTagShine();
            // The cast keeps only the low 32 bits of the long timestamp.
            tag.setTimestamp((int) settings.getTimestamp());
            tag.setType(ActivityTypeShine.swigToEnum(settings.getDefaultTripleTap()));
            tags.add(tag);
        }
        return tags;
    }

    public static ActivityShineVect buildActivityShineVect(List<Activity> activities) {
        ActivityShineVect vect = new ActivityShineVect();
        for (Activity activity : activities) {
            ActivityShine shine = new ActivityShine();
            // Timestamps are narrowed to int the same way, and steps go into the bipedal count.
            shine.setStartTime((int) activity.mStartTimestamp);
            shine.setEndTime((int) activity.mEndTimestamp);
            shine.setBipedalCount(activity.mSteps);
            shine.setPoint(activity.mPoints);
            shine.setVariance(activity.mVariance);
            vect.add(shine);
        }
        return vect;
    }
}
