/*
 * Receives notifications posted on the device and forwards each posting app's package name to
 * DeviceNotificationManager on the main thread. A static flag records whether the system currently
 * has the listener bound, so other code can check for it without a reference to the service.
 * Removed notifications are ignored.
 */
package com.obladex.prometheus.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.service.DeviceNotificationManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PrometheusNotificationListenerService extends NotificationListenerService {
	private static final String TAG = PrometheusNotificationListenerService.class.getSimpleName();
	/**
	 * Static so isRunning works without an instance. onBind sets it after the superclass bind, and
	 * onUnbind clears it.
	 */
	private static boolean sRunning = false;
    private Handler mUiHandler;

	public PrometheusNotificationListenerService() {
        mUiHandler = new Handler(Looper.getMainLooper());
	}

    public static boolean isRunning() {
        return sRunning;
    }

	@Override
	public IBinder onBind(Intent intent) {
		MLog.i(TAG, "onBind");
		IBinder binder = super.onBind(intent);
		sRunning = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		MLog.i(TAG, "onUnbind");
		boolean bool = super.onUnbind(intent);
		sRunning = false;
		return bool;
	}

	@Override
	public void onNotificationPosted(final StatusBarNotification sbn) {
		MLog.i(TAG, "onNotificationPosted: " + sbn.getPackageName());
        // Posting to the main looper runs the manager call on the UI thread, whatever thread
        // delivers this callback. Only the package name is passed on.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
            	DeviceNotificationManager.getInstance(PrometheusNotificationListenerService.this).notifyAppNotificationReceived(sbn.getPackageName());
            }
        });
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

}
