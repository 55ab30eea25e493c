/*
 * Runs as a sticky background service driven by command extras. It switches an SMS content
 * observer on and off and schedules a long-connection attempt with backoff. Callers build intents
 * with the static getters, and onStartCommand maps each intent to a command. An intent without a
 * command is resolved from the current device's text notification setting. New unread messages
 * become a DeviceNotificationManager call on the main thread. mRetryCount holds the backoff state
 * shared by startLongConnection, getWaitMinutes and stopLongConnection.
 */
package com.obladex.prometheus.app;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.DeviceNotificationManager;

public class PrometheusService extends Service {
    private static final String TAG = PrometheusService.class.getSimpleName();

    private static final String EXTRA_COMMAND = "command";

    private static final int COMMAND_NONE = 0;
    private static final int COMMAND_START_OBSERVE_SMS = 1;
    private static final int COMMAND_STOP_OBSERVE_SMS = 2;
    private static final int COMMAND_START_LONG_CONNECTION = 3;
    private static final int COMMAND_STOP_LONG_CONNECTION = 4;
    /**
     * Non-null exactly while registered. Because registerSmsObserver checks it, repeated start
     * commands never register a second observer.
     */
    private ContentObserver mSmsContentObserver;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mRetryCount = 0;
    private final int MAX_RETRY_TIMES = 8;

    private class SmsContentObserver extends ContentObserver {
        /**
         * Milliseconds: only unread messages dated within the last 10 seconds count as new. For
         * example, when now is 1,000,000 the query asks for date > 990,000 and read = 0.
         */
        private static final int TIME_WINDOW_CONSIDERED_OF_NEW_SMS = 10000;
        private Context mContext;

        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
        }

        /**
         * The observer is registered with a null handler, so this runs on whichever thread
         * delivers the change, and a match is posted to mMainHandler. Any number of matching rows
         * leads to a single notifySmsReceived call.
         */
        @Override
        public void onChange(boolean selfChange) {
            MLog.i(TAG, "SmsContentObserver: onChange() in thread " + Thread.currentThread().getId());
            ContentResolver contentResolver = mContext.getContentResolver();
            Cursor cursor = contentResolver.query(
                    Uri.parse("content://sms/"),
                    new String[] {"date", "read"},
                    "date>? AND read=?",
                    new String[] {String.valueOf(System.currentTimeMillis() - TIME_WINDOW_CONSIDERED_OF_NEW_SMS), "0"},
                    "date DESC");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceNotificationManager.getInstance(mContext).notifySmsReceived();
                        }
                    });
                }
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private Runnable startLongConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            startLongConnectionSession();
        }
    };

    public static Intent getNormalIntent(Context context) {
        return new Intent(context, PrometheusService.class);
    }

    public static Intent getStartObserveSmsIntent(Context context) {
        Intent intent = new Intent(context, PrometheusService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_START_OBSERVE_SMS);
        return intent;
    }

    public static Intent getStopObserveSmsIntent(Context context) {
        Intent intent = new Intent(context, PrometheusService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_STOP_OBSERVE_SMS);
        return intent;
    }

    public static Intent getStartLongConnectionIntent(Context context) {
        Intent intent = new Intent(context, PrometheusService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_START_LONG_CONNECTION);
        return intent;
    }

    public static Intent getStopLongConnectionIntent(Context context) {
        Intent intent = new Intent(context, PrometheusService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_STOP_LONG_CONNECTION);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.i(TAG, "onStartCommand: startId=" + startId + ", flags=" + flags + ", intent=" + intent);
        // The system may deliver a null intent when it restarts this START_STICKY service, and
        // then no command is handled.
        if (intent != null) {
            int command = intent.getIntExtra(EXTRA_COMMAND, COMMAND_NONE);
            // With no command extra, the current device's text notification setting decides
            // whether to start or stop SMS observing.
            if (command == COMMAND_NONE) {
                Device device = DeviceManager.getInstance().getCurrentDevice();
                if (DeviceNotificationManager.isTextNotificationEnabled(device)) {
                    command = COMMAND_START_OBSERVE_SMS;
                } else {
                    command = COMMAND_STOP_OBSERVE_SMS;
                }
            }
            handleCommand(command);
        }
        return START_STICKY;
    }

    private void handleCommand(int command) {
        MLog.i(TAG, "handleCommand: command=" + command);
        switch (command) {
            case COMMAND_START_OBSERVE_SMS:
                registerSmsObserver();
                break;

            case COMMAND_STOP_OBSERVE_SMS:
                unregisterSmsObserver();
                break;

            case COMMAND_START_LONG_CONNECTION:
                startLongConnection();
                break;

            case COMMAND_STOP_LONG_CONNECTION:
                stopLongConnection();
                break;

            default:
                break;
        }
    }

    private void startLongConnection() {
        int waitMinutes = getWaitMinutes();
        // Converts minutes to milliseconds; for example, 32 minutes becomes 1,920,000 ms. A wait
        // of 0 runs the runnable on the next main-loop pass. Each call adds a post without
        // removing earlier pending ones.
        mMainHandler.postDelayed(startLongConnectionRunnable, waitMinutes * 60 * 1000);
        MLog.d(TAG, "waiting " +
                    waitMinutes +
                    "minutes to connect");
    }

    // Backoff: no wait for the first two attempts, then 1, 2, 4... minutes; restarts after MAX_RETRY_TIMES.
    private int getWaitMinutes() {
        int waitMinutes = 0;
        // For mRetryCount values 0 to 7, successive calls wait 0, 0, 1, 2, 4, 8, 16 and 32
        // minutes. At 8 the count resets to 0 and that call waits 0, so the cycle repeats.
        if (mRetryCount > 1 && mRetryCount < MAX_RETRY_TIMES) {
            waitMinutes = (int) Math.pow(2, mRetryCount - 2);
        } else {
            if (mRetryCount >= MAX_RETRY_TIMES) {
                mRetryCount = 0;
            }
        }
        mRetryCount ++;
        return waitMinutes;
    }

    private void stopLongConnection() {
        // Drops every pending post of the shared runnable. Because the count is reset, the next
        // start waits 0 minutes.
        mMainHandler.removeCallbacks(startLongConnectionRunnable);
        mRetryCount = 0;
    }

    /**
     * Only logs when the delayed runnable fires.
     */
    private void startLongConnectionSession() {
        MLog.d(TAG, "[OKAY] Start long connection session");
    }


    private void registerSmsObserver() {
        if (mSmsContentObserver == null) {
            mSmsContentObserver = new SmsContentObserver(this, null);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
        }
    }

    private void unregisterSmsObserver() {
        if (mSmsContentObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
            mSmsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i(TAG, "onDestroy.");
        // Unregistering here stops the resolver from calling into the observer of a destroyed
        // service.
        unregisterSmsObserver();
    }

}
