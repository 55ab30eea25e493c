/*
 * A singleton holds the running flag, read from preferences once when it is created.
 * setLongConnectionRunningValue changes the flag in memory and, if asked, in preferences.
 * shouldDoLongConnection combines the flag with Bluetooth and device state. All notifications
 * share one channel and one id, so a new post replaces the previous one and cancelNotification
 * removes it.
 */
package com.obladex.prometheus.ble.longconnection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;

/**
 * State and notification of the long connection that keeps a streaming tracker (one that sends
 * button events live) connected while the app is in the background.
 */
public class LongConnectionHelper {
    private static final String PREF_NAME = "long_connection";
    private static final String KEY_RUNNING = "running";
    private static final String CHANNEL_ID = "long_connection";
    /**
     * Used by both postNotification methods and by cancelNotification, so they all act on the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    private static LongConnectionHelper sInstance;

    /**
     * The flag in memory. After a set with persist false, it differs from the stored value until
     * the next app start reloads that value.
     */
    private boolean mRunning;

    private LongConnectionHelper() {
        // Read only here. Later changes in preferences by other code are not seen.
        mRunning = SharedPreferencesUtils.sharedInstance().getBoolean(PREF_NAME, KEY_RUNNING, false);
    }

    public static synchronized LongConnectionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LongConnectionHelper();
        }
        return sInstance;
    }

    /**
     * Only while it runs, Bluetooth is on and the current device streams.
     */
    public static boolean shouldDoLongConnection() {
        Device device = DeviceManager.getInstance().getCurrentDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Short-circuit order matters: the flag is tested first, and the null adapter and null
        // device are tested before they are used.
        return getInstance().mRunning && adapter != null && adapter.isEnabled()
                && device != null && device.getPedometer().isCurrentAndExistsInServer() && device.isStreamingSupported();
    }

    /**
     * persist keeps the value over a restart of the app.
     */
    public void setLongConnectionRunningValue(boolean running, boolean persist) {
        mRunning = running;
        if (persist) {
            // Without this write, the next start of the app comes back with the previously stored
            // value.
            SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, KEY_RUNNING, running);
        }
    }

    /**
     * Shows that the long connection runs (connected) or waits to connect again.
     */
    public void postNotification(boolean connected) {
        Context context = PrometheusApplication.getContext();
        String text = context.getString(connected ? R.string.connect_flash : R.string.long_connection_waiting);
        getNotificationManager(context).notify(NOTIFICATION_ID, buildNotification(context, text));
    }

    /**
     * Keeps the service in the foreground, showing the text.
     */
    public void postNotification(String text, Service service) {
        // The service passes itself as the context, and the notification goes up under the same id
        // as the others.
        service.startForeground(NOTIFICATION_ID, buildNotification(service, text));
    }

    public void cancelNotification() {
        getNotificationManager(PrometheusApplication.getContext()).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. The channel is created on every lookup; creating it
        // again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private static android.app.Notification buildNotification(Context context, String text) {
        // Called only for its side effect, so the channel exists before a notification is built,
        // including on the startForeground path.
        getNotificationManager(context);
        // Ongoing, so the user cannot swipe it away while the connection runs.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_system_notification_evlaria)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
