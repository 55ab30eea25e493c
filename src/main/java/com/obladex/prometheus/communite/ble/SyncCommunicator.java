/*
 * Runs one Bluetooth sync with a pedometer device as a chain of state objects. After connecting,
 * it may check the device's tag status, then sets connection parameters and reads activity data.
 * That data is turned into daily records on a background task, and a firmware update may follow.
 * It then writes configuration, alarm, notification, inactivity-nudge and lap-counting settings
 * before pushing the pedometer record to the server and possibly checking the HID link. Every
 * state shares mCurrentSession, whose syncType (the second start parameter) decides retries, OTA,
 * how strict settings failures are and whether the profile is closed on stop; states advance only
 * by calling gotoState, stop or startUpdatePedometer.
 */
package com.obladex.prometheus.communite.ble;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evlaria.ble.setting.MappingType;
import com.evlaria.ble.setting.speedo.ActivityType;
import com.evlaria.ble.shine.ShineConfiguration;
import com.evlaria.ble.shine.ShineConnectionParameters;
import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineLapCountingStatus;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.evlaria.ble.shine.result.SyncResult;
import com.obladex.prometheus.R;
import com.obladex.prometheus.algorithm.AlgorithmUtils;
import com.obladex.prometheus.algorithm.DailyUserDataBuilder;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.api.request.lapcounting.GetLicenseRequest;
import com.obladex.prometheus.ble.ImportDataLog;
import com.obladex.prometheus.common.DataLoader;
import com.obladex.prometheus.common.enums.BookmarkState;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.ConvertUtils;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DeviceUtils;
import com.obladex.prometheus.common.utils.FactorManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.UserInput;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.FeatureLicense;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.AlarmManager;
import com.obladex.prometheus.service.DeviceCacheManager;
import com.obladex.prometheus.service.FirmwareDownloadService;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.service.SyncDataUploader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The session type parameter is SyncSession, so mCurrentSession in every state below carries the
 * sync-specific fields.
 */
public class SyncCommunicator extends LinkedCommunicator<SyncCommunicator.SyncSession> {

    private static final String TAG = SyncCommunicator.class.getSimpleName();

    /**
     * Sync types are passed as the second start parameter. createSession maps each one to a
     * CommunicateMode, and the predicates further down compare mCurrentSession.syncType against
     * these values to vary retries, OTA, failure handling and disconnect behaviour.
     */
    public static final int SYNC_TYPE_MANUAL = 0;

    public static final int SYNC_TYPE_FOREGROUND_QUIET = 1;

    public static final int SYNC_TYPE_SET_CONFIG = 2;

    public static final int SYNC_TYPE_SAVING_DATA = 3;

    public static final int SYNC_TYPE_TS_RESET_BLUETOOTH = 4;

    public static final int SYNC_TYPE_TS_BATTERY = 5;


    /**
     * Per-run state shared by all the states: the sync type, the raw results read from the device,
     * an optional hardware log, and an ImportDataLog that the calculation task fills and that is
     * prepended to the session log text.
     */
    static class SyncSession extends LinkedSession {

        public int syncType; // one of the SYNC_TYPE_*

        /**
         * Stays null until the device reports all data read. GettingActivityDataState and onStop
         * both test it for null to decide whether any data arrived.
         */
        List<SyncResult> activityData;

        /**
         * Raw bytes from the device; they are added to the log, hex-encoded, only when non-null.
         */
        byte[] hardwareLog;

        /**
         * Created with the session, so the calculation task can write the date, pre-sync,
         * post-sync and swim data into it without a null check.
         */
        ImportDataLog importDataLog = new ImportDataLog();

        public SyncSession(CommunicateMode communicateMode) {
            super(communicateMode);
        }

        /**
         * Called before synced data is saved, with the points already stored for today. This lets
         * the log be compared with the accumulated and device points logged later in
         * GettingConfigState.
         */
        public void logPreSyncActivityPoints(int points) {
            mSessionLog.addData("preSyncActivityPoint", points);
        }

        @Override
        protected void onBuildLog() {
            super.onBuildLog();
            // Inserted at position 0 after the base log is built, so the import summary leads the
            // log text; the hardware log goes only into the structured data.
            mSessionLogStr.insert(0, importDataLog.toString() + "\n");
            if (hardwareLog != null) {
                mSessionLog.addData("hardwareLog", MathUtils.bytesToHex(hardwareLog));
            }
        }

    }

    public SyncCommunicator(Context context) {
        super(context);
    }

    @Override
    protected SyncSession createSession(Object... params) {
        // params[1] must be an Integer sync type; a shorter array or another type throws before
        // any session exists. For example, (any first value, 2) yields a SET_CONFIG session with
        // syncType 2, while (any first value, 7) reaches the default branch and throws
        // IllegalArgumentException.
        if (params.length < 2 || (!(params[1] instanceof Integer))) {
            throw new RuntimeException("Please specify a sync type in parameters");
        }

        int syncType = (Integer) params[1];
        SyncSession session;
        CommunicateMode communicateMode;
        switch (syncType) {
            case SYNC_TYPE_MANUAL:
                communicateMode = CommunicateMode.MANUAL_SYNC;
                break;
            case SYNC_TYPE_FOREGROUND_QUIET:
                communicateMode = CommunicateMode.FOREGROUND_QUIET_SYNC;
                break;
            case SYNC_TYPE_SET_CONFIG:
                communicateMode = CommunicateMode.SET_CONFIG;
                break;
            case SYNC_TYPE_SAVING_DATA:
                communicateMode = CommunicateMode.SAVE_DEVICE_DATA;
                break;
            case SYNC_TYPE_TS_RESET_BLUETOOTH:
                communicateMode = CommunicateMode.TS_RESET_BT_SYNC;
                break;
            case SYNC_TYPE_TS_BATTERY:
                communicateMode = CommunicateMode.TS_BATTERY_SYNC;
                break;
            default:
                throw new IllegalArgumentException("Invalid sync type: " + syncType);
        }

        session = new SyncSession(communicateMode);
        session.syncType = syncType;

        return session;
    }

    @Override
    protected boolean onStart(Object... params) {
        // The sync-start notification is sent only if the base class accepted the start, so a
        // rejected start sends no notification.
        boolean started = super.onStart(params);
        if (started) {
            mCommunicateManager.notifySyncStart(mCurrentSession.getDevice().getSerialNumber());
        }
        return started;
    }

    @Override
    protected boolean canRetry(int retries, int failureCode) {
        // Retries are allowed only for manual, set-config and both troubleshooting types, never
        // after failure code 16, and at most twice. A manual sync failing with code 101 retries at
        // retries 0 and 1 but not at 2; foreground-quiet and saving-data syncs never retry.
        return (mCurrentSession.syncType == SYNC_TYPE_MANUAL || mCurrentSession.syncType == SYNC_TYPE_SET_CONFIG
                || mCurrentSession.syncType == SYNC_TYPE_TS_RESET_BLUETOOTH
                || mCurrentSession.syncType == SYNC_TYPE_TS_BATTERY)
                && failureCode != 16
                && retries < 2;
    }

