/*
 * A device type that drives recording sessions through the DriveSessionManager singleton. While
 * streaming, the tap begin and end events (24 and 25) start and stop a session and trigger a
 * button animation. After a sync, the latest end tap in the downloaded events can close a running
 * session. If no session is recording, it instead rebuilds one from cached sensor data up to that
 * time. It uses fixed connection parameters and a fixed skin instead of the stored preferences and
 * serial-derived values.
 */
package com.obladex.prometheus.device;

import android.content.Context;

import com.evlaria.ble.shine.result.TapEvent;
import com.evlaria.ble.shine.result.TapEventSummary;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.communite.ble.BleAdapter;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DriveSessionManager;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.IwcLinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;

import java.util.List;

public class IwcDevice extends Device {

    private static final String TAG = IwcDevice.class.getSimpleName();

    public IwcDevice() {
    }

    public IwcDevice(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public boolean supportSettingsElement(SettingsElement item) {
        // no wearing position
        return item == SettingsElement.BATTERY
                || item == SettingsElement.G_FORCE
                || item == SettingsElement.BUTTON
                || item == SettingsElement.SHOW_DEVICE
                ;
    }

    @Override
    public SkinInfo getSkinInfo() {
        // A fixed skin; unlike FlashDevice, nothing here depends on the serial number.
        return new SkinInfo(new int[]{15, 0}, 15);
    }

    @Override
    public int getDeviceText() {
        return R.string.device_name_iwc;
    }

    @Override
    public String getDeviceTypeName() {
        return "IWC";
    }

    @Override
    public int getImage() {
        return R.drawable.ic_device_iwc;
    }

    @Override
    public int getScannedDeviceImage(String serialNumber) {
        return getImage();
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_device;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_iwc;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new IwcLinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        return DeviceIdentifyUtils.isIwc(serialNumber);
    }

    @Override
    public ConnectionParams getConnectionParams() {
        // Returns fixed defaults, so stored preference values are ignored for this type.
        return ConnectionParams.defaultIwcParams();
    }

    @Override
    public boolean isStreamingSupported() {
        return true;
    }


    @Override
    public boolean handleStreamingUserEvent(BleAdapter bleAdapter, int userEvent) {
        // Returns true for events 24 and 25 even when no session state changes, and false for
        // every other event so the caller can handle it.
        boolean ret = false;
        Context context = PrometheusApplication.getContext();
        // 24: quadra tap begin, 25: quadra tap end
        if (userEvent == 24) {
            MLog.d("IWC", "onStreamingButtonEvent: EVENT_TYPE_QUADRA_TAP_BEGIN");
            // A begin event while already recording does nothing, so an active session is never
            // restarted.
            if (!DriveSessionManager.getInstance(context).isRecording()) {
                DriveSessionManager.getInstance(context).startDriveSession();
                // The stop branch below sends this same animation call with the same arguments.
                bleAdapter.startButtonAnimation((short) 24, (short) 1);
            }
            ret = true;
        } else if (userEvent == 25) {
            MLog.d("IWC", "onStreamingButtonEvent: EVENT_TYPE_QUADRA_TAP_END");
            // An end event with no session recording does nothing.
            if (DriveSessionManager.getInstance(context).isRecording()) {
                DriveSessionManager.getInstance(context).stopDriveSession(false);
                bleAdapter.startButtonAnimation((short) 24, (short) 1);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void handleSyncedTapEvents(List<TapEventSummary> tapEvents) {
        // Stays 0 when the list has no end tap; otherwise the last end tap in list order wins, for
        // example ends at 100 then 90 leave 90.
        long endTimestamp = 0;
        for (TapEvent event : tapEvents) {
            MLog.i(TAG, "tap: timestamp " + event.mTimestamp + " type " + event.mTapType);
            // 25: quadra tap end
            if (event.mTapType == 25) {
                endTimestamp = event.mTimestamp;
            }

        }

        Context context = PrometheusApplication.getContext();
        // DriveSessionManager decides whether the timestamp, including 0, is a usable session end.
        if (DriveSessionManager.getInstance(context).isValidEndTimestamp(endTimestamp)) {
            MLog.i(TAG, "Valid end timestamp: " + endTimestamp);
            // A running session is just stopped. Otherwise the session is computed from cached
            // sensor data up to the end tap.
            if (DriveSessionManager.getInstance(context).isRecording()) {
                MLog.i(TAG, "Device is recording, stop it");
                DriveSessionManager.getInstance(context).stopDriveSession(false);
            } else {
                MLog.i(TAG, "Calculate drive session from cache");
                DriveSessionManager.getInstance(context).calculateSensorDataInCache(endTimestamp);
            }
        }
        // Empties the caller's list, so the events are consumed here; the list passed in must
        // support clear.
        tapEvents.clear();
    }
}
