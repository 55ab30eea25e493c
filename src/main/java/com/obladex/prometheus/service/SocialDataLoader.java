/*
 * Loads four sets of social data from the server (approved friends, friend requests sent by the
 * user, the world feed and leaderboard info) and stores them in the local database and shared
 * preferences. loadSocialData fires three requests, and the leaderboard request is chained after
 * the approved-friends result because its flag depends on those friends. Every request that is
 * fired, skipped as already loaded, answered or failed calls updateRequestStatus once, which
 * raises a shared counter; at four it starts a background sync that writes everything locally and
 * posts finish events. loadResultMap records which requests succeeded so later rounds skip them;
 * refreshStatus resets the counter before a new round.
 */
package com.obladex.prometheus.service;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.DownloadLeaderboardInfoRequest;
import com.obladex.prometheus.api.request.social.DownloadWorldFeedRequest;
import com.obladex.prometheus.api.request.social.SocialFriendFromMeRequest;
import com.obladex.prometheus.api.request.social.SocialFriendsRequest;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SearchLocalEvent;
import com.obladex.prometheus.common.event.SocialDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.StopAnimationEvent;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.LeaderBoardInfo;
import com.obladex.prometheus.model.WorldFeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SocialDataLoader {


    /**
     * Runs the database and preference writes off the UI thread once all four counts have arrived,
     * then posts the finished and stop-animation events back on the bus.
     */
    public class SyncToLocalTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            QueryManager.getInstance().deleteFriends(3);
            updateLocalFriends(approvedFriends);
            updateLocalFriends(requestFromMeFriends);
            updateLocalLeaderBoardInfo(leaderboardInfo);
            updateLocalWorldFeeds();
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            // Raises the counter past four, so no further count in this round can start another
            // sync until refreshStatus resets it.
            updateRequestStatus();
            MLog.d(TAG, "SocialData loader save to local successfully");
            PrometheusBus.main.post(new SocialDataLoadFinishedEvent());
            PrometheusBus.main.post(new StopAnimationEvent());
        }
    };



    private RequestListener<DownloadWorldFeedRequest> downloadWorldFeedListener = new RequestListener<DownloadWorldFeedRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
           MLog.e(TAG, "Error get world event " + error.getMessage());
            updateRequestStatus();
        }

        @Override
        public void onResponse(DownloadWorldFeedRequest response) {
            // Only code 1000 marks the feed as loaded. Every code counts the request.
            if (response.metaMessage.getCode() == 1000) {
                worldFeeds = response.events;
                MLog.d(TAG, "SocialDataLoaderget world event successfully");
                // The loaded flag is set before counting, so a sync started by this count already
                // sees the feed as loaded when it replaces local feeds.
                setLoadedStatus(SOCIAL_DATA_LOAD_REQUEST_WORLDFEED);
            }
            updateRequestStatus();
        }
    };

    private RequestListener<SocialFriendFromMeRequest> searchFriendFromMeListener = new RequestListener<SocialFriendFromMeRequest>(){
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend From me request fail");
            updateRequestStatus();
        }

        @Override
        public void onResponse(SocialFriendFromMeRequest response) {
            // No code check here: any response body counts as success and marks the list loaded.
            requestFromMeFriends = response.friends;
            updateRequestStatus();
            setLoadedStatus(SOCIAL_DATA_LOAD_REQUEST_FRIEND_FROM_ME);
        }
    };

    private RequestListener<SocialFriendsRequest> searchFriendListener = new RequestListener<SocialFriendsRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend of me request fail");
            updateRequestStatus();
            // On failure the leaderboard is still requested, using whatever approved list is held
            // from earlier rounds (empty on the first).
            downloadLeaderboardInfo(hasAverageFriends(approvedFriends));
        }

        @Override
        public void onResponse(SocialFriendsRequest response) {
            approvedFriends = response.friends;
            MLog.d(TAG, "search friend of me request success");
            updateRequestStatus();
            boolean hasFriends = hasAverageFriends(approvedFriends);
            setLoadedStatus(SOCIAL_DATA_LOAD_REQUEST_FRIEND_APPROVED);
            // The leaderboard request is sent once the approved friends request reports, whether
            // it succeeds or fails.
            downloadLeaderboardInfo(hasFriends);
        }
    };

    private RequestListener<DownloadLeaderboardInfoRequest> downloadLeaderBoardInfoListener = new RequestListener<DownloadLeaderboardInfoRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "download leaderinfo fail");
            // Stores an empty instance but leaves the leaderboard unmarked, so the next round
            // requests it again.
            leaderboardInfo = LeaderBoardInfo.newInstance();
            updateRequestStatus();
        }

        @Override
        public void onResponse(DownloadLeaderboardInfoRequest response) {
            MLog.d(TAG, "download leaderinfo sucessful");
            leaderboardInfo = response.parseInfo == null? LeaderBoardInfo.newInstance(): response.parseInfo;
            updateRequestStatus();
            setLoadedStatus(SOCIAL_DATA_LOAD_REQUEST_lEADERBOARD);
        }
    };

    /**
     * With every request already loaded, a round produces only three counts (the leaderboard is
     * not re-sent), so reaching three instead of four signals a round served entirely from loaded
     * data.
     */
    public static final int SEARCH_LOCAL_COUNTS = 3;
    private static final int SOCIAL_REQUEST_COUNTS = 4;
    private   int firstSetupCount = 0;

    public static final String TAG = "SocialDataLoader";

    public static final String SOCIAL_DATA_LOAD_REQUEST_FRIEND_FROM_ME = "req_friend_from_me";
    public static final String SOCIAL_DATA_LOAD_REQUEST_FRIEND_APPROVED = "req_friend_approved";
    public static final String SOCIAL_DATA_LOAD_REQUEST_WORLDFEED ="req_world_feed";
    public static final String SOCIAL_DATA_LOAD_REQUEST_lEADERBOARD ="req_leaderboard";

    public static final String LEADBOARD_INFO_JSON_KEY = "leaderboard_info";

    public static final String TAG_AND_REF_FIR = "Leaderboard_info";




    private static SocialDataLoader sDefaultInstance;
    private LeaderBoardInfo leaderboardInfo;

    private SocialDataLoader(Context context)
    {

    }

    public static synchronized  SocialDataLoader getDefault(Context context)
    {
        if(sDefaultInstance == null)
        {
            sDefaultInstance = new SocialDataLoader(context);
        }
        return sDefaultInstance;
    }

    public static SocialDataLoader getDefault()
    {
        return sDefaultInstance;
    }


    private List<Friend> approvedFriends = new ArrayList<>();
    private List<Friend> requestFromMeFriends = new ArrayList<>();
    private List<WorldFeedItem> worldFeeds = new ArrayList<>();
    private AtomicInteger loadingStatus = new AtomicInteger(0);
    /**
     * Holds only true entries; a request that failed has no entry and is fired again in the next
     * round.
     */
    private Map<String,Boolean> loadResultMap = new HashMap<>();

    public void setLoadedStatus(String key)
    {
        loadResultMap.put(key, true);
    }

    public boolean hasLoaded(String requestKey)
    {
        // A key with no entry reads as false.
        return loadResultMap.get(requestKey) != null ? loadResultMap.get(requestKey):false;
    }

    public boolean isLoading()
    {
        // The counter is only reset by refreshStatus, so this stays true after a round has
        // finished until that reset.
        return loadingStatus != null && loadingStatus.get() > 0;
    }

    /**
     * Call refreshStatus first: the counter thresholds of three and four assume it starts at zero.
     */
    public void loadSocialData()
    {
        fireFriendRequest();
        fireFriendFromMeRequest();
        fireWorldItemRequest();
    }

    public void refreshLoadStatus()
    {
        loadResultMap.clear();
    }

    public void refreshStatus()
    {
        loadingStatus.set(0);
    }

    private void fireFriendFromMeRequest()
    {
        if(!hasLoaded(SOCIAL_DATA_LOAD_REQUEST_FRIEND_FROM_ME))
        {
            MLog.d(TAG, "fire friend from me request");
            APIClient.SocialApi.searchFriendsRequestFromMe(searchFriendFromMeListener);
        }
        else
        {
            updateRequestStatus();
        }
    }
    /**
     * When approved friends are already loaded, the leaderboard is fired from here only if it has
     * not loaded yet; that extra response makes the fourth count.
     */
    private void fireFriendRequest()
    {
        if(!hasLoaded(SOCIAL_DATA_LOAD_REQUEST_FRIEND_APPROVED))
        {
            MLog.d(TAG, "fire friend approved request");
            APIClient.SocialApi.searchFriends(searchFriendListener);
        }
        else
        {
            updateRequestStatus();
            if(!hasLoaded(SOCIAL_DATA_LOAD_REQUEST_lEADERBOARD))
            {
                downloadLeaderboardInfo(hasAverageFriends(approvedFriends));
            }
        }

    }

    private void fireWorldItemRequest()
    {
        if(!hasLoaded(SOCIAL_DATA_LOAD_REQUEST_WORLDFEED))
        {
            MLog.d(TAG, "fire world feed item request");
            APIClient.SocialApi.downloadWorldFeed(null, downloadWorldFeedListener);
        }
        else
        {
            updateRequestStatus();
        }

    }

    /**
     * True as soon as any friend has one of the two handles; an empty list gives false.
     */
    private boolean hasAverageFriends(List<Friend> serverFriends)
    {
        boolean result = false;
        for (Friend friend: serverFriends) {
            if("missfit".equals(friend.getHandle()) || "misterfit".equals(friend.getHandle()))
            {
                result = true;
                return result;
            }
        }
        return result;
    }

    public void downloadLeaderboardInfo(boolean hasAverageFriends)
    {
        MLog.d(TAG, "fire load leadberboardinfo request");
        APIClient.SocialApi.downloadLeaderBoardInfo(hasAverageFriends, downloadLeaderBoardInfoListener);
    }



    private void updateRequestStatus()
    {
        // Example: friends, friends-from-me, world feed and leaderboard each report once, giving
        // counts 1 to 4, and the sync starts on 4. If all four were loaded before, only three
        // counts come in and the third posts SearchLocalEvent.
        int requestCounts = loadingStatus.incrementAndGet();

        if(requestCounts == SOCIAL_REQUEST_COUNTS)
        {
            //sync all data to local
           SyncToLocalTask task = new SyncToLocalTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        }
        else if(requestCounts == SEARCH_LOCAL_COUNTS && hasLoaded(SOCIAL_DATA_LOAD_REQUEST_FRIEND_FROM_ME) &&
                hasLoaded(SOCIAL_DATA_LOAD_REQUEST_FRIEND_APPROVED) && hasLoaded(SOCIAL_DATA_LOAD_REQUEST_WORLDFEED) && hasLoaded(SOCIAL_DATA_LOAD_REQUEST_lEADERBOARD))
        {
            PrometheusBus.main.post(new SearchLocalEvent());
        }
    }

    /**
     * A null or empty server list leaves local friends untouched. Otherwise local rows whose uid
     * also comes from the server are deleted and all server friends saved, so matching uids are
     * replaced and local-only friends are kept.
     */
    private void updateLocalFriends(List<Friend> serverFriends) {

        if (!CollectionUtils.isEmpty(serverFriends)) {
            // The uid map lets each server friend be checked without a query, and a delete is
            // issued only for uids that exist locally.
            Map<String, Boolean> uidMap = new HashMap<>();

            List<Friend> localFriends = (List<Friend>) QueryManager.getInstance().queryAllDataWithType(Friend.class);
            if (localFriends != null) {
                for (Friend localFriend : localFriends) {
                    uidMap.put(localFriend.getUid(), true);
                }
            }
            for (Friend friend : serverFriends) {
                if (uidMap.get(friend.getUid()) != null) {
                    QueryManager.getInstance().deleteFriendsByUid(friend.getUid());
                }
            }
            //Save new records;
            QueryManager.getInstance().batchSaveFriends(serverFriends);
        }
    }

    /**
     * The JSON is saved only when both the today and yesterday user lists are non-empty; otherwise
     * the previously stored value is kept.
     */
    public void updateLocalLeaderBoardInfo(LeaderBoardInfo leaderBoardInfo)
    {
        if(leaderBoardInfo != null) {
            String leardboardInfoString = PrometheusUtils.gson.toJson(leaderBoardInfo);
            if(CollectionUtils.isNotEmpty(leaderBoardInfo.getTodayUsers()) && CollectionUtils.isNotEmpty(leaderBoardInfo.getYesterdayUsers())) {
                SharedPreferencesUtils.sharedInstance().saveInfo(TAG_AND_REF_FIR, LEADBOARD_INFO_JSON_KEY, leardboardInfoString);
            }
        }
    }

    private void updateLocalWorldFeeds() {

            // Local feeds are fully replaced only when the feed has loaded. Otherwise the stored
            // feeds are kept.
            if (hasLoaded(SOCIAL_DATA_LOAD_REQUEST_WORLDFEED)) {
                QueryManager.getInstance().deleleAllDataWithType(WorldFeedItem.class);
                QueryManager.getInstance().batchSaveFeeds(worldFeeds);
            }
    }

    public LeaderBoardInfo readLeardInfoFromPreferences() {
        String jsonLeaderboardInfo = SharedPreferencesUtils.sharedInstance().getInfo(
                TAG_AND_REF_FIR, LEADBOARD_INFO_JSON_KEY, "");
        LeaderBoardInfo leaderBoardInfo;

        // Covers both a missing preference and a stored literal null by falling back to default
        // stats.
        if (jsonLeaderboardInfo.equals("null") || jsonLeaderboardInfo.equals("")) {
            // default value
            leaderBoardInfo = LeaderBoardInfo.defaultStats();
        } else {
            try {
                leaderBoardInfo = PrometheusUtils.gson.fromJson(jsonLeaderboardInfo, LeaderBoardInfo.class);
            } catch (Exception e) {
                // A parse failure returns null rather than defaults, so callers must handle null.
                leaderBoardInfo = null;
                e.printStackTrace();
                MLog.e("CalculationFactor", e.toString());
            }
        }

        return leaderBoardInfo;
    }

    /**
     * Only the loaded flags are cleared; the counter and cached lists keep their values.
     */
    public void clear()
    {
        if(loadResultMap != null)
        {
            loadResultMap.clear();
        }
    }
}
