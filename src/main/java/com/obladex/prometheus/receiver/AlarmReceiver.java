/*
 * Handles alarm broadcasts whose kind is carried in string extras rather than in the intent
 * action. A midnight alarm resets the current day's values, schedules the next midnight alarm and
 * posts an AddNewDayEvent on the main bus. A background sync alarm is recognised but does no work.
 */
package com.obladex.prometheus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obladex.prometheus.ble.BackgroundJobsHelper;
import com.obladex.prometheus.common.event.AddNewDayEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;

public class AlarmReceiver extends BroadcastReceiver {
    private static final boolean DISABLE_BACKGROUND_SYNC = true;

    private static final String TAG = "SleepAlarmReceiver";
    public static String ACTION_BACKGROUND_SYNC = "com.obladex.prometheus.backgroundsync";
    public static String ACTION_MIDNIGHT_ALARM = "com.obladex.prometheus.midnightalarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action constant is looked up as its own extra key and compared with itself, so a
        // sender must put the constant both as the key and as the value for the alarm to match.
        Bundle bundle = intent.getExtras();
        String backgroundSyncAction = bundle.getString(ACTION_BACKGROUND_SYNC);
        String midnightAction = bundle.getString(ACTION_MIDNIGHT_ALARM);

        // Background sync is disabled, so its alarm is ignored.
        if (ACTION_BACKGROUND_SYNC.equals(backgroundSyncAction)) {
        }

        if(ACTION_MIDNIGHT_ALARM.equals(midnightAction)){
            MLog.d(TAG, "Receive midnight event");
            PrometheusUtils.resetTheCurrentDayValues();
            // Scheduling the next alarm here is what makes the midnight reset repeat every day.
            // The reset runs before the event is posted.
            BackgroundJobsHelper.scheduleMidnightClockAlarm(context);
            AddNewDayEvent evt = new AddNewDayEvent();
            PrometheusBus.main.post(evt);
        }

    }

}
