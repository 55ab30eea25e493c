package com.obladex.prometheus.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.fitness.UserStatisticsRequest;
import com.obladex.prometheus.api.request.social.SocialFriendToMeRequest;
import com.obladex.prometheus.api.request.social.SocialFriendsRequest;
import com.obladex.prometheus.common.event.ProfileDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfileDataLoader {
    public static final String TAG = "ProfileDataLoader";
    public static final String PRFOFILE_DATA_LOAD_REQUEST_STATS = "req_stats";
    public static final String PRFOFILE_DATA_LOAD_REQUEST_FRIEND_APPROVED = "req_friend_approved";
    public static final String PRFOFILE_DATA_LOAD_REQUEST_FRIEND_TOME = "req_friend_tome";
    public static final String USERSTATS_JSON_KEY = "factor_highlight_stats";
    public static final String TAG_AND_REF = "user_highlight_statistic";
    private static ProfileDataLoader sDefaultInstance;
    private Profile currentProfile;

    /**
     * Counts the load requests of this round that are not done yet. Each round starts at 3, and
     * each request decrements it when it returns or is skipped; it reaches 0 when all are done.
     *
     * @see ProfileDataLoader#updateRequestStatus() use for update current status.
     */
    private AtomicInteger loadingStatus;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ProfileDataLoader getDefault() {
        if (sDefaultInstance == null) {
            sDefaultInstance = new ProfileDataLoader();
        }
        return sDefaultInstance;
    }

    private ProfileDataLoader() {
        loadingStatus = new AtomicInteger(0);
    }

    private ProfileService profileService = ProfileService.getInstance();
    private QueryManager queryManager = QueryManager.getInstance();
    private List<Friend> approvedFriends = new ArrayList<>();
    private List<Friend> requestToMeFriends = new ArrayList<>();
    private LinkedList<FriendWrapper> WrappedFriendsToMe = new LinkedList<FriendWrapper>();
    private LinkedList<FriendWrapper> WrapperFriendsApproved = new LinkedList<FriendWrapper>();
    private Statistics currentStatistics = new Statistics();
    /**
     * Flags persist across loadProfileData calls until resetLoadStatus, so requests that already
     * succeeded are skipped.
     */
    private Map<String, Boolean> loadResultMap = new HashMap<>();

    public void setLoadedStatus(String requestKey) {
        loadResultMap.put(requestKey, true);
    }

    public boolean hasLoaded(String requestKey) {
        // A key that was never set counts as not loaded.
        return loadResultMap.get(requestKey) != null ? loadResultMap.get(requestKey) : false;
    }

    public void resetLoadStatus() {
        loadResultMap.clear();
    }

    /**
     * @return true if any load request is still pending
     */
    public boolean isLoading() {
        return loadingStatus != null && loadingStatus.get() > 0;
    }

    public List<Friend> getApprovedFriends() {
        return approvedFriends;
    }

    public Profile getCurrentProfile() {
        return currentProfile;
    }

    public List<Friend> getRequestToMeFriends() {
        return requestToMeFriends;
    }

    public Statistics getCurrentStatistics() {
        return currentStatistics;
    }

    public LinkedList<FriendWrapper> getWrappedFriendsToMe() {
        return WrappedFriendsToMe;
    }

    public LinkedList<FriendWrapper> getWrapperFriendsApproved() {
        return WrapperFriendsApproved;
    }

    /**
     * Loads the profile and fires the requests for user statistics and friend lists that have
     * not been loaded yet.
     *
     * @return true if any request is still pending
     */
    public boolean loadProfileData() {
        currentStatistics = new Statistics();
        // Counts all three requests of this round before any of them can be skipped or return.
        loadingStatus.set(3);
        fireProfileWidgetRequest();
        fireUserStatisticRequest();
        fireFriendRequest();
        fireFriendToMeRequest();
        // False straight away when every request was skipped, because the counter is then 0.
        return isLoading();
    }

    private void fireFriendToMeRequest() {
        if (!hasLoaded(PRFOFILE_DATA_LOAD_REQUEST_FRIEND_TOME)) {
            MLog.d(TAG, "fire friend to me request");
            APIClient.SocialApi.searchFriendsRequestToMe(searchFriendToMeListener);
        } else {
            updateRequestStatus();
        }

    }

    private void fireFriendRequest() {
        if (!hasLoaded(PRFOFILE_DATA_LOAD_REQUEST_FRIEND_APPROVED)) {
            MLog.d(TAG, "fire friend of me request");
            APIClient.SocialApi.searchFriends(searchFriendListener);
        } else {
            updateRequestStatus();
        }
    }

    /**
     * To fire request for fetching user statistics data info
     */
    private void fireUserStatisticRequest() {
        if (!hasLoaded(PRFOFILE_DATA_LOAD_REQUEST_STATS)) {
            MLog.d(TAG, "fire user stats request");
            APIClient.FitnessApi.downloadUserStatistics(downloadUserStaticsListener);
        } else {
            updateRequestStatus();
        }
    }

    private void fireProfileWidgetRequest() {
        currentProfile = profileService.getCurrentProfile();
    }

    /**
     * Posts the finished event when all three requests of the round are done, whether they
     * returned or were skipped because they had already been loaded.
     */
    private void updateRequestStatus() {
        int currentStatus = loadingStatus.decrementAndGet();
        if (currentStatus == 0) {
            PrometheusBus.main.post(new ProfileDataLoadFinishedEvent());
            MLog.d(TAG, "send profileDataloadedfinishedEvent");
        }
    }


    /**
     * Get friends from local which status are in 2 / 3 pending,approved
     */
    public LinkedList<FriendWrapper> getFriendToMeFromLocal() {
        // Status 2 is the same value the requests-to-me sync stores under. The field is replaced
        // with the local result.
        requestToMeFriends = queryManager.findFriendsWithStatus(2);
        LinkedList<FriendWrapper> mWrappedFriendsToMe = new LinkedList<>();
        return FriendWrapper.wrappList(requestToMeFriends, 2);
    }

    public LinkedList<FriendWrapper> getFriendApprovedFromLocal() {
        // Status 3 is the same value the approved-friends sync stores under. The field is replaced
        // with the local result.
        approvedFriends = queryManager.findFriendsWithStatus(3);
        LinkedList<FriendWrapper> mWrapperFriendsApproved = new LinkedList<>();
        return FriendWrapper.wrappList(approvedFriends, 3);
    }

    /**
     * Replaces all stored friends of one status (2 for requests to me, 3 for approved) with the
     * server list, off the main thread.
     */
    public class SyncToLocalTask extends AsyncTask<Void, Void, String> {
        private List<Friend> friends;
        private int status;
        private LinkedList<FriendWrapper> wrappedFriends;

        public SyncToLocalTask(List<Friend> mFriends, int mStatus, LinkedList<FriendWrapper> mWrappedFriends) {
            friends = mFriends;
            status = mStatus;
            wrappedFriends = mWrappedFriends;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Deletes before saving so friends missing from the new list do not stay in the
            // database.
            queryManager.deleteFriends(status);
            queryManager.batchSaveFriends(friends);
            wrappedFriends.clear();
            wrappedFriends.addAll(FriendWrapper.wrappList(friends, status));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MLog.d(TAG, "friend of " + status + "saved in local successfully");
            // onPostExecute runs on the main thread, so the finished event is posted from there.
            updateRequestStatus();
        }
    }

    /**
     * Handles the user statistics response from the server and stores it in preferences.
     */
    private RequestListener<UserStatisticsRequest> downloadUserStaticsListener = new RequestListener<UserStatisticsRequest>() {

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.e(TAG, "Error get UserStatistics " + error.getMessage());
            updateRequestStatus();

        }

        @Override
        public void onResponse(UserStatisticsRequest response) {
            // Only code 1000 counts as success. Only then are the statistics kept, marked loaded
            // and saved to preferences. Either way the request is done.
            if (response.metaMessage.getCode() == 1000) {
                ProfileDataLoader.this.currentStatistics = response.statistics;
                MLog.d(TAG, "ProfileDataLoaderget UserStatics successfully");
                setLoadedStatus(PRFOFILE_DATA_LOAD_REQUEST_STATS);
                saveUserStatsToPreferences(currentStatistics);
            }
            updateRequestStatus();

        }
    };

    /**
     * GET Friends request to me , return list<Friend>
     * respond to this request , we should save this data to local
     */
    private RequestListener<SocialFriendToMeRequest> searchFriendToMeListener = new RequestListener<SocialFriendToMeRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend to me request fail");
            updateRequestStatus();

        }

        @Override
        public void onResponse(SocialFriendToMeRequest response) {
            requestToMeFriends = response.friends;
            MLog.d(TAG, "search friend to me  success");

            SyncToLocalTask task = new SyncToLocalTask(requestToMeFriends, 2, WrappedFriendsToMe);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            // The counter is not decremented here but in SyncToLocalTask.onPostExecute, once the
            // local save has finished.
            setLoadedStatus(PRFOFILE_DATA_LOAD_REQUEST_FRIEND_TOME);
        }
    };

    /**
     * GET Friends request from me , return List<Friend>
     * respond to this request, we should save this data to local
     */
    private RequestListener<SocialFriendsRequest> searchFriendListener = new RequestListener<SocialFriendsRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend of me request fail");
            updateRequestStatus();

        }

        @Override
        public void onResponse(SocialFriendsRequest response) {
            approvedFriends = response.friends;
            MLog.d(TAG, "search friend of me success");
            SyncToLocalTask task = new SyncToLocalTask(approvedFriends, 3, WrapperFriendsApproved);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            // The counter is not decremented here but in SyncToLocalTask.onPostExecute, once the
            // local save has finished.
            setLoadedStatus(PRFOFILE_DATA_LOAD_REQUEST_FRIEND_APPROVED);
        }
    };

    /**
     * A null argument stores the default statistics instead, so the preference always holds valid
     * JSON.
     */
    protected static void saveUserStatsToPreferences(Statistics userStatics) {
        String json = null;
        if (userStatics != null) {
            json = PrometheusUtils.gson.toJson(userStatics);
        } else {
            json = PrometheusUtils.gson.toJson(Statistics.defaultStats());
        }
        SharedPreferencesUtils.sharedInstance().saveInfo(TAG_AND_REF, USERSTATS_JSON_KEY, json);
    }

    /**
     * Returns defaults when nothing is stored or the value is empty, and null when the stored JSON
     * cannot be parsed. Callers must handle null.
     */
    public static Statistics readUserStatsFromPreferences() {
        String jsonUserStats = SharedPreferencesUtils.sharedInstance().getInfo(TAG_AND_REF, USERSTATS_JSON_KEY, PrometheusUtils.gson.toJson(Statistics.defaultStats()));
        Statistics stats;
        if (TextUtils.isEmpty(jsonUserStats)) {
            stats = Statistics.defaultStats();
        } else {
            try {
                stats = PrometheusUtils.gson.fromJson(jsonUserStats, Statistics.class);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("CalculationFactor", e.toString());
                stats = null;
            }
        }
        return stats;
    }

}
