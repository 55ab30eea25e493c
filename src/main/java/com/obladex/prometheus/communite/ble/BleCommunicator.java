/*
 * Bridges the BLE SDK callbacks to the session state machine of one tracker. Each SDK callback
 * becomes a small lambda posted to mHandler, where dispatch offers it to mBleCallback and then, if
 * that hook does not consume it, to the current state; results with no hook method go straight to
 * the state through postToState. A connection change updates the session's connected flag before
 * the hook or state sees it, and a successful get-configuration result stores the battery level
 * first. Subclasses also get shared helpers: closing the profile, a firmware status check, writing
 * the one alarm the tracker holds, and a state that retries once.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlaria.ble.shine.ActionID;
import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProfile;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.util.MutableBoolean;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.ShineFirmware;
import com.obladex.prometheus.service.AlarmManager;
import com.obladex.prometheus.service.FirmwareDownloadService;

import java.util.Hashtable;
import java.util.List;

/**
 * Talks to one tracker through a BleAdapter. Every SDK callback is posted to mHandler, so the
 * states only ever run on the communicator's thread, and is handed to the current state. An
 * optional BleCallback sees each event first; when it returns true the state does not see it.
 */
public abstract class BleCommunicator<S extends BleSession> extends Communicator<BleState, S>
        implements BleSdkCallback {

    /**
     * The bundle key whose float value onSyncDataRead reads as the read progress.
     */
    private static final String SYNC_PROGRESS_KEY = "com.evlaria.ble.Shine.ShineProfile.syncProgressDataKey";

    /**
     * Created once in the constructor and used for every command the communicator sends.
     */
    protected BleAdapter mBleAdapter;
    /**
     * Null unless a subclass sets it; while null, every event goes to the current state.
     */
    protected BleCallback mBleCallback;

    public BleCommunicator(Context context) {
        super(context);
        // The communicator is passed in all four listener positions, and SDK results come back
        // through the BleSdkCallback methods below.
        mBleAdapter = new BleAdapter(this, this, this, this, context);
    }

    @Override
    protected void onStop(int failureCode) {
        super.onStop(failureCode);
        // The adapter is told only after the base class has finished its stop handling.
        mBleAdapter.notifySessionStop();
    }

    protected void closeShineProfile() {
        // The log line appears only when close reports true, but the connected flag below is
        // cleared either way.
        if (mBleAdapter.close()) {
            log("Profile closed");
        }
        if (mCurrentSession != null) {
            mCurrentSession.setConnected(false);
        }
    }

    /**
     * Reads the connected tracker's firmware and model into the session device, then lets the
     * current state act on the connection.
     */
    protected boolean handleOnDeviceConnected() {
        mCurrentSession.setConnected(true);
        mCurrentSession.getDevice().refreshWithConnectedBleDevice(mBleAdapter);
        log("Connected, firmware " + mCurrentSession.getDevice().getFirmwareRevisionString());
        // A false return means no one handled the event; the caller logs that, since this path
        // does not go through dispatch.
        if (mBleCallback != null && mBleCallback.handleOnDeviceConnected()) {
            return true;
        }
        return mCurrentSession.getState().handleOnDeviceConnected();
    }

    protected void handleOnDeviceDisconnected() {
        mCurrentSession.setConnected(false);
        // The failure code is copied before dispatch so the hook or state handling the disconnect
        // can read it from the session.
        mCurrentSession.setConnectingFailureCode(mBleAdapter.getConnectingFailureCode());
        dispatch("disconnected", c -> c.handleOnDeviceDisconnected());
    }

    /**
     * 1 when a newer firmware for the device's model is downloaded and ready, -1 when a newer one
     * is known but its data is not ready, 0 when the device is up to date or nothing is known.
     */
    protected int getFirmwareStatus() {
        Device device = mCurrentSession.getDevice();
        ShineFirmware latest = FirmwareDownloadService.sharedInstance().getLatestFirmware();
        // For example, a latest firmware for model X with version 1.2 against a device of model X
        // on 1.1 passes on; a null latest firmware, a different model, or an equal version string
        // all give 0. TextUtils.equals treats two nulls as equal.
        if (latest == null || !TextUtils.equals(latest.getModelNumber(), device.getModelNumber())
                || TextUtils.equals(latest.getVersionNumber(), device.getFirmwareRevisionString())) {
            return 0;
        }
        log("Latest firmware " + latest.getVersionNumber() + ", device has " + device.getFirmwareRevisionString());
        // Version strings are only compared for equality, so any different version counts as newer
        // here.
        return FirmwareDownloadService.getLatestFirmwareData() != null ? 1 : -1;
    }

    /**
     * The tracker holds one alarm: the first enabled one is written, or all alarms are cleared
     * when there is none. A one-time alarm (repeat type 0) that has already gone off since it was
     * set is cleared as well.
     */
    protected void setAlarms(List<Alarm> alarms) {
        Alarm alarm = null;
        if (alarms != null) {
            // The first enabled alarm in list order is chosen; a null list is treated like one
            // with no enabled alarm.
            for (Alarm a : alarms) {
                if (a.enabled) {
                    alarm = a;
                    break;
                }
            }
        }
        if (alarm != null && alarm.repeatType == 0) {
            long now = DateUtil.getCurrentTimeInSeconds();
            long setTime = AlarmManager.getTimeWhenNonRepetitiveAlarmSet(alarm.timeOffsetSecs);
            // A stored set time of 0 means none was recorded yet, so the current time is saved as
            // the set time and the alarm is written.
            if (setTime == 0) {
                AlarmManager.saveTimeWhenNonRepetitiveAlarmSet(alarm.timeOffsetSecs);
            } else if (AlarmManager.expectedAlarmTimeInSecs(setTime, alarm.timeOffsetSecs) < now) {
                log("One-time alarm already went off");
                alarm = null;
            }
        }
        if (alarm == null) {
            log("Clear all alarms");
            mBleAdapter.clearAllAlarms();
        } else {
            log("Set alarm at " + alarm.timeOffsetSecs);
            // The offset is stored on the session before the write is sent.
            mCurrentSession.mNonRepetitiveAlarmTimeOffsetInSecs = alarm.timeOffsetSecs;
            mBleAdapter.setSingleAlarm(alarm.getAlarmSettings());
        }
    }

    /**
     * A call on the hook; because dispatch passes event::handle on as a StateEvent, a BleState
     * must also be a BleCallback.
     */
    private interface Event {
        boolean handle(BleCallback callback);
    }

    private interface StateEvent {
        boolean handle(BleState state);
    }

    /**
     * Hands an event to the optional callback, then to the current state.
     */
    private void dispatch(String name, Event event) {
        // The hook gets the event first; a true return ends the dispatch here.
        if (mBleCallback != null && event.handle(mBleCallback)) {
            return;
        }
        dispatchToState(name, event::handle);
    }

    private void dispatchToState(String name, StateEvent event) {
        // Events that arrive after the session ended are logged and dropped.
        if (mCurrentSession == null) {
            logNoCurrentSession(name);
            return;
        }
        BleState state = mCurrentSession.getState();
        // A missing state or a false return is only logged; the event is not queued or retried.
        if (state == null || !event.handle(state)) {
            log("[EVENT] " + name + " not handled in " + state);
        }
    }

    private void post(String name, Event event) {
        // The session and state are read when the posted task runs on the handler, not when the
        // SDK calls back.
        mHandler.post(() -> dispatch(name, event));
    }

    private void postToState(String name, StateEvent event) {
        mHandler.post(() -> dispatchToState(name, event));
    }

    @Override
    public void onScanResult(ShineDevice device, int rssi) {
        post("scanned", c -> c.handleOnDeviceScanned(device, rssi));
    }

    @Override
    public void onConnectedShinesRetrieved(List<ShineDevice> devices) {
        // There is no hook method for this result, so it goes straight to the state.
        postToState("retrieved", s -> s.handleOnRetrieveConnectedDevices(devices));
    }

    @Override
    public void onConnectionStateChanged(ShineProfile shineProfile, ShineProfile.State state) {
        // The null session check runs inside the posted task; any state other than CONNECTED,
        // DISCONNECTED or CLOSED is ignored without a log.
        mHandler.post(() -> {
            if (mCurrentSession == null) {
                logNoCurrentSession("connection " + state);
            } else if (state == ShineProfile.State.CONNECTED) {
                if (!handleOnDeviceConnected()) {
                    log("[EVENT] connected not handled in " + mCurrentSession.getState());
                }
            } else if (state == ShineProfile.State.DISCONNECTED || state == ShineProfile.State.CLOSED) {
                handleOnDeviceDisconnected();
            }
        });
    }

    @Override
    public void onConfigCompleted(ActionID actionID, ShineProfile.ActionResult result, Hashtable<ShineProperty, Object> data) {
        // Any result other than SUCCEEDED counts as a failure.
        boolean success = result == ShineProfile.ActionResult.SUCCEEDED;
        String name = actionID + " " + result;
        switch (actionID) {
            case GET_CONFIGURATION:
                mHandler.post(() -> {
                    if (success && mCurrentSession != null) {
                        // The battery is stored only on success with a live session, before the
                        // hook or state sees the result.
                        ConfigurationSession session = (ConfigurationSession) data.get(ShineProperty.SHINE_CONFIGURATION_SESSION);
                        mCurrentSession.setBattery(session.mShineConfiguration.mBatteryLevel);
                    }
                    dispatch(name, c -> c.handleOnGetConfigurationCompleted(success, data));
                });
                break;
            case SET_CONFIGURATION:
                post(name, c -> c.handleOnSetConfigurationCompleted(success));
                break;
            case SET_CONNECTION_PARAMETERS:
                post(name, c -> c.handleOnSetConnectionParameterCompleted(success));
                break;
            case PLAY_ANIMATION:
                post(name, c -> c.handleOnPlayAnimationCompleted(success));
                break;
            case STOP_ANIMATION:
                post(name, c -> c.handleOnStopAnimationCompleted(success));
                break;
            case START_BUTTON_ANIMATION:
                post(name, c -> c.handleOnPlayButtonAnimationCompleted(success));
                break;
            case ACTIVATE:
                post(name, c -> c.handleOnActivateCompleted(success));
                break;
            case SET_ACTIVITY_TYPE:
                // Activity type, custom mode and lap counting results have no hook method and go
                // only to the state.
                postToState(name, s -> s.handleOnSetActivityType(success));
                break;
            case GET_MAPPING_TYPE:
                post(name, c -> c.handleOnGettingMappingTypeCompleted(success, data));
                break;
            case UNMAP_ALL_EVENTS:
                post(name, c -> c.handleOnUnmapAllEventsCompleted(success));
                break;
            case SET_FLASH_BUTTON_MODE:
                post(name, c -> c.handleOnSetFlashButtonModeCompleted(success));
                break;
            case SET_CUSTOM_MODE:
                postToState(name, s -> s.handleOnSetButtonCustomMode(success));
                break;
            case SET_SINGLE_ALARM:
                post(name, c -> c.handleOnSettingSingleAlarmCompleted(success));
                break;
            case CLEAR_ALL_ALARMS:
                post(name, c -> c.handleOnClearAllAlarmsCompleted(success));
                break;
            case SET_INACTIVITY_NUDGE:
                post(name, c -> c.handleOnSetInactivityNudgeCompleted(success));
                break;
            case SET_CALL_TEXT_NOTIFICATIONS:
                post(name, c -> c.handleOnEnablingCallTextNotificationCompleted(success));
                break;
            case DISABLE_ALL_CALL_TEXT_NOTIFICATIONS:
                post(name, c -> c.handleOnDisableCallTextNotificationCompleted(success));
                break;
            case SEND_CALL_NOTIFICATION:
                post(name, c -> c.handleOnSendCallNotificationCompleted(success));
                break;
            case SEND_TEXT_NOTIFICATION:
                post(name, c -> c.handleOnSendTextNotificationCompleted(success));
                break;
            case START_SPECIFIED_NOTIFICATION:
                post(name, c -> c.handleOnSendAppNotificationCompleted(success));
                break;
            case GET_LAP_COUNTING_STATUS:
                postToState(name, s -> s.handleOnGetLapCountingStatus(success, data));
                break;
            case SET_LAP_COUNTING_LICENSE_INFO:
                postToState(name, s -> s.handleOnSetLapCountingLicense(success));
                break;
            default:
                // Any other action is only logged, on the handler thread.
                mHandler.post(() -> log("[EVENT] " + name));
                break;
        }
    }

    @Override
    public void onStreamingStarted(ShineProfile.ActionResult result) {
        post("streaming started", c -> c.handleOnStartStreamingCompleted(result == ShineProfile.ActionResult.SUCCEEDED));
    }

    @Override
    public void onHeartbeatReceived() {
        post("heartbeat", c -> c.handleOnHeartbeatReceived());
    }

    @Override
    public void onStreamingButtonEvent(int event) {
        post("button event " + event, c -> c.handleOnButtonEvent(event));
    }

    @Override
    public void onStreamingStopped(ShineProfile.ActionResult result) {
        post("streaming stopped", c -> c.handleOnStopStreamingCompleted(result == ShineProfile.ActionResult.SUCCEEDED));
    }

    /**
     * The data callbacks ask the tracker to stop once the session is over.
     */
    @Override
    public void onSyncDataRead(Bundle progress, MutableBoolean stop) {
        // Evaluated on the SDK's thread at call time: stop is requested when no session exists.
        // The progress is still posted and is dropped by dispatchToState if no session exists
        // then.
        stop.setValue(mCurrentSession == null);
        // When the key is missing, Bundle.getFloat gives 0.
        float value = progress.getFloat(SYNC_PROGRESS_KEY);
        post("sync progress " + value, c -> c.handleOnDataReadProgressUpdate(value));
    }

    @Override
    public void onSyncDataReadCompleted(List<SyncResult> results, MutableBoolean stop) {
        // Same rule as for progress: the read stops once no session exists.
        stop.setValue(mCurrentSession == null);
        post("sync data read", c -> c.handleOnDataAllRead(results));
    }

    @Override
    public void onHardwareLogRead(byte[] hardwareLog) {
        post("hardware log", c -> c.handleOnHardwareLogRead(hardwareLog));
    }

    @Override
    public void onSyncCompleted(ShineProfile.ActionResult result) {
        post("sync " + result, c -> c.handleOnDataReadCompleted(result == ShineProfile.ActionResult.SUCCEEDED));
    }

    @Override
    public void onOTAProgressChanged(float progress) {
        post("ota progress " + progress, c -> c.handleOnOtaProgressUpdate(progress));
    }

    @Override
    public void onOTACompleted(ShineProfile.ActionResult result) {
        post("ota " + result, c -> c.handleOnOtaCompleted(result == ShineProfile.ActionResult.SUCCEEDED));
    }

    /**
     * Retries a failed command once by entering the state again; a second failure stops the
     * session with the failure code.
     */
    public abstract class TwoShotState extends BleState {

        @Override
        protected int getMaxRetries() {
            // One retry allows two attempts: the first failure has a retry count of 0, below 1, so
            // it retries; the second finds 1, not below 1, and calls onFatal.
            return 1;
        }

        @Override
        protected void onRetry() {
            log("Retry " + this);
            // The timer is restarted before the command is sent again, so the second attempt gets
            // a full timeout.
            restartTimer(getTimeout());
            // Calling onEnter directly sends the command again without onExit running in between.
            onEnter();
        }

        @Override
        protected void onFatal(int failureCode) {
            stop(failureCode);
        }
    }
}
