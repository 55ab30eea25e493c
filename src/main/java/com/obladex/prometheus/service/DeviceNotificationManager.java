package com.obladex.prometheus.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.support.annotation.Nullable;

import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;

/**
 * Forwards incoming SMS, call and app notification events to the current device.
 */
public class DeviceNotificationManager {
    private static final String TAG = DeviceNotificationManager.class.getSimpleName();

    /**
     * 10 * 1000 = 10,000 ms, a 10 second throttle window.
     */
    private static final int TEXT_NOTIFICATION_TIME_WINDOW_IN_MS = 10 * 1000;

    private static volatile DeviceNotificationManager sInstance;

    /**
     * Static and unsynchronized, shared by all callers. It starts at 0, so the first SMS after
     * process start always passes the window check.
     */
    private static long sLastHandleUnreadSmsTime;

    private Context mContext;

    private DeviceNotificationManager(Context context) {
        // Keeps the application context so the singleton never holds the caller's Activity. Only
        // the context from the first getInstance call is used; contexts passed later are ignored.
        mContext = context.getApplicationContext();
    }

    public static DeviceNotificationManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceNotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceNotificationManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * notify devices when you receive a new text message.
     */
    public void notifySmsReceived() {
        final long now = System.currentTimeMillis();
        // Ignore SMS arriving within the time window after the last one.
        if (now <= sLastHandleUnreadSmsTime + TEXT_NOTIFICATION_TIME_WINDOW_IN_MS) {
            MLog.i(TAG, "Too frequently receiving SMS, ignore this one.");
            sLastHandleUnreadSmsTime = now;
            return;
        }

        MLog.i(TAG, "New SMS received, let's notify the device if necessary.");

        // Returning here leaves the timestamp untouched, so an SMS dropped for Bluetooth reasons
        // does not throttle the next one.
        if (!isBleSupportedAndOn()) {
            return;
        }

        Device device = DeviceManager.getInstance().getCurrentDevice();
        if (isTextNotificationEnabled(device)) {
            MLog.d(TAG, "Text notification of current device is enabled, start to notify device.");
            // Send notification request to device.
            boolean sendSuccess = CommunicateManager.getInstance()
                    .sendTextNotification(device);
            if (!sendSuccess) {
                MLog.d(TAG, "Communicator is busy now, cancel to send text notification.");
            }
        } else {
            MLog.d(TAG, "Current device do not support text notification or it's currently disabled.");

        }

        // Recorded whether the notification was disabled, sent or refused as busy.
        sLastHandleUnreadSmsTime = now;
    }

    /**
     * notify devices when there is an incoming call.
     */
    public void notifyCallReceived() {
        // Calls are forwarded every time, with no throttle window.
        MLog.i(TAG, "New call received, let's notify the device if necessary.");
        if (!isBleSupportedAndOn()) {
            return;
        }

        Device device = DeviceManager.getInstance().getCurrentDevice();

        if (isCallNotificationEnabled(device)) {
            MLog.d(TAG, "Call notification of current device is enabled, start to notify device.");
            // Send notification request to device.
            boolean sendSuccess = CommunicateManager.getInstance().sendCallNotification(device);
            if (!sendSuccess) {
                MLog.d(TAG, "Communicator is busy now, cancel to send call notification.");
            }
        } else {
            MLog.d(TAG, "Current device do not support call notification or it's currently disabled.");
        }
    }

    /**
     * notify devices when you receive a new app notifications.
     * 
     * @param packageName The package name of the app.
     */
    public void notifyAppNotificationReceived(String packageName) {
        MLog.i(TAG, "New app notification received, let's notify the device if necessary.");
        
        // Unlike SMS and calls, this path never checks Bluetooth support or state.
        if (!PrometheusBuild.isAppNotificationsSupported()) {
            MLog.i(TAG, "App notification not supported by system, cancel to notify.");
            return;
        }

        if (!AppNotificationsManager.isAppNotificationSupported(packageName)) {
            MLog.i(TAG, packageName + " is not supported by App Notifications.");
            return;
        }

        Device device = DeviceManager.getInstance().getCurrentDevice();

        // A true result implies device is non-null and valid, which the device.getSerialNumber()
        // call below depends on.
        if (isAppNotificationEnabled(device, packageName)) {
            MLog.d(TAG, "App notification of current device is enabled, start to notify device.");
            // Send notification request to device.
            
            boolean sendSuccess = CommunicateManager.getInstance().sendAppNotification(device, 
                    AppNotificationsManager.getInstance().getAddedNotification(device.getSerialNumber(),
                            packageName));
            if (!sendSuccess) {
                MLog.d(TAG, "Communicator is busy now, cancel to send app notification.");
            }
        } else {
            MLog.d(TAG, "Current device do not support app notification or it's currently disabled.");
        }
    }

    /**
     * Support is checked first; the adapter's enabled state is queried only afterwards.
     */
    private boolean isBleSupportedAndOn() {
        if (!isBleSupported()) {
            MLog.i(TAG, "BLE not supported, cancel to notify.");
            return false;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            MLog.i(TAG, "Bluetooth not enabled, cancel to notify.");
            return false;
        }

        return true;
    }

    /**
     * The "pref_sync_anyway" preference, default false, lets this pass even when the platform
     * reports no BLE support.
     */
    private boolean isBleSupported() {
        return PrometheusBuild.isBleSupported(mContext) ||
                SharedPreferencesUtils.sharedInstance().getBoolean("shared_ref",
                        "pref_sync_anyway", false);
    }

    /**
     * Check whether the notifications of phone call of the given device is enabled.
     * 
     * @param device The device to check.
     * @return True if the notifications of phone call is enabled by the given device.
     */
    public static boolean isCallNotificationEnabled(@Nullable Device device) {
        // Devices supporting app notifications use the per-serial calls setting from
        // AppNotificationsManager. Other devices need the NOTIFICATION settings element and their
        // own call flag. Null or invalid devices always return false.
        boolean isEnabled = false;
        if (device != null && device.isValid()) {
            if (AppNotificationsManager.isAppNotificationsSupported(device)) {
                isEnabled = AppNotificationsManager.getInstance().isCallsNotificationEnabled(device.getSerialNumber());
            } else if (device.supportSettingsElement(SettingsElement.NOTIFICATION)
                    && device.getCallNotificationsEnabled()) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * Check whether the notifications of messages of the given device is enabled.
     * 
     * @param device The device to check.
     * @return True if the notifications of messages is enabled by
     *         the given device.
     */
    public static boolean isTextNotificationEnabled(@Nullable Device device) {
        // Follows the same two paths as isCallNotificationEnabled, using the per-serial texts
        // setting for app-notification devices.
        boolean isEnabled = false;
        if (device != null && device.isValid()) {
            if (AppNotificationsManager.isAppNotificationsSupported(device)) {
                isEnabled = AppNotificationsManager.getInstance().isTextsNotificationEnabled(device.getSerialNumber());
            } else if (device.supportSettingsElement(SettingsElement.NOTIFICATION) && device.getCallNotificationsEnabled()) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * Check whether the notifications of the specific app of the given device is enabled.
     * 
     * @param device The device to check.
     * @param packageName The package name of the app.
     * @return True if the notifications of the specific app is enabled by the
     *         given device.
     */
    public static boolean isAppNotificationEnabled(@Nullable Device device, String packageName) {
        // There is no fallback to device settings, so devices without app-notification support
        // always return false.
        return device != null && device.isValid() && AppNotificationsManager.isAppNotificationsSupported(device)
                && AppNotificationsManager.getInstance().isAppNotificationEnabled(device.getSerialNumber(), packageName);
    }
}
