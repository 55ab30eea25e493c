/*
 * Builds and caches the per-day data the home screen draws (progress values, activity and sleep
 * summary numbers, activity graph points, sleep and notable-event graph data, and sorted story
 * cards) in maps keyed by date string, filled from a batch server response or from the local day
 * stores. Callers go through get() or loadDataFromToday(): while the loading flag is set,
 * listeners wait in mListeners; one load fetches from the server, reads the database on
 * mJobExecutor, or answers at once; invokeCallback then drains every queued listener on the
 * handler thread. progressDates holds the dates the pager shows, oldest first and ending with the
 * newest date. Older pages come through addNewRequest, whose delayed runnable loads
 * MAX_ITEM_LOADED-day windows from the database or the server and announces them on PrometheusBus.
 * Edit and goal-change entry points patch the cached maps in place, and most edit paths also queue
 * the changed day for upload.
 */
package com.obladex.prometheus.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.fitness.AllResourcesRequest;
import com.obladex.prometheus.common.LimitedStack;
import com.obladex.prometheus.common.event.DailyDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.MoreDailyDataLoadFinishEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SettingGoalChangeEvent;
import com.obladex.prometheus.common.event.SyncDataFinishedEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.DriveDayQueryManager;
import com.obladex.prometheus.database.FoodDayQueryManager;
import com.obladex.prometheus.database.GraphDayQueryManager;
import com.obladex.prometheus.database.HeartRateDayQueryManager;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.Requestable;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.domain.JobExecutor;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.DriveSession;
import com.obladex.prometheus.model.FoodDay;
import com.obladex.prometheus.model.FoodItem;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.GraphItem;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.TimelineSession;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.ui.home.uidata.ActivityGraphData;
import com.obladex.prometheus.ui.home.uidata.ActivityUIData;
import com.obladex.prometheus.ui.home.uidata.DailyDataGroup;
import com.obladex.prometheus.ui.home.uidata.DriveUIData;
import com.obladex.prometheus.ui.home.uidata.FoodUIData;
import com.obladex.prometheus.ui.home.uidata.NotableEventUIData;
import com.obladex.prometheus.ui.home.uidata.ProgressData;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;
import com.obladex.prometheus.ui.home.uidata.StoryItem;
import com.obladex.prometheus.ui.home.uidata.WeightUIData;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance, reached through getInstance(), owns every cache map and all load state
 * below, so every screen that reads home data sees the same maps and the same loading flag.
 */
public class HomeDataLoader {
    private static final String TAG = "HomeDataLoader";
    /**
     * Written once by getInstance(); volatile so a thread that reads it outside the lock sees a
     * fully built instance.
     */
    private static volatile HomeDataLoader sInstance;

    /**
     * Set by expandViewPager() to the number of dates it just put at the front of progressDates (0
     * to 30), so the pager can shift its position by that amount.
     */
    private int expandCounts ;

    public int getExpandCounts() {
        return expandCounts;
    }

    /**
     * True from the moment get() or loadFromRemote() starts a load until invokeCallback's posted
     * runnable has drained the listeners, or until updateRequestStatus() finds no listener
     * waiting. While it is true, get() only queues the listener, loadFromRemote() does nothing,
     * and sendRequestRunnable leaves its dates on the stack.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * One activity graph slot per 900 seconds, so a 24-hour day holds 86400 / 900 = 96 slots, the
     * count the empty graph uses.
     */
    public static final int GRAPH_ITEM_RESOLUTION = 15 * 60;//900 seconds;
    /**
     * Upper bound on how many dates prepareViewPager() puts into progressDates in one go; older
     * dates come later through expandViewPager().
     */
    public static final int MAX_ITEM_SHOW = 30;
    /**
     * Days per load window. getQueryRangeFromToday() and loadMoreLeftDays() step back
     * MAX_ITEM_LOADED - 1 days, so with 3 a window is the end day plus the two days before it, and
     * hasLocalData() needs exactly this many stored activity days.
     */
    public static final int MAX_ITEM_LOADED = 3;
    private static final int STACK_SIZE = 30;
    private static final int DELAY_TIME = 200;
    /**
     * Dates that pages asked for through addNewRequest(), consumed one per tick by
     * sendRequestRunnable; every access synchronizes on the stack object itself.
     */
    private LimitedStack<String> requestStack = new LimitedStack<String>(STACK_SIZE);

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so that
     * thread must have one; listener callbacks and request ticks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a sendRequestRunnable tick is scheduled, so addNewRequest() does not start a
     * second chain of delayed posts.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Tells the pager whether older dates exist before the first one in progressDates;
     * prepareViewPager() and expandViewPager() set it from the day count since the profile was
     * created.
     */
    private boolean canLoadMore = true;

    /**
     * Range of the remote batch that is in flight. The response listeners read these fields when
     * the response arrives, not the values from when the request was sent, so a newer request that
     * overwrites them changes which range an older response is treated as.
     */
    private String loadStartDate;
    private String loadEndDate;
    /**
     * Callers waiting for the current load. A single invokeCallback hands the same result to all
     * of them, including any added after it was posted but before its runnable runs.
     */
    private ConcurrentLinkedQueue<GetListener> mListeners = new ConcurrentLinkedQueue<GetListener>();

