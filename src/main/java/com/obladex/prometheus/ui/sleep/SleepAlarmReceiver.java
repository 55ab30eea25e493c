/*
 * Turns the alarm broadcast into a launch of SleepTimingActivity on its finished (ringing) screen;
 * getAlarmIntent builds a matching broadcast that carries only ACTION_ALARM.
 */
package com.obladex.prometheus.ui.sleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SleepAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM = "com.evlaria.broadcast.alarm";

    public static Intent getAlarmIntent() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ALARM);
        return broadcastIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SleepAlarmReceiver", "Sleep Alarm received");
        if (ACTION_ALARM.equals(intent.getAction())) {
            Intent goSleepFinish = SleepTimingActivity.getSleepFinishedIntent(context);
            // NEW_TASK is needed to start an activity from a receiver's Context, and CLEAR_TOP
            // removes any activities above an existing SleepTimingActivity in that task.
            goSleepFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(goSleepFinish);
        }
    }
}
