/*
 * Gives every step of a BLE session a default handler for each device event, each returning false
 * and doing nothing else. The communicators in this document subclass it as inner state classes.
 * They override onEnter, getTimeout and handleTimeout from State, plus only the handlers for the
 * events their step waits for. Those overrides return true once they have acted, usually by
 * calling stop or gotoState. Because no handler here changes anything, a step reacts only to what
 * it overrides and leaves every other event to whatever dispatches it.
 */
package com.obladex.prometheus.communite.ble;

import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.result.SyncResult;
import com.obladex.prometheus.communite.State;

import java.util.Hashtable;
import java.util.List;

/**
 * A step of a BLE session. Every device event is left unhandled unless a subclass overrides its
 * handler.
 */
public abstract class BleState extends State implements BleCallback {

    @Override
    public boolean handleOnDeviceScanned(ShineDevice device, int rssi) {
        return false;
    }

    @Override
    public boolean handleOnDeviceConnected() {
        return false;
    }

    /**
     * A step that does not override this does not react to a lost connection; the steps in this
     * document override it to stop with UNEXPECTED_DISCONNECTION.
     */
    @Override
    public boolean handleOnDeviceDisconnected() {
        return false;
    }

    @Override
    public boolean handleOnPlayAnimationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnStopAnimationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnPlayButtonAnimationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnUnmapAllEventsCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnActivateCompleted(boolean success) {
        return false;
    }

    /**
     * Like the configuration handler below, this receives a table of ShineProperty values that the
     * default drops unread.
     */
    @Override
    public boolean handleOnGettingMappingTypeCompleted(boolean success, Hashtable<ShineProperty, Object> values) {
        return false;
    }

    @Override
    public boolean handleOnGetConfigurationCompleted(boolean success, Hashtable<ShineProperty, Object> values) {
        return false;
    }

    @Override
    public boolean handleOnSetConfigurationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSetConnectionParameterCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnEnablingCallTextNotificationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSetInactivityNudgeCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSettingSingleAlarmCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnDisableCallTextNotificationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnClearAllAlarmsCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSendCallNotificationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSendTextNotificationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSendAppNotificationCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnSetFlashButtonModeCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnStartStreamingCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnHeartbeatReceived() {
        return false;
    }

    @Override
    public boolean handleOnButtonEvent(int event) {
        return false;
    }

    @Override
    public boolean handleOnStopStreamingCompleted(boolean success) {
        return false;
    }

    /**
     * Progress handlers such as this one and the OTA one receive a float that the default reports
     * as unhandled, so a step must override them to show progress.
     */
    @Override
    public boolean handleOnDataReadProgressUpdate(float progress) {
        return false;
    }

    /**
     * The synced results and, below, the hardware log bytes are dropped unless a step overrides
     * these handlers to keep them.
     */
    @Override
    public boolean handleOnDataAllRead(List<SyncResult> syncedData) {
        return false;
    }

    @Override
    public boolean handleOnHardwareLogRead(byte[] hardwareLog) {
        return false;
    }

    @Override
    public boolean handleOnDataReadCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnOtaCompleted(boolean success) {
        return false;
    }

    @Override
    public boolean handleOnOtaProgressUpdate(float progress) {
        return false;
    }

    public boolean handleOnRetrieveConnectedDevices(List<ShineDevice> devices) {
        return false;
    }

    public boolean handleOnSetActivityType(boolean success) {
        return false;
    }

    public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> values) {
        return false;
    }

    public boolean handleOnSetLapCountingLicense(boolean success) {
        return false;
    }

    public boolean handleOnSetButtonCustomMode(boolean success) {
        return false;
    }
}