    /**
     * Handles the server response for requestRemote(), which get() uses when forceUpdate is set.
     */
    private RequestListener<AllResourcesRequest> mBatchGetAllResourcesListener = new RequestListener<AllResourcesRequest>() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            // The range is copied now because the fields can be overwritten before the background
            // job runs. On error, local data is read only when the cache is still missing some day
            // in that range.
            final String[] range = new String[]{loadStartDate, loadEndDate};
            if (containsEmptyData(range)) {
                // The database read and cache build run on mJobExecutor; the listeners are still
                // answered with a failure afterwards, but mHomeData then holds whatever the local
                // store had.
                mJobExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadFromLocal(range);
                        updateCache();
                        initViewPager(range);
                        // The error is cast to ShineRequestError because notifyDataLoadingError
                        // reads its metaMessage; the failure message goes to every waiting
                        // listener.
                        notifyDataLoadingError((ShineRequestError) error);
                    }
                });
            } else {
                // Every day in the range is already cached, so nothing is rebuilt and the
                // listeners just get onFailed with the server message; the cached data stays as it
                // was.
                notifyDataLoadingError((ShineRequestError) error);
            }
        }

        @Override
        public void onResponse(AllResourcesRequest allResourcesRequest) {
            // Order matters: the maps are filled from the response, published into mHomeData, the
            // pager dates are rebuilt when the range ends today, and only then is the response
            // written to the database and the listeners answered, so they see data that is already
            // saved.
            buildCacheData(allResourcesRequest);
            updateCache();
            initViewPager(new String[]{loadStartDate, loadEndDate});
            batchSaveDataToLocal(allResourcesRequest);
            invokeCallback(true, null);
        }
    };


    /**
     * This getter and the ones after it return the live maps, not copies, so callers see every
     * later change the loader makes and the loader sees any change a caller makes.
     */
    public HashMap<String, String[][]> getNumberCardDataHashMap() {
        return numberCardDataHashMap;
    }

    public HashMap<String, ActivityGraphData> getActivityGraphDataHashMap() {
        return activityGraphDataHashMap;
    }

    public HashMap<String, SleepUIData> getSleepUIDataHashMap() {
        return sleepUIDataHashMap;
    }

    public HashMap<String, NotableEventUIData> getNotableEventUIDataHashMap() {
        return notableEventUIDataHashMap;
    }

    public HashMap<String, List<StoryItem>> getStoryDataHashMap() {
        return storyDataHashMap;
    }

    /**
     * The window is today and the MAX_ITEM_LOADED - 1 days before it; with isRefresh true the
     * server is asked even if all of it is cached.
     */
    public void loadDataFromToday(boolean isRefresh, GetListener<HomeData> getListener) {
        final String[] startEndDay = getQueryRangeFromToday();
        get(startEndDay,isRefresh, getListener);
    }

    /**
     * Entry point for loading a date range. range is {start, end} in DateUtil.dateFormat form, the
     * listener is always queued, and how the result is produced depends on whether a load is
     * already running and on forceUpdate.
     */
    public void get(final String[] range, boolean forceUpdate, GetListener<HomeData> getListener) {
        // A load is in flight: this listener is answered by that load's callback, so its own range
        // and forceUpdate are not used.
        if (loading.get()) {
            mListeners.offer(getListener);
        } else {
            loading.set(true);
            mListeners.offer(getListener);
            // A forced update goes to the server even when every day is cached; the answer comes
            // from mBatchGetAllResourcesListener.
            if (forceUpdate) {
                requestRemote(range);
            } else if (containsEmptyData(range)) {
                mJobExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadFromLocal(range);
                        updateCache();
                        initViewPager(range);
                        invokeCallback(true, null);
                    }
                });
            } else {
                // Every day is cached, so the listeners get the existing mHomeData at once; this
                // branch is only reached when containsEmptyData() saw a non-null mHomeData.
                invokeCallback(true, null);
            }
        }
    }

    /**
     * Posts to mHandler so listeners run on the handler's thread even when the load ended on a
     * worker thread. loading is cleared only after the queue is empty, so a get() that arrives
     * meanwhile still joins this result instead of starting a new load.
     */
    private void invokeCallback(final boolean isSuccess, final String errorMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!mListeners.isEmpty()) {
                    GetListener<HomeData> listener = mListeners.poll();
                    if (isSuccess) {
                        // mHomeData is handed over as is, a holder of the live maps, so the
                        // listener reads the same objects the loader keeps changing.
                        listener.onSuccess(mHomeData);
                    } else {
                        listener.onFailed(errorMsg);
                    }
                }
                loading.set(false);
            }
        });
    }

    /**
     * Rebuilds progressDates only when the loaded range ends today. For an older range it keeps
     * the current pager dates, unless the list is still empty, in which case it reports the
     * mismatch through trackIssue and builds the dates anyway so the pager has something to show.
     */
    private void initViewPager(String[] range) {
        String currentDate = DateUtil.dateFormat(Calendar.getInstance());
        // The string comparison only works because range[1] was produced by DateUtil.dateFormat,
        // the same formatter used for currentDate.
        boolean isToday = currentDate.equals(range[1]);
        if (isToday) {
            prepareViewPager();
        } else {
            if (CollectionUtils.isEmpty(progressDates)) {
                UserEventManager.sharedInstance().trackIssue("RepeatMainActivity", String.format(" query end day %s is not equals today %s", range[1], currentDate));
                prepareViewPager();
            } else {
                MLog.d(TAG, String.format("initViewPager: End time %s is different with today time %s, skip init view pager", range[1], currentDate));
            }

        }
    }

    /**
     * Returns true when there is no cache yet, when the pager has no dates, or when any day of the
     * range lacks a progress entry. Example: for a three-day range where only the last two days
     * were cached, the first day's lookup returns null and the method returns true.
     */
    private boolean containsEmptyData(String[] range) {
        if (mHomeData != null && !CollectionUtils.isEmpty(progressDates)) {
            List<String> dayRangeList = DateUtil.buildDayRangeSet(range);
            for (String day : dayRangeList) {
                if (mHomeData.progressDataHashMap.get(day) == null) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Saves the range in loadStartDate and loadEndDate before the request goes out, because the
     * response listener builds its cache and pager range from these fields.
     */
    private void requestRemote(String[] range) {
        loadStartDate = range[0];
        loadEndDate = range[1];
        APIClient.FitnessApi.batchGetAllResource(loadStartDate, loadEndDate, mBatchGetAllResourcesListener);
    }

    /**
     * Listeners get the server's meta message when the error carries one and an empty string
     * otherwise, so onFailed never receives null from this path.
     */
    private void notifyDataLoadingError(ShineRequestError error) {
        if (error.metaMessage != null) {
            invokeCallback(false, error.metaMessage.getMessage());
        } else {
            invokeCallback(false, "");
        }
    }

    /**
     * Refreshes the today window from the server without touching the loading flag or mListeners;
     * the result goes through refreshAllResourcesListener, which saves it, rebuilds the cache and
     * posts SyncDataFinishedEvent.
     */
    public void refreshDataFromToday() {
        final String[] startEndDay = getQueryRangeFromToday();
        APIClient.FitnessApi.batchGetAllResource(startEndDay[0], startEndDay[1], refreshAllResourcesListener);
    }

    /**
     * Returns {start, end}, both inclusive. With MAX_ITEM_LOADED = 3 the calendar moves back 2
     * days, giving {today - 2 days, today}.
     */
    public String[] getQueryRangeFromToday() {
        String[] startEndDay = new String[2];
        Calendar cDay = Calendar.getInstance();
        String sEndDay = DateUtil.dateFormat(cDay);
        cDay.add(Calendar.DAY_OF_MONTH, -(MAX_ITEM_LOADED - 1));
        String sStartDay = DateUtil.dateFormat(cDay);
        MLog.d(TAG, "load data from today: start " + sStartDay + " end " + sEndDay);
        startEndDay[0] = sStartDay;
        startEndDay[1] = sEndDay;
        return startEndDay;
    }

    /**
     * The window counts as present locally only when the store holds exactly MAX_ITEM_LOADED
     * activity days in it; fewer rows or any other count means false.
     */
    private boolean hasLocalData(String sStartDay, String sEndDay) {
        boolean hasLocalData;
        int countDays = mActivityDayQueryManager.daysCount(sStartDay, sEndDay);
        if (countDays == MAX_ITEM_LOADED) {
            hasLocalData = true;
        } else {
            hasLocalData = false;
        }
        MLog.d(TAG, "has local data " + hasLocalData + " " + sStartDay + " " + sEndDay);
        return hasLocalData;
    }

    /**
     * True when the store reports no activity day in the range that still needs an update, whether
     * it returns null or an empty list.
     */
    private boolean isDataUpdated(String sStartDay, String sEndDay) {
        boolean isUpdated = false;
        List<ActivityDay> activityDays = mActivityDayQueryManager.findNotUpdateActivityDay(sStartDay, sEndDay);
        if (CollectionUtils.isEmpty(activityDays)) {
            isUpdated = true;
            MLog.d(TAG, "is data updated true");
        } else {
            MLog.d(TAG, "is data updated false");
        }
        return isUpdated;
    }

    /**
     * Local data is used for a paged window only when it is complete and up to date; otherwise
     * loadMoreLeftDays() goes to the server.
     */
    private boolean shouldLoadFromLocal(String startDate, String endDate) {
        boolean isLoadFromLocal = false;
        if (hasLocalData(startDate, endDate) && isDataUpdated(startDate, endDate)) {
            isLoadFromLocal = true;
        }
        return isLoadFromLocal;
    }

    public boolean isLoading() {
        return loading.get();
    }

    /**
     * Starts a paged server load only when no other load is running; a call made while loading is
     * dropped, not queued. The caller, sendRequestRunnable, already checks isLoading() before
     * popping a date.
     */
    private void loadFromRemote(String sStartDay, String sEndDay) {
        MLog.d(TAG, "load from remote");
        if (!isLoading()) {
            loading.set(true);
            loadStartDate = sStartDay;
            loadEndDate = sEndDay;
            // The paged path uses batchGetAllResourcesListener, which saves the response and then
            // rebuilds the cache from the database instead of from the response itself.
            APIClient.FitnessApi.batchGetAllResource(sStartDay, sEndDay, batchGetAllResourcesListener);
        }
    }

    /**
     * Writes each resource list of the response to its own store, including timeline days and
     * heart-rate days; the heart-rate store is reached through its singleton instead of a cached
     * field.
     */
    private void batchSaveDataToLocal(AllResourcesRequest allResourcesRequest) {
        mActivityDayQueryManager.batchSaveActivityDayToLocal(allResourcesRequest.activityDays);
        graphDayQueryManager.batchSaveGraphDayToLocal(allResourcesRequest.graphDays);
        mSleepDayQueryManager.batchSaveSleepDayToLocal(allResourcesRequest.sleepDays);
        mFoodDayQueryManager.batchSaveFoodDayToLocal(allResourcesRequest.foodDays);
        weightDayQueryManager.batchSaveWeightDayToLocal(allResourcesRequest.weightDays);
        mDriveDayQueryManager.batchSaveDriveDayToLocal(allResourcesRequest.driveDays);
        queryManager.batchSaveTimeLineDaysToLocal(allResourcesRequest.timelineDays);
        HeartRateDayQueryManager.getInstance().batchSaveDayToLocal(allResourcesRequest.heartRateDays);
    }


    /**
     * Before a background refresh is saved, removes from the response the days that the local
     * stores say need no refresh, so those stored rows are not overwritten. Activity and timeline
     * days are dropped together based on the activity check; graph and sleep days are checked on
     * their own; food, weight, drive and heart-rate lists are saved unfiltered.
     */
    private void filterDaysIfRefreshFromServer(AllResourcesRequest allResourcesRequest) {
        List<String> noNeedToRefreshActivityDays = mActivityDayQueryManager.findActivityDaysNoNeedToRefresh(allResourcesRequest.activityDays);
        if (CollectionUtils.isNotEmpty(noNeedToRefreshActivityDays)) {
            filterOutActivityAndTimeLineDaysNoNeedToRefresh(noNeedToRefreshActivityDays, allResourcesRequest.activityDays, allResourcesRequest.timelineDays);
        }
        List<String> noNeedToRefreshGraphDays = graphDayQueryManager.findGraphDaysNoNeedToRefresh(allResourcesRequest.graphDays);
        if (CollectionUtils.isNotEmpty(noNeedToRefreshGraphDays)) {
            filterOutGraphDaysNoNeedToRefresh(noNeedToRefreshGraphDays, allResourcesRequest.graphDays);
        }
        List<String> noNeedToRefreshSleepDays = mSleepDayQueryManager.findSleepDaysNoNeedToRefresh(allResourcesRequest.sleepDays);
        if (CollectionUtils.isNotEmpty(noNeedToRefreshSleepDays)) {
            filterOutSleepDaysNoNeedToRefresh(noNeedToRefreshSleepDays, allResourcesRequest.sleepDays);
        }
    }

    /**
     * Maps each date to its day object, then removes the mapped object from the list for every
     * date in days. If two days share a date, the map keeps the later one, so only that one is
     * removed.
     */
    private void filterOutActivityAndTimeLineDaysNoNeedToRefresh(List<String> days, List<ActivityDay> activityDays, List<TimelineDay> timelineDays) {
        MLog.d(TAG, "filterOutActivityAndTimeLineDaysNoNeedToRefresh");
        ActivityDay activityDay;
        TimelineDay timelineDay;
        HashMap<String, ActivityDay> activityDayHashMap = new LinkedHashMap<>();
        HashMap<String, TimelineDay> timelineDayHashMap = new LinkedHashMap<>();
        // The put in the update clause runs after each next(), so every list entry ends up in the
        // map under its date; it is a compact for-each.
        for (Iterator iterator = activityDays.iterator(); iterator.hasNext(); activityDayHashMap.put(activityDay.getDate(), activityDay)) {
            activityDay = (ActivityDay) iterator.next();
        }

        for (Iterator iterator1 = timelineDays.iterator(); iterator1.hasNext(); timelineDayHashMap.put(timelineDay.getDate(), timelineDay)) {
            timelineDay = (TimelineDay) iterator1.next();
        }

        for (Iterator iterator2 = days.iterator(); iterator2.hasNext(); ) {
            String day = (String) iterator2.next();
            if (activityDayHashMap.containsKey(day)) {
                MLog.d(TAG, "remove activity day " + day);
                activityDays.remove(activityDayHashMap.get(day));
            }

            // A timeline day is removed only when the response holds one for that date; an
            // activity-only date leaves the timeline list as it is.
            if (timelineDayHashMap.get(day) != null) {
                timelineDays.remove(timelineDayHashMap.get(day));
            }
        }
    }

    /**
     * Same map-then-remove steps as the activity filter, for graph days only.
     */
    private void filterOutGraphDaysNoNeedToRefresh(List<String> days, List<GraphDay> graphDays) {
        HashMap<String, GraphDay> graphDayHashMap = new LinkedHashMap<>();
        GraphDay graphDay;
        for (Iterator iterator = graphDays.iterator(); iterator.hasNext(); graphDayHashMap.put(graphDay.getDate(), graphDay)) {
            graphDay = (GraphDay) iterator.next();
        }

        for (Iterator iterator2 = days.iterator(); iterator2.hasNext(); ) {
            String day = (String) iterator2.next();
            if (graphDayHashMap.containsKey(day)) {
                MLog.d(TAG, "remove graph day " + day);
                graphDays.remove(graphDayHashMap.get(day));
            }
        }
    }

    /**
     * Same map-then-remove steps, for sleep days only.
     */
    private void filterOutSleepDaysNoNeedToRefresh(List<String> days, List<SleepDay> sleepDays) {
        HashMap<String, SleepDay> sleepDayHashMap = new LinkedHashMap<>();
        SleepDay sleepDay;
        for (Iterator iterator = sleepDays.iterator(); iterator.hasNext(); sleepDayHashMap.put(sleepDay.getDate(), sleepDay)) {
            sleepDay = (SleepDay) iterator.next();
        }

        for (Iterator iterator2 = days.iterator(); iterator2.hasNext(); ) {
            String day = (String) iterator2.next();
            if (sleepDayHashMap.containsKey(day)) {
                MLog.d(TAG, "remove sleep day " + day);
                sleepDays.remove(sleepDayHashMap.get(day));
            }
        }
    }

    /**
     * Listener for refreshDataFromToday(). Its error handler has no body, so a failed refresh
     * changes neither the store nor the cache and posts no event.
     */
    private RequestListener<AllResourcesRequest> refreshAllResourcesListener = new RequestListener<AllResourcesRequest>() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(AllResourcesRequest allResourcesRequest) {
            filterDaysIfRefreshFromServer(allResourcesRequest);
            batchSaveDataToLocal(allResourcesRequest);
            // refreshFromLocal() clears every map and reloads only the today window; dates loaded
            // by paging drop out of the cache until they are asked for again. mHomeData holds the
            // same map objects, so it sees the reload without updateCache().
            refreshFromLocal();
            SyncDataFinishedEvent event = new SyncDataFinishedEvent();
            PrometheusBus.main.post(event);
        }
    };


    /**
     * Listener for the paged loadFromRemote() path. Success and failure both end in
     * updateRequestStatus(); on failure nothing is saved, but the window is still rebuilt from
     * whatever the database holds.
     */
    private RequestListener<AllResourcesRequest> batchGetAllResourcesListener = new RequestListener<AllResourcesRequest>() {

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "onErrorResponse " + ((ShineRequestError) error).customData);
            updateRequestStatus();
        }

        @Override
        public void onResponse(AllResourcesRequest allResourcesRequest) {
            MLog.d(TAG, "onResponse " + allResourcesRequest.customData);
            batchSaveDataToLocal(allResourcesRequest);
            updateRequestStatus();
        }
    };


    /**
     * Ends a paged remote load. With no listener waiting, the loading flag is cleared here;
     * otherwise the cache is published and the listeners answered, and invokeCallback clears the
     * flag. Either way a local reload then runs in the background.
     */
    private void updateRequestStatus() {
        MLog.d(TAG, "updateRequestStatus");
        if (mListeners.isEmpty()) {
            loading.set(false);
        } else {
            updateCache();
            invokeCallback(true, null);
        }
        String currentDate = DateUtil.dateFormat(Calendar.getInstance());
        if (currentDate.equals(loadEndDate)) {
            // A window ending today reloads the today window and rebuilds the pager dates
            // (LoadFromLocalTask); any other window loads MAX_ITEM_LOADED days ending at
            // loadEndDate and posts MoreDailyDataLoadFinishEvent with that range.
            new LoadFromLocalTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadMoreLeftLocalDayTask(loadStartDate, loadEndDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Created on the first updateCache() and then kept; its fields point at the same map objects
     * as the loader's fields, so in-place edits show through without another updateCache().
     */
    private HomeData mHomeData;

    // Progress card (type 7) first, the rest by timestamp, newest first
    private final Comparator<StoryItem> storyDescComparator = new Comparator<StoryItem>() {
        @Override
        public int compare(StoryItem lhs, StoryItem rhs) {
            // A negative result puts lhs first. Example: the remaining card against an activity
            // card gives -1; two other cards stamped 100 and 200 give 1 when lhs is the 100 one,
            // so the 200 card comes first. Equal stamps give 0, and Collections.sort is stable, so
            // those keep their insertion order.
            int returnVal = -1;
            if (lhs.getItemType() == StoryItem.STORY_ITEM_REMAING_CARD && rhs.getItemType() == StoryItem.STORY_ITEM_REMAING_CARD) {
                returnVal = 0;
            } else if (lhs.getItemType() == StoryItem.STORY_ITEM_REMAING_CARD) {
                returnVal = -1;
            } else if (rhs.getItemType() == StoryItem.STORY_ITEM_REMAING_CARD) {
                returnVal = 1;
            } else {
                if (lhs.getTimeStamp() > rhs.getTimeStamp()) {
                    returnVal = -1;
                } else if (lhs.getTimeStamp() < rhs.getTimeStamp()) {
                    returnVal = 1;
                } else {
                    returnVal = 0;
                }
            }
            return returnVal;
        }
    };

    /**
     * Fills every cache map from a server response. storyService returns parallel lists with one
     * entry per day of the range, so index i names the same day in each list; each list must be at
     * least as long as the activity list.
     */
    private void buildCacheData(AllResourcesRequest allResourcesRequest) {
        MLog.i(TAG, "buildCacheData()");
        DailyDataGroup finalDays = storyService.buildGroupFromData(new String[]{loadStartDate, loadEndDate},
                allResourcesRequest.activityDays, allResourcesRequest.sleepDays, allResourcesRequest.weightDays,
                allResourcesRequest.driveDays, allResourcesRequest.graphDays, allResourcesRequest.timelineDays,
                allResourcesRequest.foodDays, allResourcesRequest.heartRateDays);

        // Goal settings are read once per build and used for days that have no activity or sleep
        // data.
        Settings goalSettings = Settings.currentSettings();
        int size = finalDays.getActivityDays().size();
        for (int i = 0; i < size; ++i) {
            ActivityDay activityDay = finalDays.getActivityDays().get(i);
            MLog.d(TAG, "Activity date " + activityDay.getDate());

            SleepDay sleepDay = finalDays.getSleepDays().get(i);
            TimelineDay timelineDay = finalDays.getTimelineDays().get(i);
            // The key comes from getDates(), not from the day objects, because a day with no data
            // may carry no date; every map below is keyed by progress.getDate().
            ProgressData progress = buildProgressData(activityDay, sleepDay, finalDays.getDates().get(i), goalSettings);
            FoodDay foodDay = finalDays.getFoodDays().get(i);

            progressDataHashMap.put(progress.getDate(), progress);
            MLog.d(TAG, "put progress data into map " + progress.getDate());

            String[][] summary = buildSummaryData(activityDay, sleepDay);
            numberCardDataHashMap.put(progress.getDate(), summary);


            ActivityGraphData activityGraphDataForDay = buildActivityGraphData(finalDays.getGraphDays().get(i));
            activityGraphDataHashMap.put(progress.getDate(), activityGraphDataForDay);

            SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
            sleepUIDataHashMap.put(progress.getDate(), sleepUIData);

            NotableEventUIData eventUIData = buildEventGraphData(timelineDay, activityDay);
            notableEventUIDataHashMap.put(progress.getDate(), eventUIData);
            WeightDay weightDay = finalDays.getWeightDays().get(i);
            DriveDay driveDay = finalDays.getDriveDays().get(i);
            HeartRateDay heartRateDay = finalDays.getHeartRateDays().get(i);
            List<StoryItem> storyList = buildStoryData(activityDay, sleepDay, timelineDay, foodDay, weightDay, driveDay, heartRateDay,progress);
            storyDataHashMap.put(progress.getDate(), storyList);
        }

    }

    /**
     * Same per-day build as buildCacheData(), but from the database for the given range. get() and
     * the error path run it on mJobExecutor. Entries already in the maps are overwritten date by
     * date, not cleared first.
     */
    public void loadFromLocal(String[] range) {
        MLog.i(TAG, "loadFromLocal()");
        DailyDataGroup finalDays = storyService.buildGroupInRange(range);

        Settings goalSettings = Settings.currentSettings();
        int size = finalDays.getActivityDays().size();
        MLog.d(TAG, "Activity day size is " + size);
        for (int i = 0; i < size; ++i) {
            ActivityDay activityDay = finalDays.getActivityDays().get(i);
            MLog.d(TAG, "Activity date " + activityDay.getDate());

            SleepDay sleepDay = finalDays.getSleepDays().get(i);
            TimelineDay timelineDay = finalDays.getTimelineDays().get(i);
            ProgressData progress = buildProgressData(activityDay, sleepDay, finalDays.getDates().get(i), goalSettings);
            FoodDay foodDay = finalDays.getFoodDays().get(i);

            progressDataHashMap.put(progress.getDate(), progress);
            MLog.d(TAG, "put progress data into map " + progress.getDate());

            String[][] summary = buildSummaryData(activityDay, sleepDay);
            numberCardDataHashMap.put(progress.getDate(), summary);


            ActivityGraphData activityGraphDataForDay = buildActivityGraphData(finalDays.getGraphDays().get(i));
            activityGraphDataHashMap.put(progress.getDate(), activityGraphDataForDay);

            SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
            sleepUIDataHashMap.put(progress.getDate(), sleepUIData);

            NotableEventUIData eventUIData = buildEventGraphData(timelineDay, activityDay);
            notableEventUIDataHashMap.put(progress.getDate(), eventUIData);
            WeightDay weightDay = finalDays.getWeightDays().get(i);
            DriveDay driveDay = finalDays.getDriveDays().get(i);
            HeartRateDay heartRateDay = finalDays.getHeartRateDays().get(i);
            List<StoryItem> storyList = buildStoryData(activityDay, sleepDay, timelineDay, foodDay, weightDay, driveDay, heartRateDay,progress);
            storyDataHashMap.put(progress.getDate(), storyList);
        }
    }

    /**
     * Points mHomeData at the current maps. Since the maps are the same objects each time, this
     * mainly matters on the first call, when mHomeData is still null.
     */
    private void updateCache() {
        if (mHomeData == null) {
            mHomeData = new HomeData();
        }

        mHomeData.progressDataHashMap = progressDataHashMap;
        mHomeData.numberCardDataHashMap = numberCardDataHashMap;
        mHomeData.activityGraphDataHashMap = activityGraphDataHashMap;
        mHomeData.sleepUIDataHashMap = sleepUIDataHashMap;
        mHomeData.notableEventUIDataHashMap = notableEventUIDataHashMap;
        mHomeData.storyDataHashMap = storyDataHashMap;
    }


    /**
     * Inner, non-static holder handed to listeners; its maps are the loader's own, not a snapshot.
     */
    public class HomeData {
        public HashMap<String, ProgressData> progressDataHashMap;
        public HashMap<String, String[][]> numberCardDataHashMap;
        public HashMap<String, List<StoryItem>> storyDataHashMap;
        public HashMap<String, ActivityGraphData> activityGraphDataHashMap;
        public HashMap<String, SleepUIData> sleepUIDataHashMap;
        public HashMap<String, NotableEventUIData> notableEventUIDataHashMap;
    }


    /**
     * Rebuilds the today window (MAX_ITEM_LOADED days ending today) from the database. Existing
     * map entries for other dates are kept unless the caller cleared the maps first, as
     * refreshFromLocal() does.
     */
    public void loadFromLocal() {
        MLog.d(TAG, "loadFromLocal");
        DailyDataGroup finalDays = storyService.searchActivityDayFromToday(MAX_ITEM_LOADED);
        Settings goalSettings = Settings.currentSettings();
        int size = finalDays.getActivityDays().size();
        MLog.d(TAG, "Activity day size is " + size);
        for (int i = 0; i < size; ++i) {
            ActivityDay activityDay = finalDays.getActivityDays().get(i);
            MLog.d(TAG, "Activity date " + activityDay.getDate());

            SleepDay sleepDay = finalDays.getSleepDays().get(i);
            TimelineDay timelineDay = finalDays.getTimelineDays().get(i);
            ProgressData progress = buildProgressData(activityDay, sleepDay, finalDays.getDates().get(i), goalSettings);
            FoodDay foodDay = finalDays.getFoodDays().get(i);

            progressDataHashMap.put(progress.getDate(), progress);
            MLog.d(TAG, "put progress data into map " + progress.getDate());

            String[][] summary = buildSummaryData(activityDay, sleepDay);
            numberCardDataHashMap.put(progress.getDate(), summary);


            ActivityGraphData activityGraphDataForDay = buildActivityGraphData(finalDays.getGraphDays().get(i));
            activityGraphDataHashMap.put(progress.getDate(), activityGraphDataForDay);

            SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
            sleepUIDataHashMap.put(progress.getDate(), sleepUIData);

            NotableEventUIData eventUIData = buildEventGraphData(timelineDay, activityDay);
            notableEventUIDataHashMap.put(progress.getDate(), eventUIData);
            WeightDay weightDay = finalDays.getWeightDays().get(i);
            DriveDay driveDay = finalDays.getDriveDays().get(i);
            HeartRateDay heartRateDay = finalDays.getHeartRateDays().get(i);
            List<StoryItem> storyList = buildStoryData(activityDay, sleepDay, timelineDay, foodDay, weightDay, driveDay, heartRateDay,progress);

            storyDataHashMap.put(progress.getDate(), storyList);
        }
    }

    /**
     * Applies a goal change to the last date in progressDates, which prepareViewPager() makes
     * today. Requires progressDates to be non-empty and progressDataHashMap to hold an entry for
     * that date, since the progress object is changed without a null check.
     */
    public void refreshTodayDataAfterGoalSettingChange(SettingGoalChangeEvent event) {
        MLog.d(TAG, "refresh from changed Settings");
        final String currentDay = progressDates.get(progressDates.size() - 1);
        ProgressData currentProgressData = progressDataHashMap.get(currentDay);
        if(event.isActivityGoalChange()){
            // The activity goal is saved either on the stored day or on a new empty day created
            // for that date, so the goal persists even before any activity is recorded; the cached
            // progress goal is updated in both cases.
            ActivityDay day = mActivityDayQueryManager.findActivityDayByDay(currentDay);
            if (day != null) {
                day.setGoal(event.getChangedActivityGoal());
                currentProgressData.setActivityGoal(AlgorithmUtil.convertRealPointToDisplayPoint(event.getChangedActivityGoal()));
                mActivityDayQueryManager.save(day);

            } else {
                day = ActivityDay.createEmptyInstance();
                day.setGoal(event.getChangedActivityGoal());
                day.setDate(currentDay);
                currentProgressData.setActivityGoal(AlgorithmUtil.convertRealPointToDisplayPoint(event.getChangedActivityGoal()));

                mActivityDayQueryManager.save(day);
            }
        }

       // to refresh sleep data in app
        if(event.isSleepGoalChange()){

            // The sleep goal is changed only when a sleep day is already stored for that date;
            // otherwise neither the store nor the cached progress value changes.
            SleepDay sleepDay = mSleepDayQueryManager.findSleepDayByDay(currentDay,false);

            if(sleepDay != null){
                sleepDay.setGoal(event.getChangedSleepGoal());
                currentProgressData.setSleepGoal(event.getChangedSleepGoal());
                mSleepDayQueryManager.save(sleepDay);
            }
        }

        //refresh weight day
        if(event.isWeightGoalChange()){
            MLog.d(TAG, "weight goal changed");
            // The weight goal is saved on the stored day, then every cached weight card of that
            // date is pointed at the updated day and its text and goal are refreshed. The story
            // list for the date must exist once a weight day is found.
            WeightDay weightDay = weightDayQueryManager.findWeightDayByDate(currentDay,false);
            if (weightDay != null) {
                weightDay.setGoal(event.getChangedWeightGoal());
                weightDayQueryManager.save(weightDay);
                // Weight cards are updated in place, so the card order does not change.
                List<StoryItem> storyItems = storyDataHashMap.get(currentDay);
                for(StoryItem storyItem: storyItems) {
                    if(storyItem.getItemType() == StoryItem.STORY_ITEM_TYPE_WIEGHT){
                        WeightUIData data = (WeightUIData) storyItem.getData();
                        if(data != null) {
                            data.getWeightSession().setWeightDay(weightDay);
                            data.refreshSummaryStrings();
                            data.refreshWeightGoal();
                        }

                    }
                }

            }
        }

        // The progress object was changed in place, so this put stores the same object under the
        // same key.
        progressDataHashMap.put(currentDay, currentProgressData);
    }

    /**
     * Clears every cache map before the reload so dates outside the today window do not keep stale
     * entries; progressDates is left as it is.
     */
    public void refreshFromLocal() {
        MLog.d(TAG, "refresh from local");
        clearLocal();
        loadFromLocal();
    }

    /**
     * Empties the six data maps but not progressDates; mHomeData shares these maps, so listeners
     * holding it see them empty too.
     */
    public void clearLocal() {
        progressDataHashMap.clear();
        numberCardDataHashMap.clear();
        storyDataHashMap.clear();
        activityGraphDataHashMap.clear();
        sleepUIDataHashMap.clear();
        notableEventUIDataHashMap.clear();

    }


    /**
     * Loads the MAX_ITEM_LOADED days that end at endDate from the database into every cache map;
     * it runs inside LoadMoreLeftLocalDayTask.doInBackground, off the main thread.
     */
    private void loadMoreLeftFromLocal(String endDate) {
        MLog.d(TAG, "loadMoreLeftFromLocal " + endDate);
        DailyDataGroup finalDays = storyService.searchActivityDayFromSomeday(endDate, MAX_ITEM_LOADED);
        int size = finalDays.getActivityDays().size();
        Settings currentGoalSettings = Settings.currentSettings();
        for (int i = 0; i < size; ++i) {
            ActivityDay activityDay = finalDays.getActivityDays().get(i);
            SleepDay sleepDay = finalDays.getSleepDays().get(i);
            TimelineDay timelineDay = finalDays.getTimelineDays().get(i);
            FoodDay foodDay = finalDays.getFoodDays().get(i);

            ProgressData progress = buildProgressData(activityDay, sleepDay, finalDays.getDates().get(i), currentGoalSettings);
            progressDataHashMap.put(progress.getDate(), progress);
            MLog.d(TAG, "add progress " + progress.getDate());

            String[][] summary = buildSummaryData(activityDay, sleepDay);
            numberCardDataHashMap.put(progress.getDate(), summary);


            ActivityGraphData activityGraphDataForDay = buildActivityGraphData(finalDays.getGraphDays().get(i));
            activityGraphDataHashMap.put(progress.getDate(), activityGraphDataForDay);


            WeightDay weightDay = finalDays.getWeightDays().get(i);
            DriveDay driveDay = finalDays.getDriveDays().get(i);
            HeartRateDay heartRateDay = finalDays.getHeartRateDays().get(i);
            List<StoryItem> storyList = buildStoryData(activityDay, sleepDay, timelineDay, foodDay, weightDay, driveDay, heartRateDay,progress);
            storyDataHashMap.put(progress.getDate(), storyList);

            SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
            sleepUIDataHashMap.put(progress.getDate(), sleepUIData);

            NotableEventUIData eventUIData = buildEventGraphData(timelineDay, activityDay);
            notableEventUIDataHashMap.put(progress.getDate(), eventUIData);

        }
    }

    /**
     * Returns an empty NotableEventUIData unless the activity day has a date and the timeline day
     * has sessions; the check is on the activity day's date, not the timeline day's.
     */
    private NotableEventUIData buildEventGraphData(TimelineDay timelineDay, ActivityDay activityDay) {
        NotableEventUIData eventUIData = new NotableEventUIData();
        if (!TextUtils.isEmpty(activityDay.getDate())) {

            List<TimelineSession> timelineSessions = timelineDay.getSessions();
            if (CollectionUtils.isNotEmpty(timelineSessions)) {
                eventUIData = addEventUIDatas(timelineSessions, timelineDay.getTimezoneOffset());
            }

        }
        return eventUIData;
    }

    /**
     * Each matching session replaces the previous result, so the last notable event in list order
     * is the one shown; with no match an empty object comes back.
     */
    private NotableEventUIData addEventUIDatas(List<TimelineSession> timelineSessions, int timezoneOffset) {

        NotableEventUIData eventUIData = new NotableEventUIData();
        for (TimelineSession timelineSession : timelineSessions) {
            // notable event sessions only
            if (timelineSession.getType() == 0 && timelineSession.getEventType() == 2) {
                eventUIData = setNotableEventUIData(timelineSession, timezoneOffset);
            }
        }
        return eventUIData;
    }

    private NotableEventUIData setNotableEventUIData(TimelineSession timelineSession, int timezoneOffset) {
        return new NotableEventUIData(timelineSession, timezoneOffset);
    }

    /**
     * Collects one day's story cards: activity, sleep, weight, drive, heart rate, notable events
     * and timezone changes, food, and the remaining card, then sorts them with
     * storyDescComparator. A day whose date is empty adds no cards.
     */
    private List<StoryItem> buildStoryData(ActivityDay activityDay, SleepDay sleepDay, TimelineDay timelineDay, FoodDay foodDay, WeightDay weightDay, DriveDay driveDay,HeartRateDay heartRateDay, ProgressData processedData) {
        List<StoryItem> storyList = new ArrayList<>();

        if (!TextUtils.isEmpty(activityDay.getDate())) {
            List<ActivitySession> activitySessions = activityDay.getSessions();
            if (CollectionUtils.isNotEmpty(activitySessions)) {
                List<StoryItem> activityStories = addActivitySessionCards(activitySessions, activityDay.getTimezoneOffset());
                storyList.addAll(activityStories);
            }
        }
        if (!TextUtils.isEmpty(sleepDay.getDate())) {
            List<SleepSession> sleepSessions = sleepDay.getSessions();
            if (CollectionUtils.isNotEmpty(sleepSessions)) {
                List<StoryItem> sleepStories = addSleepSessionCards(sleepSessions, sleepDay.getTimezoneOffset());
                storyList.addAll(sleepStories);
            }
        }

        if (!TextUtils.isEmpty(weightDay.getDate())) {
            List<WeightSession> weightSessions = weightDay.getSessions();
            if (CollectionUtils.isNotEmpty(weightSessions)) {
                // only the latest session with source 0 or 1000 gets a card
                for (int i = weightSessions.size() - 1; i >= 0; i--) {
                    int sessionType = weightSessions.get(i).getSource();
                    if (sessionType == 0 ||
                            sessionType == 1000) {
                        StoryItem weightStory = convertWeightSessionToWeightStory(weightSessions.get(i), weightDay);
                        storyList.add(weightStory);
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(driveDay.getDate())) {
            List<DriveSession> driveSessions = driveDay.getSessions();
            if (CollectionUtils.isNotEmpty(driveSessions)) {
                // Every drive session gets a card; the reverse walk only affects the order of
                // cards with equal timestamps once the list is sorted.
                for (int i = driveSessions.size() - 1; i >= 0; i--) {
                    StoryItem driveStory = convertDriveSessionToDriveStory(driveSessions.get(i), driveDay.getTimezoneOffset());
                    storyList.add(driveStory);
                }
            }
        }

        if (!TextUtils.isEmpty(heartRateDay.getDate())) {
            List<HeartRateSession> heartRateSessions = heartRateDay.getSessions();
            if (CollectionUtils.isNotEmpty(heartRateSessions)) {
                // Deleted heart-rate sessions are skipped; every other session gets its own card.
                for (int i = heartRateSessions.size() - 1; i >= 0; i--) {
                    if(!heartRateSessions.get(i).isDeleted()) {
                        StoryItem heartRateStory = StoryItem.createHeartRateStory(heartRateSessions.get(i), heartRateDay.getTimezoneOffset());
                        storyList.add(heartRateStory);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(timelineDay.getDate())) {
            List<TimelineSession> timelineSessions = timelineDay.getSessions();
            if (CollectionUtils.isNotEmpty(timelineSessions)) {
                List<StoryItem> notableEventStory = addNotableEventCards(timelineSessions, timelineDay.getTimezoneOffset());
                storyList.addAll(notableEventStory);
            }
        }

        if (!TextUtils.isEmpty(foodDay.getDate())) {
            List<FoodItem> foodItems = foodDay.getItems();
            if (CollectionUtils.isNotEmpty(foodItems)) {
                List<StoryItem> foodStories = addFoodCards(foodItems, foodDay.getTimezoneOffset());
                storyList.addAll(foodStories);
            }
        }

        // The remaining card is added for every day whose progress data has a date, even when the
        // day has no other cards, so each such list starts with it after sorting.
        if (!TextUtils.isEmpty(processedData.getDate())) {
            addRemainingCard(processedData, storyList);
        }

        Collections.sort(storyList, storyDescComparator);
        return storyList;
    }

    /**
     * No timestamp is set on this card; the comparator places it by type alone.
     */
    private void addRemainingCard(ProgressData processedData, List<StoryItem> storyList) {
        StoryItem remainingCardItem = new StoryItem();
        remainingCardItem.setData(processedData);
        remainingCardItem.setItemType(StoryItem.STORY_ITEM_REMAING_CARD);
        storyList.add(remainingCardItem);
    }

    /**
     * Skips null items and items with source 0; every other food item becomes a card stamped with
     * the item's own timestamp.
     */
    private List<StoryItem> addFoodCards(List<FoodItem> foodItems, int timezoneOffset) {
        List<StoryItem> foodStories = new ArrayList<>();
        for (FoodItem foodItem : foodItems) {
            if (foodItem != null && foodItem.getSource() != 0) {
                StoryItem foodStory = convertFoodItemToFoodStory(foodItem, timezoneOffset);
                foodStories.add(foodStory);
            }
        }
        return foodStories;
    }

    private StoryItem convertFoodItemToFoodStory(FoodItem foodItem, int currentTimezoneOffset) {
        StoryItem story = new StoryItem();
        story.setItemType(StoryItem.STORY_ITEM_TYPE_FOOD);
        story.setTimeStamp(foodItem.getTimestamp());
        FoodUIData data = new FoodUIData(foodItem, currentTimezoneOffset);
        story.setData(data);
        return story;
    }

    /**
     * Replaces the activity cards of one cached day: removes every activity card, adds cards from
     * the given day, and re-sorts. storyItems must not be null, since the final sort and addAll
     * use it.
     */
    private void refreshStoryDataByActivityDay(ActivityDay activityDay, List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByActivityDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_ACTIVITY) {
                    MLog.d(TAG, "remove activity type item");
                    iterator.remove();
                }
            }
        }
        if (activityDay != null && !TextUtils.isEmpty(activityDay.getDate())) {
            List<ActivitySession> activitySessions = activityDay.getSessions();
            if (CollectionUtils.isNotEmpty(activitySessions)) {
                List<StoryItem> activityStories = addActivitySessionCards(activitySessions, activityDay.getTimezoneOffset());
                MLog.d(TAG, "add new stories " + activityStories.size());
                storyItems.addAll(activityStories);
            }
        }

        Collections.sort(storyItems, storyDescComparator);

    }

    /**
     * Replaces the weight card of one cached day, using the same rule as buildStoryData(): only
     * the last session in list order with source 0 or 1000 gets a card.
     */
    private void refreshStoryDataByWeightDay(WeightDay weightDay, List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByWeightDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_WIEGHT) {
                    MLog.d(TAG, "remove weight type item");
                    iterator.remove();
                }
            }
        }

        if (weightDay != null && !TextUtils.isEmpty(weightDay.getDate())) {
            List<WeightSession> weightSessions = weightDay.getSessions();
            if (CollectionUtils.isNotEmpty(weightSessions)) {
                for (int i = weightSessions.size() - 1; i >= 0; i--) {
                    int sessionType = weightSessions.get(i).getSource();
                    if (sessionType == 0 ||
                            sessionType == 1000) {
                        StoryItem weightStory = convertWeightSessionToWeightStory(weightSessions.get(i), weightDay);
                        storyItems.add(weightStory);
                        break;
                    }
                }
            }
        }

        Collections.sort(storyItems, storyDescComparator);

    }

    /**
     * Replaces the heart-rate cards of one cached day with one card per non-deleted session, then
     * re-sorts.
     */
    private void refreshStoryDataByHeartRateDay(HeartRateDay heartRateDay, List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByHeartRateDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_HEART_RATE) {
                    MLog.d(TAG, "remove heart rate type item");
                    iterator.remove();
                }
            }
        }

        if (heartRateDay != null && !TextUtils.isEmpty(heartRateDay.getDate())) {
            List<HeartRateSession> sessions = heartRateDay.getSessions();
            if (CollectionUtils.isNotEmpty(sessions)) {
                for (int i = sessions.size() - 1; i >= 0; i--) {
                    if(!sessions.get(i).isDeleted()) {
                        StoryItem heartRateStory = StoryItem.createHeartRateStory(sessions.get(i), heartRateDay.getTimezoneOffset());
                        storyItems.add(heartRateStory);
                    }
                }
            }
        }

        Collections.sort(storyItems, storyDescComparator);

    }

    /**
     * Replaces the drive cards of one cached day with one card per session, then re-sorts.
     */
    private void refreshStoryDataByDriveDay(DriveDay driveDay, List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByDriveDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_DRIVE) {
                    MLog.d(TAG, "remove drive type item");
                    iterator.remove();
                }
            }
        }

        if (driveDay != null && !TextUtils.isEmpty(driveDay.getDate())) {
            List<DriveSession> driveSessions = driveDay.getSessions();
            if (CollectionUtils.isNotEmpty(driveSessions)) {
                for (int i = driveSessions.size() - 1; i >= 0; i--) {
                    StoryItem driveStory = convertDriveSessionToDriveStory(driveSessions.get(i), driveDay.getTimezoneOffset());
                    storyItems.add(driveStory);
                }
            }
        }

        Collections.sort(storyItems, storyDescComparator);

    }

    /**
     * Used after a session edit: removes both activity and notable-event cards, rebuilds them from
     * the given activity and timeline days (timezone-change cards included), then re-sorts.
     */
    private void refreshStoryDataByActivityDay(ActivityDay activityDay, TimelineDay timelineDay,
                                               List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByActivityDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_ACTIVITY ||
                        item.getItemType() == StoryItem.STORY_ITEM_TYPE_NOTABLE_EVENT) {
                    MLog.d(TAG, "remove activity type item");
                    iterator.remove();
                }
            }
        }
        if (activityDay != null && !TextUtils.isEmpty(activityDay.getDate())) {
            List<ActivitySession> activitySessions = activityDay.getSessions();
            if (CollectionUtils.isNotEmpty(activitySessions)) {
                List<StoryItem> activityStories = addActivitySessionCards(activitySessions, activityDay.getTimezoneOffset());
                MLog.d(TAG, "add new stories " + activityStories.size());
                storyItems.addAll(activityStories);
            }
        }
        if (timelineDay != null && !TextUtils.isEmpty(timelineDay.getDate())) {
            List<TimelineSession> timelineSessions = timelineDay.getSessions();
            if (CollectionUtils.isNotEmpty(timelineSessions)) {
                List<StoryItem> notableEventStory = addNotableEventCards(timelineSessions, timelineDay.getTimezoneOffset());
                MLog.d(TAG, "add notable event cards  " + notableEventStory.size());
                storyItems.addAll(notableEventStory);
            }
        }

        Collections.sort(storyItems, storyDescComparator);

    }

    /**
     * Replaces the sleep cards of one cached day with one card per non-deleted session, then
     * re-sorts.
     */
    private void refreshStoryDataBySleepDay(SleepDay sleepDay, List<StoryItem> storyItems) {
        MLog.d(TAG, "refreshStoryDataByASleepDay");
        if (CollectionUtils.isNotEmpty(storyItems)) {
            MLog.d(TAG, "story item size " + storyItems.size());
            for (Iterator<StoryItem> iterator = storyItems.iterator(); iterator.hasNext(); ) {
                StoryItem item = iterator.next();
                if (item.getItemType() == StoryItem.STORY_ITEM_TYPE_SLEEP) {
                    iterator.remove();
                }
            }
        }
        if (sleepDay != null && !TextUtils.isEmpty(sleepDay.getDate())) {
            List<SleepSession> sleepSessions = sleepDay.getSessions();
            if (CollectionUtils.isNotEmpty(sleepSessions)) {
                List<StoryItem> sleepStories = addSleepSessionCards(sleepSessions, sleepDay.getTimezoneOffset());
                MLog.d(TAG, "add new stories " + sleepStories.size());
                storyItems.addAll(sleepStories);
            }
        }
        Collections.sort(storyItems, storyDescComparator);
    }

    /**
     * Returns an empty SleepUIData unless the day has a date and at least one session; the choice
     * of session is made in addSleepUIDatas().
     */
    private SleepUIData buildSleepGraphData(SleepDay sleepDay) {
        SleepUIData sleepUIData = new SleepUIData();
        if (!TextUtils.isEmpty(sleepDay.getDate())) {
            List<SleepSession> sleepSessions = sleepDay.getSessions();
            if (CollectionUtils.isNotEmpty(sleepSessions)) {
                sleepUIData = addSleepUIDatas(sleepSessions, sleepDay.getTimezoneOffset());
            }
        }
        return sleepUIData;
    }

    /**
     * One card per non-deleted sleep session, each stamped with the session's timestamp.
     */
    private List<StoryItem> addSleepSessionCards(List<SleepSession> sleepSessions, int timezoneOffset) {
        List<StoryItem> sleepStories = new ArrayList<StoryItem>();
        for (SleepSession sleep : sleepSessions) {
            if (!sleep.isDeleted()) {
                StoryItem sleepStory = convertSleepSessionToSleepStory(sleep, timezoneOffset);
                sleepStories.add(sleepStory);
            }
        }
        return sleepStories;
    }


    /**
     * Picks the session the sleep graph shows: the latest non-deleted automatically tracked sleep,
     * and a manual one only when there is no automatic one. Example: automatic at 100 and manual
     * at 300 gives the automatic one. The comparisons are strict, so among equal timestamps the
     * first in the list wins.
     */
    private SleepUIData addSleepUIDatas(List<SleepSession> sleepSessions, int dayOffset) {
        SleepUIData sleepUIData = new SleepUIData();
        SleepSession latestAutoSleep = null;
        SleepSession latestManualSleep = null;
        for (SleepSession sleepSession : sleepSessions) {
            if (sleepSession.isDeleted()) {
                continue;
            } else {
                // tracking method 2 is a manually added sleep
                if (sleepSession.getTrackingMethod() != 2) {
                    if (latestAutoSleep == null) {
                        latestAutoSleep = sleepSession;
                    } else if (latestAutoSleep.getTimestamp() < sleepSession.getTimestamp()) {
                        latestAutoSleep = sleepSession;
                    }
                } else {
                    if (latestAutoSleep == null && latestManualSleep == null) {
                        latestManualSleep = sleepSession;
                    } else if (latestManualSleep == null) {
                        latestManualSleep = sleepSession;
                    } else if (latestManualSleep.getTimestamp() < sleepSession.getTimestamp()) {
                        latestManualSleep = sleepSession;
                    }
                }
            }
        }

        if (latestAutoSleep != null) {
            sleepUIData = setSleepUDataValues(latestAutoSleep, dayOffset);
        } else if (latestManualSleep != null) {
            sleepUIData = setSleepUDataValues(latestManualSleep, dayOffset);
        }
        return sleepUIData;
    }

    /**
     * Sleep cards and the sleep graph both get their SleepUIData from setSleepUDataValues(), so a
     * card and the graph built from the same session hold the same values.
     */
    private StoryItem convertSleepSessionToSleepStory(SleepSession sleep, int dayOffset) {
        StoryItem sleepStory = new StoryItem();
        sleepStory.setItemType(StoryItem.STORY_ITEM_TYPE_SLEEP);
        sleepStory.setTimeStamp(sleep.getTimestamp());
        SleepUIData sleepData = setSleepUDataValues(sleep, dayOffset);
        sleepStory.setData(sleepData);
        return sleepStory;
    }


    private SleepUIData setSleepUDataValues(SleepSession sleep, int dayOffset) {
        return new SleepUIData(sleep, dayOffset);
    }


    /**
     * Gap sessions and deleted sessions are skipped; each card is stamped with the session's start
     * time, which places it in the sorted list.
     */
    private List<StoryItem> addActivitySessionCards(List<ActivitySession> activitySessions, int timezoneOffset) {
        List<StoryItem> activityStories = new ArrayList<StoryItem>();
        for (ActivitySession activity : activitySessions) {
            if (!activity.isGapSession() && !activity.isDeleted()) {
                StoryItem activityStory = convertActivitySessionToActivityStory(activity, timezoneOffset);
                activityStories.add(activityStory);
            }
        }
        return activityStories;
    }

    private StoryItem convertActivitySessionToActivityStory(ActivitySession activity, int timezoneOffset) {
        StoryItem story = new StoryItem();
        story.setItemType(StoryItem.STORY_ITEM_TYPE_ACTIVITY);
        story.setTimeStamp(activity.getStartTime());
        ActivityUIData data = new ActivityUIData(activity, timezoneOffset);
        story.setData(data);
        return story;
    }

    private StoryItem convertWeightSessionToWeightStory(WeightSession weightSession, WeightDay weightDay) {
        // Sessions parsed from the server don't point at their day.
        weightSession.setWeightDay(weightDay);
        StoryItem storyItem = new StoryItem();
        storyItem.setItemType(StoryItem.STORY_ITEM_TYPE_WIEGHT);
        storyItem.setTimeStamp(weightSession.getTimestamp());
        WeightUIData data = new WeightUIData(weightSession, (int) weightDay.getTimezoneOffset(), weightDay.getDate());
        storyItem.setData(data);
        return storyItem;
    }


    /**
     * The day's long offset is narrowed to int for DriveUIData; the card is stamped with the drive
     * session's timestamp.
     */
    private StoryItem convertDriveSessionToDriveStory(DriveSession driveSession, long timezoneOffset) {
        StoryItem storyItem = new StoryItem();
        storyItem.setItemType(StoryItem.STORY_ITEM_TYPE_DRIVE);
        storyItem.setTimeStamp(driveSession.getTimestamp());
        DriveUIData data = new DriveUIData(driveSession, (int) timezoneOffset);
        storyItem.setData(data);
        return storyItem;
    }


    /**
     * Turns timeline sessions into cards: notable events through convertNotableEventToStory(),
     * timezone changes through TimezoneService. Sessions of any other kind add nothing.
     */
    private List<StoryItem> addNotableEventCards(List<TimelineSession> timelineSessions, int timezoneOffset) {
        List<StoryItem> notableEventStories = new ArrayList<StoryItem>();
        for (TimelineSession timelineSession : timelineSessions) {
            if (timelineSession.getType() == 0 && timelineSession.getEventType() == 2) {
                StoryItem activityStory = convertNotableEventToStory(timelineSession, timezoneOffset);
                notableEventStories.add(activityStory);
            } else if (timelineSession.getType() == 100) { // timezone change
                StoryItem activityStory = TimezoneService.getInstance().convertTimezoneToStory(timelineSession);
                notableEventStories.add(activityStory);
            }

        }
        return notableEventStories;
    }

    /**
     * Only type 0 sessions get a type and data; the only caller passes type 0 sessions alone, so
     * every card it returns is a notable-event card with its time formatted in the day's offset.
     */
    private StoryItem convertNotableEventToStory(TimelineSession timelineSession, int timezoneOffset) {
        StoryItem story = new StoryItem();
        story.setTimeStamp(timelineSession.getTimestamp());
        if (timelineSession.getType() == 0) {
            story.setItemType(StoryItem.STORY_ITEM_TYPE_NOTABLE_EVENT);
            NotableEventUIData eventUIData = new NotableEventUIData();
            eventUIData.setEventType(timelineSession.getEventType());
            eventUIData.setType(0);
            eventUIData.setTimezoneOffset(timezoneOffset);
            eventUIData.setTime(TimeUtils.convertNormalTime(timelineSession.getTimestamp(), timezoneOffset));
            story.setData(eventUIData);
        }

        return story;
    }

    /**
     * Turns a day's graph items into a list of 900-second slots with zeros for gaps, plus a slot
     * count and axis labels. The range runs from the day's start (or the first item, if earlier)
     * to the day's end, stretched when items run past it.
     */
    private ActivityGraphData buildActivityGraphData(GraphDay graphDay) {
        MLog.d(TAG, "buildActivityGraphData");
        ActivityGraphData activityGraphDataForDay = new ActivityGraphData();
        // With no date or no items, the graph is a blank 96-slot day with fixed labels and no
        // points.
        if (TextUtils.isEmpty(graphDay.getDate()) ||
                graphDay.getItems().size() <= 0) {
            activityGraphDataForDay.setNumberOfElements(96);
            activityGraphDataForDay.setLegends(Arrays.asList("12am", "6am", "12pm", "6pm", "12am"));
            activityGraphDataForDay.setUnscaledPoints(new ArrayList<Float>());
        } else {
            ArrayList<Float> unscaledData = new ArrayList<Float>();
            // Day bounds are computed in the day's own timezone, so a day recorded in another zone
            // still starts at its local midnight.
            TimeZone tz = DateUtil.getTimeZoneByOffset(graphDay.getTimezoneOffset());
            DayRange dayRange = DateUtil.getSpecificDayRange(
                    (DateUtil.toDate(graphDay.getDate(),tz).getTime() / 1000),tz);

            int endRange = (int)dayRange.endTime;
            // Taking the earlier of midnight and the first item keeps items stamped before local
            // midnight, and the slot count below grows to include them.
            int startRange = Math.min((int)dayRange.startTime, graphDay.getItems().get(0).getTimestamp());
            int startRangeTemp = startRange;
            int graphStartTime = graphDay.getItems().get(0).getTimestamp();
            // Zero slots fill the gap from the range start to the first item. Example: the range
            // starts at midnight and the first item is 2700 s later; 0, 900 and 1800 are all below
            // 2700, so three zeros come before the first value.
            while (startRangeTemp < graphStartTime) {
                unscaledData.add(0F);
                startRangeTemp += GRAPH_ITEM_RESOLUTION;
                MLog.d(TAG, "add zero graph item before truly graph item");
            }
            int indexStartTime = graphStartTime;
            for (GraphItem graphItem : graphDay.getItems()) {
                graphStartTime = graphItem.getTimestamp();
                // indexStartTime carries over from item to item and steps in 900 s, so missing
                // slots become zeros. Example: items at T and T + 1800 give value, 0, value. An
                // item off this grid only produces zero slots, and one at or before an earlier
                // item adds nothing.
                for (; indexStartTime <= graphStartTime; indexStartTime += GRAPH_ITEM_RESOLUTION) {
                    if (indexStartTime == graphStartTime) {
                        float value = (float) graphItem.getValue() * 1000;
                        unscaledData.add(value);
                    } else {
                        unscaledData.add(0F);
                    }
                    // When a slot reaches past the day's end, the range end moves out with it, so
                    // the slot count includes points after midnight.
                    if (indexStartTime + GRAPH_ITEM_RESOLUTION > endRange){
                        endRange = indexStartTime + GRAPH_ITEM_RESOLUTION;
                    }
                }
            }
            // When the last item ends before the range end, zeros are added only up to the earlier
            // of the last sync time and the range end; with no stored sync time (default 0)
            // nothing is added.
            if (graphStartTime + GRAPH_ITEM_RESOLUTION < endRange) {
                long lastSyncTime = SharedPreferencesUtils.sharedInstance().getLong("shared_ref", "sync_last_get_data_time", 0);
                long expectedEndTime = Math.min(lastSyncTime,endRange);
                for (; indexStartTime < expectedEndTime; indexStartTime += GRAPH_ITEM_RESOLUTION) {
                    unscaledData.add(0F);
                }
            }
            activityGraphDataForDay.setUnscaledPoints(unscaledData);
            // The element count covers the whole range whether or not every slot got a point, so
            // the graph keeps a fixed width.
            int graphNumbers = calculateElementNumbers(startRange, endRange);
            activityGraphDataForDay.setNumberOfElements(graphNumbers);

            // Labels come from the timezone changes recorded for this date; with none the fixed
            // 12am to 12am labels are used.
            List<TimelineSession> timezoneChanges =TimezoneService.getInstance().findTimezoneChanges(graphDay.getDate());
            List<String>legends = getLegends(startRange,endRange,timezoneChanges);
            activityGraphDataForDay.setLegends(legends);
        }
        return activityGraphDataForDay;
    }

    /**
     * Ceiling division of the range by 900 s. Example: a range of 86399 s gives (86399 + 899) /
     * 900 = 96; a range of 86401 s gives 87300 / 900 = 97.
     */
    private int calculateElementNumbers(int startRange, int endRange) {
        int duration = endRange - startRange + GRAPH_ITEM_RESOLUTION - 1;
        int number = duration / GRAPH_ITEM_RESOLUTION;
        return number;
    }
    /**
     * Builds one axis label per tick. A timezone suffix is added to the first label and to any
     * label whose offset differs from the one before; the Float.MAX_VALUE start value never equals
     * a real offset, so the first label always gets it.
     */
    private List<String> mergeListTimestampsWithListTimezones(List<Integer> listTimestamps,List<long[]> listTimezones) {
        List<String> result = new ArrayList<String>();
        double lastTimezoneOffset = Float.MAX_VALUE;

        for (int j = 0; j < listTimestamps.size(); j++) {
                long timestamp = listTimestamps.get(j);
                double timezoneOffsetAtTimestamp = getTimezoneOffsetAtTimestamp(timestamp, listTimezones);
                String jResult;
                if (lastTimezoneOffset != timezoneOffsetAtTimestamp) {
                    jResult = getTimeStringFromTimestampAndTimezone(timestamp, timezoneOffsetAtTimestamp, true);
                } else {
                    jResult = getTimeStringFromTimestampAndTimezone(timestamp, timezoneOffsetAtTimestamp, false);
                }
                lastTimezoneOffset = timezoneOffsetAtTimestamp;
                result.add(jResult);

        }

        return result;
    }

    /**
     * Entries are {timestamp, offset} ordered by time. It starts from the first entry's offset and
     * moves forward while the timestamp has reached the next change. Example: for {{s, A}, {t1,
     * B}, {t2, C}} and a timestamp between t1 and t2, it returns B. The list must not be empty.
     */
    private double getTimezoneOffsetAtTimestamp(long timestamp,List<long[]> timezoneChanges) {

        double timeZoneOffset = timezoneChanges.get(0)[1];

        for (int i = 1; i < timezoneChanges.size(); i++) {
            long timeZoneChangeTimestamp = timezoneChanges.get(i)[0];
            if (timestamp < timeZoneChangeTimestamp) {
                break;
            } else {
                timeZoneOffset = timezoneChanges.get(i)[1];
            }
        }

        return timeZoneOffset;
    }

    /**
     * The label is the hour and minute in the given offset, followed by a new line and the zone
     * text when isAppendTimezone is set.
     */
    private String getTimeStringFromTimestampAndTimezone(long timestamp,  double timezoneOffset,boolean isAppendTimezone) {
        String timezoneString = DateUtil.getTimezoneStringFromTimezoneOffset(timezoneOffset);
        String dateString = DateUtil.convertTimestampToHourAndMinuteFormat(timestamp,(long)timezoneOffset);
        if (isAppendTimezone) {
            dateString = String.format("%s\n%s", dateString, timezoneString);
        }
        return dateString;
    }

    /**
     * Five evenly spaced ticks: start, quarter, middle, three-quarter, and end + 1. Example: start
     * 0, end 86399 gives mid (0 + 86399 + 1) / 2 = 43200, then 21600 and 64800, and last 86400,
     * the usual midnight, 6am, noon, 6pm, midnight.
     */
    private List<Integer> getListTimestampFromDay(int startTime,int endTime) {
        List<Integer> result = new ArrayList<Integer>();

        long scaleStart = startTime;
        long scaleEnd = endTime;
        long mid = (scaleStart + scaleEnd + 1) / 2;
        result.add(startTime);
        result.add((int) ((scaleStart + mid + 1) / 2));
        result.add((int) mid);
        result.add((int) ((scaleEnd + mid + 1) / 2));
        result.add(endTime + 1);

        return result;
    }

    /**
     * Builds the {timestamp, offset} list getTimezoneOffsetAtTimestamp() walks: the day start with
     * the first change's before-offset, then each change with its after-offset. timezoneChanges
     * must not be empty and must be in time order.
     */
    private List<long[]> getListTimezoneChangedTimestampFromDay(int startTime,List<TimelineSession> timezoneChanges) {
        List<long[]> result = new ArrayList<>();
        TimelineSession firstItem = timezoneChanges.get(0);
        long[] firstResult = {startTime,firstItem.getBeforeTimezoneOffset()};
        long[] secondResult = {firstItem.getTimestamp(),firstItem.getAfterTimezoneOffset()};
        result.add(firstResult);
        result.add(secondResult);
        for (int i = 1; i < timezoneChanges.size(); i++) {
            TimelineSession item = timezoneChanges.get(i);
            long[] iResult = {item.getTimestamp(),item.getAfterTimezoneOffset()};
            result.add(iResult);
        }
        return result;
    }

    /**
     * The raw List covers both branches: the fixed labels and the merged labels are both lists of
     * strings.
     */
    private List<String> getLegends(int startTime,int endTime,List<TimelineSession> timezoneChanges) {
        List result;
        if (CollectionUtils.isEmpty(timezoneChanges)) {
            result = Arrays.asList("12am", "6am", "12pm", "6pm", "12am");
        } else {
            List<Integer> listTimestamps = getListTimestampFromDay(startTime,endTime);
            List<long[]> listTimezones = getListTimezoneChangedTimestampFromDay(startTime,timezoneChanges);
            result = mergeListTimestampsWithListTimezones(listTimestamps,listTimezones);
        }
        return result;
    }




    /**
     * Builds the two summary rows. Distance is shown with one decimal in US format, calories
     * rounded down to a whole number, steps as is, and sleep times in whole minutes (5430 s of
     * awake time gives 90). A zero value or a day without a date shows "-".
     */
    private String[][] buildSummaryData(ActivityDay activityDay, SleepDay sleepDay) {
        String[] activitySummary = new String[3];
        activitySummary[0] = "-";
        activitySummary[1] = "-";
        activitySummary[2] = "-";

        if (!TextUtils.isEmpty(activityDay.getDate())) {
            activitySummary[0] = Double.valueOf(activityDay.getDistance()) == 0d ? "-" : String.format(Locale.US, "%.1f", activityDay.getDistance());
            activitySummary[1] = Double.valueOf(activityDay.getCalories()) == 0d ? "-" : MathUtils.roundStr(activityDay.getCalories(), 0, RoundingMode.DOWN);
            activitySummary[2] = activityDay.getSteps() == 0 ? "-" : String.valueOf(activityDay.getSteps());
        }

        String[] sleepSummary = new String[3];
        sleepSummary[0] = "-";
        sleepSummary[1] = "-";
        sleepSummary[2] = "-";

        if (!TextUtils.isEmpty(sleepDay.getDate())) {
            int awakeSecs = sleepDay.getAwakeDuration();
            int lightSecs = sleepDay.getLightSleepDuration();
            int restfulSecs = sleepDay.getDeepSleepDuration();

            sleepSummary[0] = awakeSecs == 0 ? "-" : PrometheusUtils.getSleepTime(awakeSecs / 60);
            sleepSummary[1] = lightSecs == 0 ? "-" : PrometheusUtils.getSleepTime(lightSecs / 60);
            sleepSummary[2] = restfulSecs == 0 ? "-" : PrometheusUtils.getSleepTime(restfulSecs / 60);
        }
        String[][] summary = {activitySummary, sleepSummary};
        return summary;
    }

    /**
     * Progress data for one date. With a date on the day, goals and values come from the stored
     * days; without one, goals come from the current settings and the has-data flags are cleared.
     * Activity values pass through AlgorithmUtil's display conversion, but sleep values do not.
     */
    private ProgressData buildProgressData(ActivityDay activityDay, SleepDay sleepDay, String date, Settings settings) {
        ProgressData progress = new ProgressData();
        if (!TextUtils.isEmpty(activityDay.getDate())) {
            progress.setActivityGoal(AlgorithmUtil.convertRealPointToDisplayPoint(activityDay.getGoal()));
            progress.setActivityPoints(AlgorithmUtil.convertRealPointToDisplayPoint(activityDay.getPoints()));
            progress.setHasActivityData(true);
        } else {
            MLog.d(TAG, "activity day has not date " + date);
            progress.setActivityGoal(AlgorithmUtil.convertRealPointToDisplayPoint(settings.getActivityGoal()));
            progress.setHasActivityData(false);

        }
        if (!TextUtils.isEmpty(sleepDay.getDate())) {
            progress.setSleepGoal(sleepDay.getGoal());
            progress.setSleepSeconds(sleepDay.getSleepDuration());
            progress.setHasSleepData(true);
        } else {
            progress.setSleepGoal(settings.getSleepGoal());
            progress.setHasSleepData(false);
        }
        progress.setDate(date);
        return progress;
    }


    /**
     * Loads the MAX_ITEM_LOADED-day window ending at from, reading the database when it is
     * complete and up to date and asking the server otherwise; both paths end in
     * MoreDailyDataLoadFinishEvent or a DailyDataLoadFinishedEvent.
     */
    public void loadMoreLeftDays(String from) {

        final Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtil.toDate(from));

        final String sEndDay = DateUtil.dateFormat(cal);
        cal.add(Calendar.DAY_OF_MONTH, -(MAX_ITEM_LOADED - 1));
        final String sStartDay = DateUtil.dateFormat(cal);
        MLog.d(TAG, "loadMoreLeftDays start " + sStartDay + ", end " + sEndDay);
        if (shouldLoadFromLocal(sStartDay, sEndDay)) {
            new LoadMoreLeftLocalDayTask(sStartDay, sEndDay).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadFromRemote(sStartDay,sEndDay);
        }
    }

    /**
     * Rebuilds progressDates from the days since the profile was created. Example: created 10 days
     * ago gives 11 dates and canLoadMore false; 45 days gives the last 30 and canLoadMore true.
     * Dates are added at the front while walking back, so the list ends with today.
     */
    private void prepareViewPager() {
        MLog.d(TAG, "prepareViewPager");
        if (progressDates != null) {
            progressDates.clear();
        }
        Calendar calendar = Calendar.getInstance();
        long timeInSeconds = calendar.getTimeInMillis() / 1000;
        int counts = getDayCounts(timeInSeconds);
        // A zero or negative count means the profile's creation time is after today; it is
        // reported and one date (today) is still shown.
        if (counts <= 0) {
            UserEventManager.sharedInstance().trackIssue("RepeatMainActivity", "DayCount <= 0");
            counts = 1;
            canLoadMore = false;
        } else if (counts <= HomeDataLoader.MAX_ITEM_SHOW) {
            canLoadMore = false;
        } else {
            counts = MAX_ITEM_SHOW;
            canLoadMore = true;
        }
        for (int i = 0; i < counts; ++i) {
            String temp = DateUtil.dateFormat(calendar);
            progressDates.add(0, temp);
            MLog.d(TAG, "add date " + temp);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    /**
     * Adds up to 30 older dates at the front of progressDates, starting the day before the current
     * first date; the count runs from profile creation to that day. progressDates must not be
     * empty.
     */
    public void expandViewPager() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.toDate(progressDates.get(0)));
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        DayRange dayRange = DateUtil.getSpecificDayRange(calendar.getTimeInMillis() / 1000);
        expandCounts = 0;
        int counts = getDayCounts(dayRange.startTime);
        if (counts <= 30) {
            canLoadMore = false;
            expandCounts = counts;
        } else{
            canLoadMore = true;
            expandCounts = 30;
        }
        for (int i = 0; i < expandCounts; ++i) {
            String temp = DateUtil.dateFormat(calendar);
            progressDates.add(0, temp);
            MLog.d(TAG, "add date " + temp);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    /**
     * Returns the live list the pager reads; the loader clears and refills this same object.
     */
    public List<String> getProgessDates() {
        return progressDates;
    }

    public HashMap<String, ProgressData> getProgressDataHashMap() {
        return progressDataHashMap;
    }


    /**
     * Pushes the date under the stack lock and starts the delayed request chain only if no tick is
     * already scheduled.
     */
    public void addNewRequest(String date) {
        synchronized (requestStack) {
            MLog.d(TAG, "Add new request " + date);
            requestStack.push(date);
        }
        if (!isRunning.get()) {
            MLog.d(TAG, "Start sending request");
            startSendingRequest();
        } else {
            MLog.d(TAG, "The handler is running, don't need to start again");
        }

    }


    /**
     * The flag is set before the post so a second addNewRequest() before the first tick does not
     * schedule another chain.
     */
    private void startSendingRequest() {
        isRunning.set(true);
        mHandler.postDelayed(sendRequestRunnable, DELAY_TIME);
    }

    /**
     * Every DELAY_TIME ms, and only when no load is running, pops one date and loads the window
     * ending there if that date has no progress entry or its load state is 1. While a load runs,
     * dates stay on the stack and the tick just reschedules; the chain ends when the stack is
     * empty.
     */
    private Runnable sendRequestRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (requestStack) {
                if (!isLoading()) {
                    String date = requestStack.pop();
                    if (date != null) {
                        if (!progressDataHashMap.containsKey(date) || progressDataHashMap.get(date).getLoadState() == 1) {
                            loadMoreLeftDays(date);
                        }
                    }
                }
                if (requestStack.size() > 0) {
                    mHandler.postDelayed(sendRequestRunnable, DELAY_TIME);
                } else {
                    isRunning.set(false);
                }
            }
        }
    };

    private JobExecutor mJobExecutor;
    private StoryService storyService;
    private ActivityDayQueryManager mActivityDayQueryManager;
    private SleepDayQueryManager mSleepDayQueryManager;
    private GraphDayQueryManager graphDayQueryManager;
    private FoodDayQueryManager mFoodDayQueryManager;
    private QueryManager queryManager;
    private WeightDayQueryManager weightDayQueryManager;
    private DriveDayQueryManager mDriveDayQueryManager;


    //temp data
    private List<String> progressDates = new ArrayList<>();
    /**
     * LinkedHashMap keeps the insertion order of date keys. A date's presence here is what
     * containsEmptyData() and sendRequestRunnable treat as already loaded.
     */
    private HashMap<String, ProgressData> progressDataHashMap = new LinkedHashMap<>();
    private HashMap<String, String[][]> numberCardDataHashMap = new LinkedHashMap<>(); //activity and sleep summary number.string[2][3] index 0 is activity 1 is sleep.
    /**
     * Each list is sorted with storyDescComparator when built; the reload methods change these
     * lists in place and sort them again.
     */
    private HashMap<String, List<StoryItem>> storyDataHashMap = new LinkedHashMap<>();
    private HashMap<String, ActivityGraphData> activityGraphDataHashMap = new LinkedHashMap<>();
    private HashMap<String, SleepUIData> sleepUIDataHashMap = new LinkedHashMap<>();
    private HashMap<String, NotableEventUIData> notableEventUIDataHashMap = new LinkedHashMap<>();

    /**
     * Private so that getInstance() is the only way in; the store and service singletons are
     * looked up once and kept.
     */
    private HomeDataLoader() {
        mJobExecutor = JobExecutor.getDefault();
        storyService = StoryService.getInstance();
        mActivityDayQueryManager = ActivityDayQueryManager.getInstance();
        mSleepDayQueryManager = SleepDayQueryManager.getInstance();
        graphDayQueryManager = GraphDayQueryManager.getInstance();
        mFoodDayQueryManager = FoodDayQueryManager.getInstance();
        queryManager = QueryManager.getInstance();
        weightDayQueryManager = WeightDayQueryManager.getInstance();
        mDriveDayQueryManager = DriveDayQueryManager.getInstance();
    }

    /**
     * The method is synchronized and also locks the class around creation, so only one instance is
     * ever built.
     */
    public static synchronized HomeDataLoader getInstance() {
        if (sInstance == null) {
            synchronized (HomeDataLoader.class) {
                if (sInstance == null) {
                    sInstance = new HomeDataLoader();
                }
            }
        }

        return sInstance;
    }

    /**
     * Empties the pager dates without touching the cached day data.
     */
    public void clearStartDates() {
        if(progressDates != null) {
            progressDates.clear();
        }
    }

    /**
     * Puts a placeholder for today into the caches, built from empty day instances and the current
     * settings goals, and appends today to progressDates without clearing it first.
     */
    public void buildCurrentEmptyDay() {
        String date = DateUtil.dateFormat(Calendar.getInstance());

        Settings settings = Settings.currentSettings();

        ActivityDay activityDay = ActivityDay.createEmptyInstance();
        SleepDay sleepDay = SleepDay.createEmptyInstance();
        TimelineDay timelineDay = TimelineDay.createEmptyInstance();
        FoodDay foodDay = FoodDay.createEmptyInstance();
        GraphDay graphDay = GraphDay.createEmptyInstance();
        HeartRateDay heartRateDay = HeartRateDay.createEmptyInstance();

        ProgressData progress = buildProgressData(activityDay, sleepDay, date, settings);

        progressDataHashMap.put(progress.getDate(), progress);
        MLog.d(TAG, "put progress data into map " + progress.getDate());

        String[][] summary = buildSummaryData(activityDay, sleepDay);
        numberCardDataHashMap.put(progress.getDate(), summary);


        ActivityGraphData activityGraphDataForDay = buildActivityGraphData(graphDay);
        activityGraphDataHashMap.put(progress.getDate(), activityGraphDataForDay);

        SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
        sleepUIDataHashMap.put(progress.getDate(), sleepUIData);

        WeightDay weightDay = WeightDay.createEmptyInstance();
        DriveDay driveDay = DriveDay.createEmptyInstance();
        List<StoryItem> storyList = buildStoryData(activityDay, sleepDay, timelineDay, foodDay, weightDay, driveDay, heartRateDay, progress);
        storyDataHashMap.put(progress.getDate(), storyList);

        progressDates.add(date);
    }

    /**
     * Counts the days from the start of the profile's creation day up to timestamp, adding 1 so
     * both the creation day and the target day count; prepareViewPager() and expandViewPager() use
     * it to size the pager.
     */
    public int getDayCounts(long timestamp) {
        MLog.d(TAG, "getDayCounts " + timestamp);
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        long createTimestamp = profile.getCreatedAt();
        MLog.d(TAG, "createTimestamp " + createTimestamp);
        DayRange startDay = DateUtil.getSpecificDayRange(createTimestamp);
        int dayCounts = DateUtil.intervalDays(startDay.startTime, timestamp) + 1;
        MLog.d(TAG, "get day counts " + dayCounts);
        return dayCounts;
    }

    /**
     * Reflects the last prepareViewPager() or expandViewPager() call; it stays at its initial true
     * until one of them runs.
     */
    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    /**
     * A day the user tagged, edited or deleted in goes to the cloud as it is stored now.
     */
    private static void uploadChangedDay(int dataType, String listName, Requestable day) {
        // Queues the day under its data type and list name, then starts uploading all queued data.
        SyncDataUploader.queueDay(dataType, listName, day);
        SyncDataUploader.getInstance().startUploadAllData();
    }

    /**
     * After a tag change, the activity day is queued for upload, then its cached progress points
     * and activity cards are updated; summary numbers are not touched, and nothing in the cache
     * changes if the date is not cached.
     */
    public void reloadDataAfterTagActivitySession(ActivityDay activityDay) {
        if(activityDay != null) {
            uploadChangedDay(DataRequestModel.DATA_TYPE_ACTIVITY, "activity_list", activityDay);
            MLog.d(TAG, "reloadDataAfterTagActivitySession");
            MLog.d(TAG, "Activity date " + activityDay.getDate());
            ProgressData data = progressDataHashMap.get(activityDay.getDate());
            if (data != null) {
                data.setActivityPoints(AlgorithmUtil.convertRealPointToDisplayPoint(activityDay.getPoints()));
                data.setHasActivityData(true);

                refreshStoryDataByActivityDay(activityDay, storyDataHashMap.get(activityDay.getDate()));

            }
        }

    }

    /**
     * Heart-rate changes only rebuild the cached cards for that date; nothing is uploaded and
     * other maps stay as they are.
     */
    public void reloadDataAfterHeartRateSessionChanged(HeartRateDay heartRateDay){
        List<StoryItem> storyItems;
        if(heartRateDay != null) {
            storyItems = storyDataHashMap.get(heartRateDay.getDate());
            if(storyItems != null) {
                refreshStoryDataByHeartRateDay(heartRateDay, storyItems);
            }
        }

    }

    /**
     * Weight tags are uploaded, then the cached weight card for the date is rebuilt when the
     * date's story list is cached.
     */
    public void reloadDataAfterTagWeightSession(WeightDay weightDay) {
        List<StoryItem> storyItems;
        if(weightDay != null) {
            uploadChangedDay(DataRequestModel.DATA_TYPE_WEIGHT, "weight_list", weightDay);
            storyItems = storyDataHashMap.get(weightDay.getDate());
            if(storyItems != null) {
                refreshStoryDataByWeightDay(weightDay, storyItems);
            }
        }
    }



    /**
     * Drive tags only rebuild the cached drive cards; nothing is uploaded from here.
     */
    public void reloadDataAfterTagDriveSession(DriveDay driveDay) {
        List<StoryItem> storyItems;
        if(driveDay != null) {
            storyItems = storyDataHashMap.get(driveDay.getDate());
            if(storyItems != null) {
                refreshStoryDataByDriveDay(driveDay, storyItems);
            }
        }
    }

    /**
     * After an edit, the activity day is queued for upload, then its points, activity summary row
     * and activity and notable-event cards are rebuilt. Unlike buildSummaryData(), zero values
     * here show as numbers, not "-".
     */
    public void reloadDataAfterEditActivitySession(ActivityDay activityDay, TimelineDay timelineDay) {

        if(activityDay != null) {
            uploadChangedDay(DataRequestModel.DATA_TYPE_ACTIVITY, "activity_list", activityDay);
            MLog.d(TAG, "reloadDataAfterEditActivitySession");
            MLog.d(TAG, "Activity date " + activityDay.getDate());
            ProgressData data = progressDataHashMap.get(activityDay.getDate());
            if (data != null) {
                data.setActivityPoints(AlgorithmUtil.convertRealPointToDisplayPoint(activityDay.getPoints()));

                // A summary entry exists whenever a progress entry does, because every cache
                // builder fills both maps for the same date.
                String[][] summary = numberCardDataHashMap.get(activityDay.getDate());
                String[] activitySummary = new String[3];
                activitySummary[0] = String.format(Locale.US, "%.1f", activityDay.getDistance());
                activitySummary[1] = MathUtils.roundStr(activityDay.getCalories(), 0, RoundingMode.DOWN);
                activitySummary[2] = String.valueOf(activityDay.getSteps());
                MLog.d(TAG, "distance summary " + activitySummary[0] + "calories summary " + activitySummary[1] + "activity summary " + activitySummary[2]);
                summary[0] = activitySummary;

                refreshStoryDataByActivityDay(activityDay,timelineDay, storyDataHashMap.get(activityDay.getDate()));

            }
        }
    }

    /**
     * After a sleep edit, the sleep day is queued for upload, then its sleep seconds, sleep
     * summary row, sleep graph and sleep cards are rebuilt; zero durations are passed to
     * getSleepTime, not shown as "-".
     */
    public void reloadDataAfterEditSleepSession(SleepDay sleepDay) {
        MLog.d(TAG, "reloadDataAfterEditSleepSession");
        if(sleepDay != null) {
            uploadChangedDay(DataRequestModel.DATA_TYPE_SLEEP, "sleep_list", sleepDay);
            MLog.d(TAG, "Activity date " + sleepDay.getDate());
            ProgressData data = progressDataHashMap.get(sleepDay.getDate());
            if (data != null) {
                data.setSleepSeconds(sleepDay.getSleepDuration());
                data.setHasSleepData(true);

                String[][] summary = numberCardDataHashMap.get(sleepDay.getDate());

                String[] sleepSummary = new String[3];
                sleepSummary[0] = PrometheusUtils.getSleepTime(sleepDay.getAwakeDuration() / 60);
                sleepSummary[1] = PrometheusUtils.getSleepTime(sleepDay.getLightSleepDuration() / 60);
                sleepSummary[2] = PrometheusUtils.getSleepTime(sleepDay.getDeepSleepDuration() / 60);
                summary[1] = sleepSummary;
                MLog.d(TAG, "awake " + sleepSummary[0] + " light " + sleepSummary[1] + " deep " + sleepSummary[2]);


                SleepUIData sleepUIData = buildSleepGraphData(sleepDay);
                sleepUIDataHashMap.put(sleepDay.getDate(), sleepUIData);

                refreshStoryDataBySleepDay(sleepDay,storyDataHashMap.get(sleepDay.getDate()));
            }
        }
    }

    /**
     * Loads a window in the background and then, on the main thread, posts
     * MoreDailyDataLoadFinishEvent with its start and end; start is used only for the event, since
     * the load itself works back from end.
     */
    private class LoadMoreLeftLocalDayTask extends AsyncTask<Void, Void, Void> {
        String start;
        String end;

        LoadMoreLeftLocalDayTask(String start, String end) {
            this.start = start;
            this.end = end;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadMoreLeftFromLocal(end);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MoreDailyDataLoadFinishEvent event = new MoreDailyDataLoadFinishEvent(start, end);
            PrometheusBus.main.post(event);
        }
    }

    /**
     * Reloads the today window in the background, then rebuilds progressDates on the main thread
     * before posting DailyDataLoadFinishedEvent, so subscribers see the new dates.
     */
    private class LoadFromLocalTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadFromLocal();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prepareViewPager();
            MLog.d(TAG, "post daily data load finished event");
            DailyDataLoadFinishedEvent event = new DailyDataLoadFinishedEvent();
            PrometheusBus.main.post(event);
        }
    }
}