    @Override
    protected void onStop(int failureCode) {
        // The base stop runs first. Then, for manual syncs only, a success or failure event is
        // logged, with the failure code as its value.
        super.onStop(failureCode);
        if (mCurrentSession.syncType == SYNC_TYPE_MANUAL) {
            if (failureCode == 0) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_sync_success", "origin", "home_manual");
            } else {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_sync_fail", "failure_codes", String.valueOf(failureCode));
            }
        }
        // A null activityData means the device never reported all data read, so only the
        // last-synced time is stamped. The last successful synced time is set only in
        // UpdatePedometerState.
        if (mCurrentSession.activityData == null) {
            // No synced data was received; still record the sync time.
            Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
            pedometer.setLastSyncedTime(DateUtil.getCurrentTimeInSeconds());
            pedometer.saveOrUpdate();
        }
        String serialNumber = mCurrentSession.getDevice().getSerialNumber();
        // Listeners receive the same failure code that onStop got; 0 is the value logged as
        // success above.
        mCommunicateManager.notifySyncEnd(serialNumber, failureCode);

        // Saving-data syncs close the profile afterwards. The close is posted to the handler, so
        // it runs after onStop has returned rather than inside the stop sequence.
        if (needDisconnectDeviceAfterStopped()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    log("Close profile after saving");
                    mBleAdapter.close();
                }
            });
        }
    }

    @Override
    protected BleState getStateAfterConnected() {
        // Devices that need tagging out first read their configuration to check the tag state; all
        // others go straight to setting connection parameters.
        return mCurrentSession.getDevice().needTagOutWhenTagging()
                ? new GettingConfigCheckTagStatusState() : new SettingConnectionParametersState();
    }

    /**
     * Only foreground-quiet syncs carry on past a tagged-in device without asking the user.
     */
    boolean ignoreTaggedInDirectly() {
        return mCurrentSession.syncType == SYNC_TYPE_FOREGROUND_QUIET;
    }

    /**
     * Manual and foreground-quiet syncs check for a firmware update after data is read; the other
     * types go directly to reading configuration.
     */
    boolean shouldConsiderOta() {
        return mCurrentSession.syncType == SYNC_TYPE_MANUAL || mCurrentSession.syncType == SYNC_TYPE_FOREGROUND_QUIET;
    }

    /**
     * True for every type except SET_CONFIG. So only an explicit configuration sync treats a
     * failed settings write, disconnect or timeout in the settings states as fatal; the others
     * record or ignore the failure and move on.
     */
    boolean ignoreSettingConfigurationsFailure() {
        return mCurrentSession.syncType != SYNC_TYPE_SET_CONFIG;
    }

    /**
     * Only saving-data syncs close the profile once stopped.
     */
    boolean needDisconnectDeviceAfterStopped() {
        return mCurrentSession.syncType == SYNC_TYPE_SAVING_DATA;
    }

    /**
     * Every type except saving-data checks the HID connection after the pedometer push, subject to
     * the button and Android version checks in UpdatePedometerState.
     */
    boolean needCheckHidConnection() {
        return mCurrentSession.syncType != SYNC_TYPE_SAVING_DATA;
    }

    /**
     * Common fallback used by many states when device work is cut short, so the pedometer record
     * is still saved and pushed after a partial sync.
     */
    void startUpdatePedometer() {
        gotoState(new UpdatePedometerState());
    }

    /**
     * Singleton used to announce sync start and end, and OTA start, progress and end, for the
     * session's serial number.
     */
    private CommunicateManager mCommunicateManager = CommunicateManager.getInstance();

    /**
     * Final step of the chain: it saves the local pedometer record, pushes it to the server, and
     * from the server response either ends the sync or moves to the HID check.
     */
    class UpdatePedometerState extends BleState {

        @Override
        public boolean onEnter() {
            // The local record is written before the network call. Last synced and last successful
            // synced times get the same second, even if the push later fails.
            long now = DateUtil.getCurrentTimeInSeconds();
            Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
            // Firmware string and model come from the app's device object, but the serial comes
            // from the SDK device, which after an OTA is the instance found by rescanning.
            pedometer.setFirmwareRevisionString(mCurrentSession.getDevice().getFirmwareRevisionString());
            pedometer.setSerialNumberString(mCurrentSession.getSdkDevice().getSerialNumber());
            pedometer.setDeviceModel(mCurrentSession.getDevice().getModelNumber());
            pedometer.setLastSyncedTime(now);
            pedometer.setLastSuccessfulSyncedTime(now);
            pedometer.saveOrUpdate();

            RequestListener<PedometerRequest> requestListener = new RequestListener<PedometerRequest>() {
                @Override
                public void onResponse(PedometerRequest pedometerCreateOrUpdateRespObject) {
                    Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
                    int code = pedometerCreateOrUpdateRespObject.metaMessage.getCode();
                    log("Push pedometer success, code: " + code);
                    // Code 1000 adopts only the server id and update time. Code 1001 copies the
                    // server pedometer's values into the local one. Any other code leaves the
                    // local record as saved in onEnter.
                    if (code == 1000) {
                        pedometer.setServerId(pedometerCreateOrUpdateRespObject.pedometer.getServerId());
                        pedometer.setUpdatedAt(pedometerCreateOrUpdateRespObject.pedometer.getUpdatedAt());
                        pedometer.saveOrUpdate();
                    } else if (code == 1001) {
                        pedometer.updatePedometerValuesFromPedometer(pedometerCreateOrUpdateRespObject.pedometer);
                        pedometer.saveOrUpdate();
                    }

                    // The HID check runs only for devices with a button setting, for syncs other
                    // than saving-data, and on Android 4.4 (KITKAT) or later; otherwise the sync
                    // ends with 0.
                    if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.BUTTON) && needCheckHidConnection()
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        gotoState(new GetHidConnectionState());
                    } else {
                        stop(0);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    log("Push pedometer failed, " + PrometheusUtils.parsingShineRequestError((ShineRequestError) volleyError));
                    // A failed push is recorded as 521 on the session, yet stop still receives 0,
                    // so the sync itself ends as successful.
                    mCurrentSession.addFailureCode(521);
                    stop(0);
                }
            };
            PedometerService.getInstance().createOrUpdateCurrentDeviceToServer(requestListener);

            return true;
        }

        @Override
        public int getTimeout() {
            // With an Integer.MAX_VALUE timeout and a timeout handler that does nothing, the
            // server response is left to move the chain on.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

    }

    /**
     * Asks the adapter for HID-connected devices; the answer arrives in
     * handleOnRetrieveConnectedDevices.
     */
    private class GetHidConnectionState extends BleState {

        @Override
        public boolean onEnter() {
            mBleAdapter.getHidConnectedDevices();
            return true;
        }

        @Override
        public boolean handleOnRetrieveConnectedDevices(List<ShineDevice> devices) {
            // Devices are matched by serial number. If this device is already HID-connected, the
            // sync ends with 0; otherwise an HID connection is started.
            boolean isHidConnected = false;
            for (ShineDevice device : devices) {
                if (device.getSerialNumber().equals(mCurrentSession.getDevice().getSerialNumber())) {
                    isHidConnected = true;
                    break;
                }
            }
            if (isHidConnected) {
                stop(0);
            } else {
                gotoState(new StartHidConnectionState());
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleTimeout() {
            // A timeout while listing HID devices ends the sync with 451 instead of 0.
            stop(451);
            return true;
        }

    }

    private class StartHidConnectionState extends BleState {

        @Override
        public boolean onEnter() {
            // Connected and disconnected outcomes both unregister the callback and end with 0, so
            // a failed HID connection still counts as a successful sync. Any other reported state
            // is ignored until one of these two arrives.
            mBleAdapter.startHidConnection(mCurrentSession.getSdkDevice(), new ShineDevice.ShineHIDConnectionCallback() {
                @Override
                public void onHIDConnectionStateChanged(ShineDevice shineDevice, int state) {
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        mBleAdapter.unregisterHIDConnectionCallback(mCurrentSession.getSdkDevice());
                        stop(0);
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        mBleAdapter.unregisterHIDConnectionCallback(mCurrentSession.getSdkDevice());
                        stop(0);
                    }
                }
            });
            return true;
        }

        @Override
        public int getTimeout() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

    }

    /**
     * Runs off the main thread: it sorts and merges the raw results, drops data older than the
     * last stored sync point, then builds daily records. SavingActivityDataState subclasses it
     * anonymously, and its onPostExecute continues the state chain on the main thread.
     */
    public class SyncedDataCalculationTask extends AsyncTask<Void, Void, Void> {
        private final String TAG = SyncedDataCalculationTask.class.getSimpleName();
        private List<SyncResult> rawSyncDataList;
        private SyncResult syncResult;

        public SyncedDataCalculationTask(List<SyncResult> rawSyncDataFiles) {
            // Copies into a new list sized to the input and skips null entries with a warning, so
            // later steps see no null results and the caller's list is left unchanged.
            rawSyncDataList = new ArrayList<>(rawSyncDataFiles.size());
            for (SyncResult syncResult : rawSyncDataFiles) {
                if (syncResult != null) {
                    rawSyncDataList.add(syncResult);
                } else {
                    MLog.w(TAG, "Null sync result found.");
                }
            }
            // Starts as a fresh result, so filterRawData and saveEvlariaSyncData have an object
            // even when nothing is merged.
            syncResult = new SyncResult();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Order matters: merging must happen before filtering, because filtering reads the
            // first and last activity of the single merged result.
            sortRawData();
            filterRawData();
            saveEvlariaSyncData(syncResult);

            return null;
        }

        private void sortRawData() {
            MLog.d(TAG, "sortRawData()");
            // Sorting comes first so each neighbouring pair is compared in time order. With three
            // results, gap handling runs on pairs (0,1) and (1,2), and then all three are merged
            // into one result.
            if (!CollectionUtils.isEmpty(rawSyncDataList)) {
                AlgorithmUtils.sortSyncResultList(rawSyncDataList);
                // Fill in the gaps before merge them.
                for (int i = 1; i < rawSyncDataList.size(); i++) {
                    AlgorithmUtils.handleNotContinuousActivities(rawSyncDataList.get(i - 1), rawSyncDataList.get(i));
                }
                syncResult = AlgorithmUtils.mergeSyncResults(rawSyncDataList);
            }
        }

        private void filterRawData() {
            MLog.d(TAG, "filterRawData()");
            // The stored time is read here, before it is overwritten below. Reading it afterwards
            // would compare the data with its own newest end time.
            long lastSyncedTime = getLastSyncedDataTime();
            log("Last synced data time: " + lastSyncedTime);
            if (syncResult.mActivities.isEmpty()) {
                log("No data is synced in this time.");
            } else {
                // The newest end time is taken from the last activity, which relies on the merged
                // activities being in time order.
                long newestTimeOfSyncedData = syncResult.mActivities.get(syncResult.mActivities.size() - 1).mEndTimestamp;

                // Saved as soon as any data arrives, and before filtering, so the next sync
                // filters against this sync's newest data.
                SharedPreferencesUtils.sharedInstance().saveLong("shared_ref",
                        "sync_last_get_data_time", newestTimeOfSyncedData);
                if (lastSyncedTime == 0) {
                    log("Last synced data time not saved before, so accept all synced data");
                } else {
                    long oldestTimeOfSyncedData = syncResult.mActivities.get(0).mStartTimestamp;
                    log("Oldest activity start time: " + oldestTimeOfSyncedData);
                    // Example: with a last synced time of 1000 and an oldest start of 900, part of
                    // the data overlaps, so the result is trimmed against 1000. An oldest start of
                    // 1200 keeps everything.
                    if (oldestTimeOfSyncedData < lastSyncedTime) {
                        log("Some old data need to be dropped.");
                        AlgorithmUtils.filterSyncResultInternalData(syncResult, lastSyncedTime);
                    } else {
                        log("All synced data are newer than last synced data, so accept all synced data");
                    }
                }
            }
        }

        private long getLastSyncedDataTime() {
            MLog.d(TAG, "getLastSyncedDataTime");
            long lastSyncedTime = SharedPreferencesUtils.sharedInstance()
                    .getLong("shared_ref", "sync_last_get_data_time", 0);
            // A stored 0 means no value is saved yet, so the later of the profile's standalone
            // sync time and the device's last successful sync is used: 500 and 800 give 800. If
            // both are 0, the result is 0 and filterRawData accepts all data.
            if (lastSyncedTime == 0) {
                long profileLastSyncTime   = ProfileService.getInstance().getCurrentProfile().getStandaloneLastSyncTime();
                long pedometerLastSyncTime = mCurrentSession.getDevice().getLastSuccessfulSyncedTime();
                lastSyncedTime = Math.max(profileLastSyncTime, pedometerLastSyncTime);
                MLog.d(TAG, "lastSyncedDataTime is 0, standaloneLastSyncTime " + profileLastSyncTime
                        + " pedometerLastSyncTime " + pedometerLastSyncTime + " use the later one " + lastSyncedTime);
            }
            return lastSyncedTime;
        }

        protected void saveEvlariaSyncData(SyncResult syncResult) {
            Device device = mCurrentSession.getDevice();
            // Swim sessions are copied into the import log only when the pedometer reports
            // isSpeedoShine.
            boolean isSpeedoShine = mCurrentSession.getDevice().getPedometer().isSpeedoShine();

            if (isSpeedoShine) {
                mCurrentSession.importDataLog.copySwimSessions(syncResult.mSwimSessions);
            }

            // Today's points are captured before building, so the import log and the session hold
            // the pre-sync value.
            syncLogBeforeCalculation();

            // Nothing is built when the merged result has no activities, but both logging steps
            // still run.
            if (syncResult != null && CollectionUtils.isNotEmpty(syncResult.mActivities)) {
                boolean activityTaggingSupport = DeviceUtils.supportActivityTagging(device);
                boolean streamingSupport = device.isStreamingSupported();

                // Devices whose serial passes isFlash drop session events when tagging is
                // unsupported, then go to the flash builder. All others drop tap events only when
                // both tagging and streaming are unsupported, hand the remaining tap events to the
                // device, and then build daily data.
                if (DeviceIdentifyUtils.isFlash(device.getSerialNumber())) {
                    if (CollectionUtils.isNotEmpty(syncResult.mSessionEvents) && !activityTaggingSupport) {
                        log("Device do not support activity tagging, tags: " + syncResult.mSessionEvents.size());
                        syncResult.mSessionEvents.clear();
                    }
                    DailyUserDataBuilder.getInstance().buildDailyUserDataForFlash(mCurrentSession.getStartTime(), syncResult,
                            device.getSerialNumber(), mCurrentSession.importDataLog);
                } else {
                    if (CollectionUtils.isNotEmpty(syncResult.mTapEventSummarys) && !activityTaggingSupport && !streamingSupport) {
                        log("Device do not support activity tagging and streaming, tags: " + syncResult.mTapEventSummarys.size());
                        syncResult.mTapEventSummarys.clear();
                    }
                    mCurrentSession.getDevice().handleSyncedTapEvents(syncResult.mTapEventSummarys);
                    DailyUserDataBuilder.getInstance().buildDailyUserDataForShine(mCurrentSession.getStartTime(), syncResult,
                            device.getSerialNumber(), mCurrentSession.importDataLog);
                }
            }

            syncLogAfterCalculation(syncResult);
        }

        private void syncLogBeforeCalculation() {
            // An absent ActivityDay counts as 0 points. The value is stored on the session as
            // today's points, which GettingConfigState later uses as the point count written to
            // the device.
            DayRange today = PrometheusUtils.TODAY;
            ActivityDayQueryManager activityDayQueryManager = ActivityDayQueryManager.getInstance();
            ActivityDay activityDay = activityDayQueryManager.findActivityDayByDay(today.day);
            int todayPointInDevice = (activityDay == null) ? 0 : activityDay.getPoints();

            mCurrentSession.logPreSyncActivityPoints(todayPointInDevice);
            mCurrentSession.setTodayPoints(todayPointInDevice);
            log("Today's points before sync: " + todayPointInDevice);

            mCurrentSession.importDataLog.date = today.day;
            mCurrentSession.importDataLog.preSync = todayPointInDevice;
        }

        private void syncLogAfterCalculation(SyncResult syncResult) {
            DayRange today = PrometheusUtils.TODAY;
            ActivityDayQueryManager activityDayQueryManager = ActivityDayQueryManager.getInstance();
            ActivityDay activityDay = activityDayQueryManager.findActivityDayByDay(today.day);
            int todayPointInDevice = (activityDay == null) ? 0 : activityDay.getPoints();
            int todaySteps = (activityDay == null) ? 0 : activityDay.getSteps();

            // When nothing was imported, the session keeps the pre-sync points. postSync is
            // written either way, so the import log always holds both values.
            if (CollectionUtils.isEmpty(syncResult.mActivities)) {
                log("Save synced data. Nothing to import");
            } else {
                log("Today's points after sync: " + todayPointInDevice);
                log("Today's steps after Sync: " + todaySteps);
                mCurrentSession.setTodayPoints(todayPointInDevice);
            }

            mCurrentSession.importDataLog.postSync = todayPointInDevice;
        }

    }

    /**
     * Hands the raw data to the calculation task and waits. Its handlers keep the state in place
     * until onPostExecute picks the next state.
     */
    class SavingActivityDataState extends BleState {

        @Override
        public boolean onEnter() {
            new SyncedDataCalculationTask(mCurrentSession.activityData) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    SyncDataUploader.getInstance().startUploadAllData();
                    // The latency factor is in seconds and is converted to milliseconds for the
                    // handler: a latency of 3 schedules the refresh 3000 ms later.
                    fetchDataFromServerDelayed(FactorManager.readAutoRefreshFactorsFromPreferences().getLatency() * 1000);

                    // The connection is checked only after the calculation. A disconnect during it
                    // sends the chain straight to the pedometer update instead of OTA or
                    // configuration.
                    if (mCurrentSession.isConnected()) {
                        if (SyncCommunicator.this.shouldConsiderOta()) {
                            gotoState(new CheckingFirmwareState());
                        } else {
                            gotoState(new GettingConfigState());
                        }
                    } else {
                        SyncCommunicator.this.startUpdatePedometer();
                    }
                }
            }.execute();

            return true;
        }

        void fetchDataFromServerDelayed(int timeInMs) {
            MLog.i(TAG, "Fetch data from server delayed " + timeInMs);
            // The refresh of home data, pedometer and profile runs once the delay has passed,
            // whatever state the sync has reached by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MLog.i(TAG, "Start fetch data from server after sync");
                    HomeDataLoader.getInstance().refreshDataFromToday();
                    DataLoader.sharedInstance().fireLoadPedometerAfterSync();
                    ProfileDataLoader.getDefault().loadProfileData();
                }
            }, timeInMs);
        }


        @Override
        public int getTimeout() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect is absorbed here so the running calculation is not cut off;
            // onPostExecute then sees the lost connection and chooses the pedometer update.
            return true;
        }

    }


    class GettingActivityDataState extends BleState {

        @Override
        public boolean onEnter() {
            // Cleared on entry so hasActivities reflects only data delivered while in this state.
            mCurrentSession.activityData = null;
            mBleAdapter.startSyncing(SyncCommunicator.this);
            return true;
        }

        @Override
        public boolean handleOnDataReadProgressUpdate(float progress) {
            // Each progress report moves the deadline to 10 s from now, so a slow transfer
            // survives as long as progress keeps arriving.
            restartTimer(10000);
            return true;
        }

        @Override
        public boolean handleOnDataAllRead(List<SyncResult> syncedData) {
            mCurrentSession.activityData = syncedData;
            // After all data is read, the deadline becomes 30 s while completion is awaited. If
            // completion never comes, the timeout handler still saves the data.
            restartTimer(30000);
            return true;
        }

        @Override
        public boolean handleOnHardwareLogRead(byte[] hardwareLog) {
            mCurrentSession.hardwareLog = hardwareLog;
            restartTimer(10000);
            return true;
        }

        @Override
        public boolean handleOnDataReadCompleted(boolean success) {
            // Data already received is saved whether or not completion reported success. Without
            // data, a successful read continues without saving and a failed read ends with 91.
            if (hasActivities()) {
                saveActivities();
            } else {
                if (success) {
                    if (SyncCommunicator.this.shouldConsiderOta()) {
                        gotoState(new CheckingFirmwareState());
                    } else {
                        gotoState(new GettingConfigState());
                    }
                } else {
                    stop(91);
                }
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // Disconnect and timeout both keep any data that arrived; only when there is no data
            // do they end the sync, with 601 and 99 respectively.
            if (hasActivities()) {
                saveActivities();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (hasActivities()) {
                saveActivities();
            } else {
                stop(99);
            }
            return true;
        }

        private boolean hasActivities() {
            return mCurrentSession.activityData != null;
        }

        private void saveActivities() {
            gotoState(new SavingActivityDataState());
        }

    }

    class SettingConnectionParametersState extends BleState {

        @Override
        public boolean onEnter() {
            // The device's connection parameters are logged and converted by FactorManager before
            // being sent.
            ConnectionParams connectionParams = mCurrentSession.getDevice().getConnectionParams();
            log(FactorManager.stringOf(connectionParams));
            ShineConnectionParameters params = FactorManager.buildParams(connectionParams);
            mBleAdapter.startSettingConnectionParams(params);
            return true;
        }

        @Override
        public int getTimeout() {
            return 15000;
        }

        @Override
        public boolean handleOnSetConnectionParameterCompleted(boolean success) {
            // The outcome is ignored: both success and failure go on to read activity data.
            startGetActivityData();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // Waits at most 15 s; a timeout ends the sync with 81.
            stop(81);
            return true;
        }

        private void startGetActivityData() {
            gotoState(new GettingActivityDataState());
        }

    }

    class ConfirmingTagOutState extends BleState {

        @Override
        public boolean onEnter() {
            // The user is asked only when the app UI is visible. A positive answer continues to
            // connection parameters; a negative one ends with 2.
            if (mUserInput.isUserVisible()) {
                mUserInput.confirm(getContext().getString(R.string.alert_ignore_tagin_title, mCurrentSession.getDevice().getName()),
                        getContext().getString(R.string.ignore_tagin), new UserInput.ConfirmCallback() {

                            @Override
                            public void onPositive() {
                                log("User confirm to continue syncing");
                                gotoState(new SettingConnectionParametersState());
                            }

                            @Override
                            public void onNegative() {
                                log("User confirm to terminate syncing");
                                stop(2);
                            }

                        });
            } else {
                // With no visible UI, the answer counts as no. stop is posted at the front of the
                // handler queue, so it runs after onEnter has returned instead of during entry.
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        // If the user is not in the foreground, consider that the user said NO
                        log("App UI not visible, consider as user said NO");
                        stop(2);
                    }
                });
            }
            return true;
        }

        @Override
        public void onExit() {
            // Cancels any pending confirmation whenever the state is left, for example after a
            // disconnect.
            mUserInput.cancelConfirm();
        }

        @Override
        public int getTimeout() {
            // No practical timeout: the state waits for the user's answer or a disconnect.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

    }

    class GettingConfigCheckTagStatusState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            mBleAdapter.startGettingDeviceConfiguration();
            return true;
        }

        @Override
        public boolean handleOnGetConfigurationCompleted(boolean success, Hashtable<ShineProperty, Object> values) {
            if (success) {
                ConfigurationSession session = (ConfigurationSession) values.get(ShineProperty.SHINE_CONFIGURATION_SESSION);
                ShineConfiguration sdkResp = session.mShineConfiguration;
                // A tagging state of 1 is logged as tagged in: foreground-quiet syncs carry on
                // directly, and other types ask the user. Any other value goes straight to
                // connection parameters.
                byte state = sdkResp.mActivityTaggingState;
                if (state == 1) {
                    log("Device currently TAGGED IN");
                    if (ignoreTaggedInDirectly()) {
                        log("Ignore TAGGED IN directly");
                        gotoState(new SettingConnectionParametersState());
                    } else {
                        log("Ask user whether continue to sync");
                        gotoState(new ConfirmingTagOutState());
                    }
                } else {
                    log("Device currently not TAGGED IN");
                    gotoState(new SettingConnectionParametersState());
                }
            } else {
                // A failed read goes to retryOrFatal with 101, a timeout ends with 109 and a
                // disconnect with 601.
                retryOrFatal(101);
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(109);
            return true;
        }

    }

    class GettingConfigState extends BleState {

        /**
         * True only while the mapping-type read is outstanding, so a timeout reports 229 for that
         * step and 109 for the configuration read.
         */
        private boolean mGettingMappingType;

        @Override
        public boolean onEnter() {
            // Firmware flagged isTripleTapConflicting reads the mapping type first; the
            // configuration read then starts from that read's completion handler.
            if (mCurrentSession.getDevice().getFirmwareVersion().isTripleTapConflicting()) {
                log("Get mapping type first");
                mBleAdapter.startGettingMappingType();
                mGettingMappingType = true;
            } else {
                mBleAdapter.startGettingDeviceConfiguration();
            }
            return true;
        }

        @Override
        public boolean handleOnGettingMappingTypeCompleted(boolean success, Hashtable<ShineProperty, Object> values) {
            if (success) {
                MappingType mappingType = (MappingType) values.get(ShineProperty.MAPPING_TYPE);
                byte mappingTypeValue = mappingType.getValue();
                DeviceCacheManager.getInstance()
                        .setTripleTapMappedToActivityTagging(mCurrentSession.getDevice().getSerialNumber(),
                                mappingTypeValue == 2);
                log("Get mapping type success: " + mappingTypeValue);
            } else {
                log("Get mapping type failed");
            }
            mGettingMappingType = false;
            // The timer is restarted so the configuration read gets a full timeout of its own
            // rather than whatever the mapping read left.
            restartTimer(getTimeout());
            mBleAdapter.startGettingDeviceConfiguration();
            return true;
        }

        @Override
        public boolean handleOnGetConfigurationCompleted(boolean success, Hashtable<ShineProperty, Object> values) {
            Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
            // -1 marks an unknown device count when the read fails, so setDeviceConfiguration
            // cannot adopt it, yet the configuration is still written.
            int deviceActivityPoint = -1;
            if (success) {
                ConfigurationSession session = (ConfigurationSession) values.get(ShineProperty.SHINE_CONFIGURATION_SESSION);
                ShineConfiguration sdkResp = session.mShineConfiguration;
                deviceActivityPoint = (int) sdkResp.mActivityPoint;
                log("Device config: point=" + deviceActivityPoint + ", battery=" + sdkResp.mBatteryLevel + ", clockState=" + sdkResp.mClockState + ", goal=" + sdkResp.mGoalValue);
                pedometer.setBatteryLevel(sdkResp.mBatteryLevel);
                pedometer.saveOrUpdate();
            }
            setDeviceConfiguration(pedometer, deviceActivityPoint);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // On disconnect or timeout, non-strict syncs skip to the pedometer update, while
            // SET_CONFIG syncs stop.
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(mGettingMappingType ? 229 : 109);
            }
            return true;
        }

        private void setDeviceConfiguration(Pedometer pedometer, int deviceActivityPoint) {
            long todayPoint = mCurrentSession.getTodayPoints();
            ActivityDay today = ActivityDayQueryManager.getInstance().findActivityDayByDay(PrometheusUtils.TODAY.day);
            ShineConfiguration shineConfiguration = buildShineConfig(pedometer, todayPoint, today);
            mCurrentSession.logAccumulatedPoint((int) shineConfiguration.mActivityPoint);
            mCurrentSession.logDevicePoint(deviceActivityPoint);
            // The device's own count is kept when it is positive, below twice the goal and above
            // the calculated count. With a goal of 1000 and a calculated 400, a device count of
            // 600 replaces it and is reported as an issue. A count of 2500 exceeds 2000 and is
            // ignored, as is any count not above 400.
            if (deviceActivityPoint > 0
                    && deviceActivityPoint < shineConfiguration.mGoalValue * 2L
                    && deviceActivityPoint > shineConfiguration.mActivityPoint) {
                UserEventManager.sharedInstance().trackIssue("StrategyDisplayProgress",
                        "calculated point=" + shineConfiguration.mActivityPoint
                                + ", point in device=" + deviceActivityPoint);
                shineConfiguration.mActivityPoint = deviceActivityPoint;
            }
            // Set to 0 whatever was read, so the configuration sent carries tagging state 0 even
            // after a user chose to sync a tagged-in device.
            shineConfiguration.mActivityTaggingState = 0;
            gotoState(new SettingConfigState(shineConfiguration));
        }

        /**
         * The goal comes from the last saved settings. Clock state and the triple-tap flag come
         * from the pedometer record, the flag being 1 when the bookmark state is on. Points come
         * from the session's today value when it is 0 or more, otherwise today's stored points,
         * otherwise 0.
         */
        private ShineConfiguration buildShineConfig(Pedometer profile, long todayPoint, ActivityDay today) {
            ShineConfiguration shineConfig = new ShineConfiguration();
            Settings settings = SettingsService.getInstance().getLastSettings();

            shineConfig.mGoalValue = settings.getActivityGoal();
            shineConfig.mClockState = (byte) profile.getClockState();
            shineConfig.mTripleTapState = BookmarkState.isBookmarkOn(profile.getBookmarkState())
                    ? (byte) 1 : (byte) 0;
            if (todayPoint >= 0) {
                shineConfig.mActivityPoint = todayPoint;
            } else if (today != null) {
                shineConfig.mActivityPoint = today.getPoints();
            } else {
                shineConfig.mActivityPoint = 0;
            }
            log("Set shine config: clockState: " + shineConfig.mClockState + ", bookmarkState: "
                    + shineConfig.mTripleTapState + ", goalValue: " + shineConfig.mGoalValue + ", point: "
                    + shineConfig.mActivityPoint);

            return shineConfig;
        }

    }

    class SettingConfigState extends BleCommunicator<SyncSession>.TwoShotState {

        private ShineConfiguration mShineConfiguration;

        public SettingConfigState(ShineConfiguration config) {
            mShineConfiguration = config;
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.startSettingDeviceConfig(mShineConfiguration);
            return true;
        }

        @Override
        public boolean handleOnSetConfigurationCompleted(boolean success) {
            // A failure matters only for SET_CONFIG syncs, which go to retryOrFatal with 111;
            // other types continue to alarms as if the write had succeeded.
            if (success || ignoreSettingConfigurationsFailure()) {
                gotoState(new SettingAlarmState());
            } else {
                retryOrFatal(111);
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // A non-strict timeout here records no failure code before jumping to the pedometer
            // update, unlike the alarm and later states, which record one.
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(119);
            }
            return true;
        }

    }

    class SettingAlarmState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            // The work is posted at the front of the handler queue, so it runs after onEnter
            // returns and ahead of other queued work.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setAlarmIfSupported();
                }
            });
            return true;
        }

        // Runs after the device configuration has been set
        private void setAlarmIfSupported() {
            // Alarms are looked up by the pedometer's server id and passed to setAlarms. The
            // clear-all and single-alarm completion handlers both lead on to notifications.
            // Devices without alarm support move straight there.
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.ALARM)) {
                Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
                List<Alarm> alarms = AlarmManager.getInstance().getAlarmsOfSpecifiedPedometer(pedometer.getServerId());
                setAlarms(alarms);
            } else {
                log("Alarm not supported, skip");
                startSetNotification();
            }
        }

        @Override
        public boolean handleOnClearAllAlarmsCompleted(boolean success) {
            // Either completion moves on. Only SET_CONFIG syncs send a failure to retryOrFatal,
            // with 126 for clearing and 125 for a single alarm.
            if (success || ignoreSettingConfigurationsFailure()) {
                startSetNotification();
            } else {
                retryOrFatal(126);
            }
            return true;
        }

        @Override
        public boolean handleOnSettingSingleAlarmCompleted(boolean success) {
            if (success || ignoreSettingConfigurationsFailure()) {
                startSetNotification();
            } else {
                retryOrFatal(125);
            }
            return true;
        }

        private void startSetNotification() {
            gotoState(new SettingNotificationState());
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // A non-strict timeout records 129 and abandons the remaining settings by going to the
            // pedometer update.
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(129);
                startUpdatePedometer();
            } else {
                stop(129);
            }
            return true;
        }

    }

    class SettingNotificationState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setNotificationIfSupported();
                }
            });
            return true;
        }

        private void setNotificationIfSupported() {
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.NOTIFICATION)) {
                Pedometer oldPedometer = mCurrentSession.getDevice().getPedometer();
                // callAlert decides whether call and text notifications are enabled or disabled;
                // the matching completion handler continues the chain.
                mBleAdapter.setCallTextNotificationEnabled(oldPedometer.callAlert);
                log((oldPedometer.callAlert ? "Enable" : "Disable") + "notification");
            } else {
                log("Notification not supported, skip");
                startSetInactiveNudge();
            }
        }

        @Override
        public boolean handleOnEnablingCallTextNotificationCompleted(boolean success) {
            // Failures use 135 when enabling and 136 when disabling, and a timeout uses 139.
            if (success || ignoreSettingConfigurationsFailure()) {
                startSetInactiveNudge();
            } else {
                retryOrFatal(135);
            }
            return true;
        }

        @Override
        public boolean handleOnDisableCallTextNotificationCompleted(boolean success) {
            if (success || ignoreSettingConfigurationsFailure()) {
                startSetInactiveNudge();
            } else {
                retryOrFatal(136);
            }
            return true;
        }

        private void startSetInactiveNudge() {
            gotoState(new SettingInactiveNudgeState());
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(139);
                startUpdatePedometer();
            } else {
                stop(139);
            }
            return true;
        }

    }

    class SettingInactiveNudgeState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setInactiveNudgeIfSupported();
                }
            });
            return true;
        }

        private void setInactiveNudgeIfSupported() {
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.MOVE)) {
                Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
                // The pedometer's inactiveAlert flag, start offset, end offset and gap are sent in
                // a single call.
                mBleAdapter.setInactiveNudge(pedometer.inactiveAlert, pedometer.startOffsetSecs, pedometer.endOffsetSecs,
                        pedometer.gapSecs);
            } else {
                log("Inactive nudge not supported, skip");
                goToNextState();
            }
        }

        @Override
        public boolean handleOnSetInactivityNudgeCompleted(boolean success) {
            if (success || ignoreSettingConfigurationsFailure()) {
                goToNextState();
            } else {
                retryOrFatal(141);
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(149);
                startUpdatePedometer();
            } else {
                stop(149);
            }
            return true;
        }

        /**
         * Lap-counting devices with the bookmark on set the activity type directly. Otherwise,
         * firmware that supports licensed lap counting checks the license first. All remaining
         * devices go to the pedometer update.
         */
        private void goToNextState() {
            Device device = mCurrentSession.getDevice();
            if (device.supportSettingsElement(SettingsElement.LAP_COUNTING) && BookmarkState.isBookmarkOn(device.getBookmarkState())) {
                gotoState(new SetActivityTypeState());
            } else if (device.getFirmwareVersion().supportLicensedLapCounting()) {
                gotoState(new GetLapCountingLicenseState());
            } else {
                startUpdatePedometer();
            }
        }

    }

    private class SetActivityTypeState extends BleState {

        @Override
        public boolean onEnter() {
            // The activity type comes from the current settings.
            ActivityType type = Settings.currentSettings().getSdkActivityType();
            log("activityType: " + type);
            mBleAdapter.setActivityType(type);
            return true;
        }

        @Override
        public boolean handleOnSetActivityType(boolean success) {
            // A failed write records 241, but the sync continues to the pedometer update whatever
            // the sync type.
            if (!success) {
                mCurrentSession.addFailureCode(241);
            }
            startUpdatePedometer();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(249);
                startUpdatePedometer();
            } else {
                stop(249);
            }
            return false;
        }

    }

    private class GetLapCountingLicenseState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            mBleAdapter.getLapCountingStatus();
            return true;
        }

        @Override
        public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> values) {
            String deviceSerialNumber = mCurrentSession.getDevice().getSerialNumber();
            if (success) {
                ShineLapCountingStatus status = (ShineLapCountingStatus) values.get(ShineProperty.LAP_COUNTING_STATUS);
                MLog.i(TAG,
                        String.format(Locale.getDefault(), "license=%s, free=%d, mode=%d, countDownTime=%d, ",
                                status.getLicenseStatus(), status.getTrialCounter(), status.getLapCountingMode(), status.getTimeout()));
                // The used free-trial count is stored for the device before the license status is
                // examined.
                LapCountingManager.getInstance().setUsedFreeTrialCount(deviceSerialNumber, status.getTrialCounter());
                // License status 0 sends the flow to the server for a license. Any other value
                // marks the license as applied locally and goes on to the activity type. A failed
                // read records 191 and also goes on.
                if (status.getLicenseStatus().getValue() == 0) {
                    gotoState(new GetLapCountingLicenseOnServerState());
                } else {
                    LapCountingManager.getInstance().setLicenseStateAsApplied(deviceSerialNumber);
                    gotoState(new SetActivityTypeState());
                }
            } else {
                mCurrentSession.addFailureCode(191);
                gotoState(new SetActivityTypeState());
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(199);
                startUpdatePedometer();
            } else {
                stop(199);
            }
            return true;
        }

    }

    private class GetLapCountingLicenseOnServerState extends BleState {

        @Override
        public boolean onEnter() {
            Device device = mCurrentSession.getDevice();
            String deviceSerialNumber = device.getSerialNumber();
            // Devices whose license is free ask the server to generate one with item type 1.
            // Others fetch their existing licenses and look for a non-empty one of type 1.
            if (device.isLapCountingLicenseFree()) {
                APIClient.LicenseApi.generateLicense(deviceSerialNumber, 1,
                        new RequestListener<GetLicenseRequest>() {
                            @Override
                            public void onResponse(GetLicenseRequest getLicenseRequest) {
                                // Responses are acted on only while this state is still current,
                                // so a reply that arrives after a disconnect or other transition
                                // is dropped.
                                if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                                    if (!TextUtils.isEmpty(getLicenseRequest.license)) {
                                        log("license generated on server: " + getLicenseRequest.license);
                                        gotoState(new ApplyLapCountingLicenseState(getLicenseRequest.license));
                                    } else {
                                        log("license empty!");
                                        gotoState(new SetActivityTypeState());
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                                    log("generate License error");
                                    // Server errors record 501 and continue to the activity type
                                    // instead of ending the sync.
                                    mCurrentSession.addFailureCode(501);
                                    gotoState(new SetActivityTypeState());
                                }
                            }
                        });
            } else {
                APIClient.LicenseApi.getLicense(deviceSerialNumber, new RequestListener<GetLicenseRequest>() {
                    @Override
                    public void onResponse(GetLicenseRequest getLicenseRequest) {
                        if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                            boolean findLicense = false;
                            // The first type-1 feature with a non-empty license is applied and
                            // empty ones are skipped; if none is found, the flow continues to the
                            // activity type.
                            for (FeatureLicense item : getLicenseRequest.features) {
                                if (1 == item.itemType) {
                                    if (!TextUtils.isEmpty(item.license)) {
                                        log("found license on server: " + item.license);
                                        findLicense = true;
                                        gotoState(new ApplyLapCountingLicenseState(item.license));
                                        break;
                                    } else {
                                        log("license empty!");
                                    }
                                }
                            }
                            if (!findLicense) {
                                gotoState(new SetActivityTypeState());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                            log("get License error");
                            mCurrentSession.addFailureCode(501);
                            gotoState(new SetActivityTypeState());
                        }

                    }
                });
            }

            return true;
        }

        @Override
        public int getTimeout() {
            // No practical timer: the network callbacks or a disconnect end this state.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return false;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

    }

    private class ApplyLapCountingLicenseState extends BleCommunicator<SyncSession>.TwoShotState {

        private String mLicense;

        private ApplyLapCountingLicenseState(String license) {
            mLicense = license;
        }

        @Override
        public boolean onEnter() {
            // Marked pending before the write, so the local state shows a license in flight even
            // if the sync ends before confirmation.
            LapCountingManager.getInstance().setLicenseStateAsPending(mCurrentSession.getDevice().getSerialNumber());
            // The license string is converted to bytes with ConvertUtils before it is sent.
            mBleAdapter.setLapCountingLicense(ConvertUtils.stringToBytes(mLicense));
            return true;
        }

        @Override
        public boolean handleOnSetLapCountingLicense(boolean success) {
            // A successful write is verified by reading the status again; a failed write records
            // 211 and continues to the activity type.
            if (success) {
                gotoState(new GetLapCountingLicenseAfterApplyState());
            } else {
                mCurrentSession.addFailureCode(211);
                gotoState(new SetActivityTypeState());
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(219);
                startUpdatePedometer();
            } else {
                stop(219);
            }
            return true;
        }

    }

    private class GetLapCountingLicenseAfterApplyState extends BleCommunicator<SyncSession>.TwoShotState {

        @Override
        public boolean onEnter() {
            mBleAdapter.getLapCountingStatus();
            return true;
        }

        @Override
        public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> values) {
            String deviceSerialNumber = mCurrentSession.getDevice().getSerialNumber();
            if (success) {
                ShineLapCountingStatus status = (ShineLapCountingStatus) values.get(ShineProperty.LAP_COUNTING_STATUS);
                MLog.i(TAG,
                        String.format(Locale.getDefault(), "license=%s, free=%d, mode=%d, countDownTime=%d, ",
                                status.getLicenseStatus(), status.getTrialCounter(), status.getLapCountingMode(), status.getTimeout()));
                LapCountingManager.getInstance().setUsedFreeTrialCount(deviceSerialNumber, status.getTrialCounter());
                // Status 1 confirms the license as applied; status 0 means it did not take and
                // records 211; other values change nothing. Every outcome, including a failed read
                // recorded as 191, continues to the activity type.
                if (status.getLicenseStatus().getValue() == 1) {
                    LapCountingManager.getInstance().setLicenseStateAsApplied(deviceSerialNumber);
                }
                if (status.getLicenseStatus().getValue() == 0) {
                    mCurrentSession.addFailureCode(211);
                }
            } else {
                mCurrentSession.addFailureCode(191);
            }
            gotoState(new SetActivityTypeState());
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            if (ignoreSettingConfigurationsFailure()) {
                // A disconnect here also records 191 before the pedometer update.
                mCurrentSession.addFailureCode(191);
                startUpdatePedometer();
            } else {
                stop(601);
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            if (ignoreSettingConfigurationsFailure()) {
                mCurrentSession.addFailureCode(199);
                startUpdatePedometer();
            } else {
                stop(199);
            }
            return true;
        }

    }

    class CheckingFirmwareState extends BleState {

        @Override
        public boolean onEnter() {
            // The check is posted at the front of the handler queue, so it runs after onEnter has
            // returned.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    checkFirmware();
                }
            });
            return true;
        }

        @Override
        public int getTimeout() {
            return 15000;
        }

        @Override
        public boolean handleDelay() {
            checkFirmware();
            return true;
        }

        /**
         * Polls once a second while the download service is still checking; handleDelay calls back
         * here. Polling continues until the check ends or the 15 s state timeout moves on to
         * configuration.
         */
        public void checkFirmware() {
            if (FirmwareDownloadService.sharedInstance().isCheckingFirmware()) {
                log("Still checking firmware, wait 1 second");
                delay(1000);
            } else {
                log("Firmware checking finish");
                validateFirmwareAndConsiderStartOta();
            }
        }

        protected void validateFirmwareAndConsiderStartOta() {
            boolean shouldStartOta = false;
            int firmwareStatus = getFirmwareStatus();
            // A positive status starts OTA, a negative one skips it as not ready, and 0 means up
            // to date. The connection is checked last, so a lost device goes to the pedometer
            // update whatever the status.
            if (firmwareStatus > 0) {
                log("Firmware ready");
                shouldStartOta = true;
            } else if (firmwareStatus < 0) {
                log("Firmware not ready, skip OTA!");
            } else {
                log("Firmware is update to date, no need to OTA!");
            }
            if (mCurrentSession.isConnected()) {
                if (shouldStartOta) {
                    gotoState(new OtaingState());
                } else {
                    gotoState(new GettingConfigState());
                }
            } else {
                log("Already unexpected disconnected, just update pedometer");
                startUpdatePedometer();
            }
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect while checking skips both OTA and configuration.
            startUpdatePedometer();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // A timeout while still checking skips OTA and continues with configuration, or with
            // the pedometer update if the device is gone.
            log("Firmware checking timeout");
            if (mCurrentSession.isConnected()) {
                gotoState(new GettingConfigState());
            } else {
                startUpdatePedometer();
            }
            return true;
        }

    }

    class OtaingState extends BleState {

        @Override
        public boolean onEnter() {
            byte[] firmwareData = FirmwareDownloadService.getLatestFirmwareData();
            log("OTA-ing..." + firmwareData.length + " bytes");
            // The session is flagged as OTA-ing and listeners are notified before the latest
            // firmware bytes are sent, with this communicator as the progress callback.
            mCurrentSession.setOtaing(true);
            mCommunicateManager.notifyOtaStart(mCurrentSession.getDevice().getSerialNumber());
            mBleAdapter.startOta(firmwareData, SyncCommunicator.this);
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_firmware_update_try");
            return true;
        }

        @Override
        public int getTimeout() {
            return 15000;
        }

        @Override
        public boolean handleOnOtaProgressUpdate(float progress) {
            mCurrentSession.setLastOtaProgress(progress);
            mCommunicateManager.notifyOtaProgressUpdate(mCurrentSession.getDevice().getSerialNumber(), progress);
            // Each progress report restarts the 15 s timer, so the timeout fires only after 15 s
            // without progress.
            restartTimer(getTimeout());
            return true;
        }

        @Override
        public boolean handleOnOtaCompleted(boolean success) {
            mCurrentSession.setOtaing(false);
            rescanAfterOta(success);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect or timeout counts as a failed update, and a timeout also records 159.
            // All outcomes go to rescanning.
            rescanAfterOta(false);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            mCurrentSession.addFailureCode(159);
            rescanAfterOta(false);
            return true;
        }

        /**
         * Logs success or failure, ends the OTA notification, then scans for the device again in
         * every case.
         */
        private void rescanAfterOta(boolean success) {
            UserEventManager.sharedInstance().logEvent(success ? "m_evlaria_event_firmware_update_success" : "m_evlaria_event_firmware_update_fail");
            mCommunicateManager.notifyOtaEnd(mCurrentSession.getDevice().getSerialNumber());
            gotoState(new FindingAfterOtaState());
        }

    }

    class FindingAfterOtaState extends BleState {

        @Override
        public boolean onEnter() {
            // The profile is closed first, then scanning waits 5 s through delay. The 20 s timer
            // is restarted at the same moment, so about 15 s remain for the scan itself.
            closeShineProfile();
            log("Delay 5s");
            delay(5 * 1000);
            restartTimer(getTimeout());
            return true;
        }

        @Override
        public void onExit() {
            // Scanning is stopped on every exit, whether the device was found or the timer ran
            // out.
            mBleAdapter.stopScanning();
        }

        @Override
        public int getTimeout() {
            return 20000;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleDelay() {
            // If scanning cannot start, code 15 is recorded and the sync falls back to the
            // pedometer update.
            if (!mBleAdapter.startScanning()) {
                log("Start scanning failed");
                mCurrentSession.addFailureCode(15);
                startUpdatePedometer();
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceScanned(ShineDevice device, int rssi) {
            // Only a scanned device with this session's serial number is accepted. It replaces the
            // session's SDK device so the reconnect uses the newly scanned instance.
            if (device != null && !TextUtils.isEmpty(device.getSerialNumber())) {
                if (device.getSerialNumber().equals(mCurrentSession.getDevice().getSerialNumber())) {
                    log("Found the device after OTA");
                    mCurrentSession.setSdkDevice(device);
                    gotoState(new ConnectingDeviceAfterOta());
                }
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            log("Can not find device after OTA");
            // Not finding the device within the timeout records 29 and ends with the pedometer
            // update.
            mCurrentSession.addFailureCode(29);
            startUpdatePedometer();
            return true;
        }

    }

    class ConnectingDeviceAfterOta extends BleState {

        @Override
        public boolean onEnter() {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            return true;
        }

        /**
         * A connect call that fails at once records 41 and goes to the pedometer update; otherwise
         * the result is awaited in handleOnDeviceConnected for up to 45 s.
         */
        private void connect() {
            ShineDevice device = mCurrentSession.getSdkDevice();
            log("Try to connect profile: sn=" + device.getSerialNumber() + ", mac=" + device.getAddress());
            if (!mBleAdapter.connectDevice(device, getContext())) {
                log("Connect failed immediately");
                mCurrentSession.addFailureCode(41);
                startUpdatePedometer();
            }
        }

        @Override
        public int getTimeout() {
            return 45000;
        }

        @Override
        public boolean handleOnDeviceConnected() {
            log("Device state changed: after oad, connected to " + mCurrentSession.getSdkDevice().getSerialNumber() + " - " +
                    mCurrentSession.getDevice().getFirmwareRevisionString() + " deviceModel " +
                    mCurrentSession.getDevice().getModelNumber());

            // After reconnecting, the chain resumes at reading configuration, so settings are
            // written to the updated firmware; activity data is not read again.
            gotoState(new GettingConfigState());
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect while connecting stops with 41, whereas a timeout records 49 and still
            // updates the pedometer.
            stop(41);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            mCurrentSession.addFailureCode(49);
            startUpdatePedometer();
            return true;
        }

    }

}
