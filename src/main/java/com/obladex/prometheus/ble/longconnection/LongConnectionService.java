/*
 * Runs a started Android service whose work happens on its own HandlerThread. Each start command
 * posts one message to that thread, either at once or after a growing delay taken from the static
 * retry counter. The handler then stops the service if no long connection is wanted, or otherwise
 * refreshes the notification text with the current device's name. Because the counter is static,
 * the backoff carries over between service instances until reset() is called.
 */
package com.obladex.prometheus.ble.longconnection;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;

public class LongConnectionService extends Service {

    private static final String TAG = "StreamingService";
    private volatile StreamingServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    /**
     * Starts at -1 before any start command. Only reset() puts it back to -1, and once it reaches
     * 7 it stops growing.
     */
    private static int retryCount = -1;
    private final static int limit = 6;

    @Override
    public void onCreate() {
        MLog.d(TAG, "onCreate");
        super.onCreate();
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new StreamingServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.d(TAG, "onStartCommand");
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        // The first two starts (counter -1, then 0) run at once. Later starts wait 1, 2, 4, 8, 16
        // and 32 minutes, and after that 64 minutes each time.
        if (retryCount <= 0) {
            mServiceHandler.sendMessage(msg);
            retryCount++;
        } else {
            int waitMinutes = 1;
            if (retryCount == 1) {
                waitMinutes = 1;
                retryCount++;
            } else if (retryCount <= limit) {
                // Shifting 2 left by (retryCount - 2) doubles the wait on each step: a counter of
                // 2 gives 2 minutes, 3 gives 4 and 6 gives 32.
                waitMinutes = 2 << (retryCount - 1 - 1);
                retryCount++;
            } else {
                // This is the cap, 2 << 5 = 64 minutes. The counter is not incremented here, so
                // every later start keeps the same wait.
                waitMinutes = 2 << (limit - 1);
            }
            // Converts minutes to milliseconds. The largest wait is 64 * 60 * 1000 = 3,840,000 ms,
            // which fits in an int.
            mServiceHandler.sendMessageDelayed(msg, waitMinutes * 60 * 1000);
            MLog.d(TAG, "waiting " + waitMinutes + "minutes to connect");
            LongConnectionHelper.getInstance().postNotification(false);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that leads
        // to another onStartCommand through the backoff above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg) {
        // Don't provide binding, so return null
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LongConnectionHelper.getInstance().setLongConnectionRunningValue(false, true);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        MLog.d(TAG, "onDestroy");
        // Quitting the looper ends the worker thread and drops any delayed start message that has
        // not run yet.
        mServiceLooper.quit();
        LongConnectionHelper.getInstance().cancelNotification();
        super.onDestroy();
    }

    public static void reset() {
        retryCount = -1;
    }

    private final class StreamingServiceHandler extends Handler {
        public StreamingServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!LongConnectionHelper.shouldDoLongConnection()) {
                // stopSelf with the start id stops the service only if this was the most recent
                // start request.
                stopSelf(msg.arg1);
                return;
            } else {
                MLog.d("LongConnection", "[OKAY] Start streaming session");
                // update notification message
                String msgText = getResources().getString(R.string.connect_flash);
                Device device = DeviceManager.getInstance().getCurrentDevice();
                // Replaces the literal word "Flash" in the connect_flash text with the current
                // device's display string.
                msgText = msgText.replace("Flash", getResources().getString(device.getDeviceText()));
                LongConnectionHelper.getInstance().postNotification(msgText, LongConnectionService.this);
            }
        }
    }
}
