package com.obladex.prometheus.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * Schedules the app's background jobs as alarms to AlarmReceiver: the hourly background sync and
 * the alarm at the next local midnight. Both are scheduled again after the phone restarts, once
 * the boot receiver has been switched on.
 */
public class BackgroundJobsHelper {
    private static final String TAG = BackgroundJobsHelper.class.getSimpleName();
    private static final int REQUEST_BACKGROUND_SYNC = 1;
    private static final int REQUEST_MIDNIGHT_ALARM = 2;

    public static void startSchedulingBackgroundSyncing(Context context) {
        MLog.d(TAG, "Schedule background syncing");
        PendingIntent operation = buildAlarmIntent(context, REQUEST_BACKGROUND_SYNC, AlarmReceiver.ACTION_BACKGROUND_SYNC);
        getAlarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, operation);
    }

    /**
     * Switches on the receiver that schedules the jobs again after a restart.
     */
    public static void startReceiveBootEvent(Context context) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Replaces any midnight alarm already set with one at the next local midnight.
     */
    public static void scheduleMidnightClockAlarm(Context context) {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        MLog.d(TAG, "Schedule midnight alarm at " + midnight.getTime());
        PendingIntent operation = buildAlarmIntent(context, REQUEST_MIDNIGHT_ALARM, AlarmReceiver.ACTION_MIDNIGHT_ALARM);
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), operation);
    }

    /**
     * AlarmReceiver reads the job from an extra named by the action string itself.
     */
    private static PendingIntent buildAlarmIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(action, action);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                startSchedulingBackgroundSyncing(context);
                scheduleMidnightClockAlarm(context);
            }
        }
    }
}
