/*
 * Declares the events a BLE communicator offers to an optional hook before its current state sees
 * them: scan results, connection changes, the completion of each configuration command with its
 * success flag, streaming events, data read progress and results, and OTA progress and completion.
 * A true return consumes the event, so the current state is not called for it; false passes it on.
 * Some SDK results, such as retrieved connected devices and activity type, custom mode and lap
 * counting results, have no method here and go only to the state.
 */
package com.obladex.prometheus.communite.ble;

import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.result.SyncResult;

import java.util.Hashtable;
import java.util.List;

/**
 * The device events a BLE communicator hands on. Each method returns true when it handled the
 * event.
 */
public interface BleCallback {
    /**
     * Called once for each scan result, with the signal strength the SDK reported.
     */
    boolean handleOnDeviceScanned(ShineDevice device, int rssi);

    /**
     * By the time this runs, the session is marked connected and its device has been refreshed
     * from the connected tracker.
     */
    boolean handleOnDeviceConnected();

    /**
     * By the time this runs, the session is marked disconnected and holds the adapter's connecting
     * failure code.
     */
    boolean handleOnDeviceDisconnected();

    boolean handleOnPlayAnimationCompleted(boolean success);

    boolean handleOnStopAnimationCompleted(boolean success);

    boolean handleOnPlayButtonAnimationCompleted(boolean success);

    boolean handleOnUnmapAllEventsCompleted(boolean success);

    boolean handleOnActivateCompleted(boolean success);

    boolean handleOnGettingMappingTypeCompleted(boolean success, Hashtable<ShineProperty, Object> values);

    /**
     * On success, the session's battery level has already been taken from this table before the
     * hook is called.
     */
    boolean handleOnGetConfigurationCompleted(boolean success, Hashtable<ShineProperty, Object> values);

    boolean handleOnSetConfigurationCompleted(boolean success);

    boolean handleOnSetConnectionParameterCompleted(boolean success);

    boolean handleOnEnablingCallTextNotificationCompleted(boolean success);

    boolean handleOnSetInactivityNudgeCompleted(boolean success);

    boolean handleOnSettingSingleAlarmCompleted(boolean success);

    boolean handleOnDisableCallTextNotificationCompleted(boolean success);

    boolean handleOnClearAllAlarmsCompleted(boolean success);

    boolean handleOnSendCallNotificationCompleted(boolean success);

    boolean handleOnSendTextNotificationCompleted(boolean success);

    boolean handleOnSendAppNotificationCompleted(boolean success);

    boolean handleOnSetFlashButtonModeCompleted(boolean success);

    boolean handleOnStartStreamingCompleted(boolean success);

    boolean handleOnHeartbeatReceived();

    boolean handleOnButtonEvent(int event);

    boolean handleOnStopStreamingCompleted(boolean success);

    /**
     * The progress value is read from the SDK's progress bundle.
     */
    boolean handleOnDataReadProgressUpdate(float progress);

    boolean handleOnDataAllRead(List<SyncResult> syncedData);

    boolean handleOnHardwareLogRead(byte[] hardwareLog);

    boolean handleOnDataReadCompleted(boolean success);

    boolean handleOnOtaCompleted(boolean success);

    boolean handleOnOtaProgressUpdate(float progress);
}
