/*
 * Coordinates the app's startup data loads through a lazily created singleton. Two atomic counters
 * track outstanding work: the global counter covers the user info chain and the device list, and
 * the home counter covers home data and summary data. Each completion callback, whether it
 * succeeds or fails, decrements its counter. When the decrement leaves both counters at zero or
 * below, a GlobleDataLoadFinishedEvent is posted on the main bus. Other requests (settings
 * changes, factors, heart-rate support, push registration, latest firmware) are not counted. A map
 * of string keys records one-time loads, so a later load can skip settings changes until
 * resetLoadingStatus clears the map.
 */
package com.obladex.prometheus.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.config.SupportedFeatureRequest;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.app.AppConfig;
import com.obladex.prometheus.common.event.GlobleDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.pushnotification.PushNotificationService;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.domain.providers.DeviceProvider;
import com.obladex.prometheus.domain.providers.FactorProvider;
import com.obladex.prometheus.domain.providers.UserInfoProvider;
import com.obladex.prometheus.domain.providers.UserProfileProvider;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.SummaryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DataLoader {

    public static final String TAG = "DataLoader";

    private static DataLoader sharedInstance;

    public static final String DATA_LOAD_REQUEST_USERINFO = "req_userinfo";

    public static final String DATA_LOAD_SETTINGS_CHANGES = "req_settings_changes";

    @SuppressLint("HandlerLeak")
    private final Handler downloadFirmwareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MLog.d(TAG, String.format("download firmware request message : %d", msg.what));
        }
    };

    /**
     * The user info chain counts as one unit of the global counter. A failure decrements it at
     * once, while a success marks the key loaded and fetches the profile, whose listener does the
     * decrement instead.
     */
    private GetListener<UserInfoProvider.UserInfoModel> userInfoLoadListener = new GetListener<UserInfoProvider.UserInfoModel>() {

        @Override
        public void onFailed(String errStr) {
            MLog.d(TAG, "user info request fail");
            updateRequestStatus();
        }

        @Override
        public void onSuccess(UserInfoProvider.UserInfoModel data) {
            MLog.d(TAG, "user info request success");
            setLoadedStatus(DATA_LOAD_REQUEST_USERINFO);
            mUserProfileProvider.get(data.userId, false, userProfileListener);
        }
    };

    private GetListener<Profile> userProfileListener = new GetListener<Profile>() {

        @Override
        public void onFailed(String errStr) {
            MLog.d(TAG, "user profile request fail : " + errStr);
            updateRequestStatus();
        }

        @Override
        public void onSuccess(Profile data) {
            updateRequestStatus();
        }
    };

    /**
     * This is the second unit of the global counter. It decrements on success or failure without
     * using the returned list.
     */
    private GetListener<List<Pedometer>> deviceLoadListener = new GetListener<List<Pedometer>>() {

        @Override
        public void onFailed(String errStr) {
            MLog.d(TAG, "device request fail : " + errStr);
            updateRequestStatus();
        }

        @Override
        public void onSuccess(List<Pedometer> data) {
            updateRequestStatus();
        }
    };

    private GetListener<FactorProvider.Factors> mFactorGetListener = new GetListener<FactorProvider.Factors>() {
        @Override
        public void onSuccess(FactorProvider.Factors data) {
        }

        @Override
        public void onFailed(String errStr) {
        }
    };

    /**
     * This listener and the summary listener below are the two units of the home counter.
     */
    private GetListener<HomeDataLoader.HomeData> mHomeDataGetListener = new GetListener<HomeDataLoader.HomeData>() {

        @Override
        public void onFailed(String errStr) {
            updateHomeRequestStatus();
        }

        @Override
        public void onSuccess(HomeDataLoader.HomeData data) {
            updateHomeRequestStatus();
        }
    };

    private GetListener<SummaryService.SummaryData> mSummaryDataGetListener = new GetListener<SummaryService.SummaryData>() {

        @Override
        public void onFailed(String errStr) {
            MLog.d(TAG, "handleOnSummaryDataLoadFinished");
            updateHomeRequestStatus();
        }

        @Override
        public void onSuccess(SummaryService.SummaryData data) {
            MLog.d(TAG, "handleOnSummaryDataLoadFinished");
            updateHomeRequestStatus();
        }
    };

    private RequestListener<SettingsRequest> settingsChangesRequestListener = new RequestListener<SettingsRequest>() {

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "settings request fail");
        }

        @Override
        public void onResponse(SettingsRequest request) {
            // The delete starts from the first returned change's timestamp, or from the query's
            // own start time when the list is empty. For example, changes stamped 1000 and 0
            // delete local settings from 1000 on and save the 1000 entry.
            int startQueryTime = request.startQueryTime;
            if (request.settingsChanges.size() > 0) {
                Settings firstSettings = request.settingsChanges.get(0);
                startQueryTime = (int) firstSettings.getTimestamp();
            }
            QueryManager.getInstance().deleteSettingsFrom(startQueryTime);
            boolean needInitialize = false;
            for (Settings settings : request.settingsChanges) {
                // A change with a zero timestamp is not stored. Instead it triggers one settings
                // update that sends the current timezone offset.
                if (settings.getTimestamp() != 0){
                    QueryManager.getInstance().save(settings);
                } else {
                    needInitialize = true;
                }
            }
            if (needInitialize) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("timezone_offset", PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
                APIClient.FitnessApi.updateUserSettings(params, settingsRequestListener);
            }

            // The loaded flag is set only on a successful response. An error leaves it unset, so
            // the next loadGlobalData asks for settings changes again.
            setLoadedStatus(DATA_LOAD_SETTINGS_CHANGES);
        }
    };
    
    RequestListener<SettingsRequest> settingsRequestListener = new RequestListener<SettingsRequest>() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(SettingsRequest request) {
        }
    };

    RequestListener<SupportedFeatureRequest> heartRateSupportListener = new RequestListener<SupportedFeatureRequest>() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(SupportedFeatureRequest request) {
            // A missing feature object counts as no heart-rate support, so false is cached.
            boolean isHeartRateSupport = request.mSupportedFeature != null && request.mSupportedFeature.isHeartRateSupported();
            AppConfig.cachedHeartRateSupportState(isHeartRateSupport);
        }
    };

    private Map<String, Boolean> loadResultMap = new HashMap<String, Boolean>();

    private PedometerService pedometerService = PedometerService.getInstance();

    private AtomicInteger loadingStatus = new AtomicInteger(0);

    private AtomicInteger homeLoadingStatus = new AtomicInteger(0);

    private UserInfoProvider userInfoProvider = UserInfoProvider.getInstance();

    private UserProfileProvider mUserProfileProvider = UserProfileProvider.getInstance();

    private FactorProvider factorProvider = FactorProvider.getInstance();

    private DeviceProvider deviceProvider = DeviceProvider.getInstance();

    public static synchronized DataLoader sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DataLoader();
        }
        return sharedInstance;
    }

    public void setLoadedStatus(String key) {
        // Only true is ever stored, so hasLoaded tests for key presence. A key becomes unloaded
        // again only when resetLoadingStatus clears the map.
        loadResultMap.put(key, true);
    }

    public boolean hasLoaded(String key) {
        boolean isLoaded = loadResultMap.get(key) != null;
        return isLoaded;
    }

    public boolean isLoading() {
        return (loadingStatus != null && loadingStatus.get() > 0) || isLoadingHomeData();
    }

    public boolean isLoadingHomeData() {
        return homeLoadingStatus != null && homeLoadingStatus.get() > 0;
    }

    public AtomicInteger getLoadingStatus() {
        return loadingStatus;
    }

    public AtomicInteger getHomeLoadingStatus() {
        return homeLoadingStatus;
    }

    private DataLoader() {
    }

    /**
     * Clearing the map also makes the next loadGlobalData request settings changes again.
     */
    public void resetLoadingStatus() {
        this.loadingStatus.set(0);
        this.homeLoadingStatus.set(0);
        this.loadResultMap.clear();
    }

    public boolean loadGlobalData() {
        MLog.d(TAG, "load global data");
        // The value 2 matches the two counted global loads: the user info chain and the device
        // list.
        loadingStatus.set(2);
        userInfoProvider.get(false, userInfoLoadListener);
        deviceProvider.get(true, deviceLoadListener);
        fireLoadSettingsChange();
        fireScienceFactorRequest(true);
        fireHeartRateSupportRequest();
        fireRegisterDevice();
        fireLoadHomeData();
        // This result is normally true, because both counters were just set. It is false only if
        // every counted callback has already run.
        return isLoading();
    }

    private void fireHeartRateSupportRequest() {
        APIClient.ConfigAPI.getHeartRateSupport(heartRateSupportListener);
    }

    public void fireLoadHomeData() {
        // This guard prevents overlapping home loads. While one is running, the call is ignored
        // rather than queued.
        if (isLoadingHomeData()) {
            MLog.w(TAG, "is loading home data");
            return;
        }
        MLog.d(TAG, "fire load home data");
        // The value 2 matches the home data and summary loads. The firmware request below is not
        // counted.
        homeLoadingStatus.set(2);
        HomeDataLoader.getInstance().loadDataFromToday(true, mHomeDataGetListener);
        SummaryService.getInstance().loadFromToday(true, mSummaryDataGetListener);

        fireLatestFwRequest();
    }

    /**
     * Refreshes the local device list from the server. Errors are ignored, and neither counter
     * changes.
     */
    public void fireLoadPedometerAfterSync() {
        RequestListener<DevicesRequest> devicesRequestListener = new RequestListener<DevicesRequest>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(DevicesRequest request) {
                pedometerService.saveDevicesFromServer(request.devices);
            }
        };
        
        APIClient.DeviceApi.listAllDevices(devicesRequestListener);
    }

    private void fireLoadSettingsChange() {
        if (!hasLoaded(DATA_LOAD_SETTINGS_CHANGES)) {
            MLog.d(TAG, "fire settings changes request");
            long lastSyncedTime = pedometerService.getCurrentDevice().getLastSuccessfulSyncedTime();

            // A device that has never synced successfully falls back to a window starting 30 days
            // back.
            if (lastSyncedTime == 0) {
                lastSyncedTime = DateUtil.getTimeBeforeDays(30);
            }
            APIClient.FitnessApi.getSettingsChanges((int)lastSyncedTime, DateUtil.getCurrentTimeInSeconds(), settingsChangesRequestListener);
        }
    }

    private void fireLatestFwRequest() {
        Pedometer pedometer = pedometerService.getCurrentDevice();
        String modelNumber = pedometer.getDeviceModel();
        if (!TextUtils.isEmpty(modelNumber)) {
            MLog.d(TAG, "fire latest fw request");
            APIClient.DeviceApi.downloadLatestFirmwareWithHandler(downloadFirmwareHandler, modelNumber);
        }
    }

    private void fireScienceFactorRequest(boolean firstLoad) {
        factorProvider.get(firstLoad, mFactorGetListener);
    }

    private void fireRegisterDevice() {
        PushNotificationService.sharedService().registerAndroidDeviceAPI();
    }

    private void updateRequestStatus() {
        MLog.d(TAG, "updateRequestStatus");

        // Whichever counter drops last posts the finish event. A finish here while home data is
        // still loading posts nothing; the home listener posts the event later.
        if (loadingStatus.decrementAndGet() <= 0 && homeLoadingStatus.get() <= 0)
            PrometheusBus.main.post(new GlobleDataLoadFinishedEvent());
    }
    
    private void updateHomeRequestStatus() {
        MLog.d(TAG, "updateHomeRequestStatus");
        if (homeLoadingStatus.decrementAndGet() <= 0 && loadingStatus.get() <= 0)
            PrometheusBus.main.post(new GlobleDataLoadFinishedEvent());
    }
}
