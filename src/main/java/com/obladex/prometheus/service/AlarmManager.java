/*
 * Manages a pedometer's alarms through a process-wide singleton. Reads come from the local
 * AlarmQueryManager. Create, edit and delete go to the server first and change the local database
 * only in their success callbacks. After a successful request, the caller's ResultListener gets
 * onSuccess and then every registered OnAlarmChangedListener is notified, while a failure reaches
 * only the ResultListener. Static helpers compute when an alarm will next fire and keep one
 * timestamp per offset in shared preferences for non-repetitive alarms.
 */
package com.obladex.prometheus.service;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.alarms.CreateAlarmRequest;
import com.obladex.prometheus.api.request.alarms.DeleteAlarmRequest;
import com.obladex.prometheus.api.request.alarms.EditAlarmRequest;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.database.AlarmQueryManager;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.ui.home.tagging.ResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AlarmManager sInstance;
    private List<OnAlarmChangedListener> mOnAlarmChangedListeners = new ArrayList<>();
    private AlarmQueryManager mAlarmQueryManager = AlarmQueryManager.getInstance();

    private AlarmManager() {

    }

    public static AlarmManager getInstance() {
        if (sInstance == null) {
            synchronized (AlarmManager.class) {
                if (sInstance == null) {
                    sInstance = new AlarmManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Example: no alarms or a null list gives the "off" string. One enabled alarm with offset
     * 27000 gives its time formatted as 7 hours 30 minutes. One disabled alarm gives "off", and
     * two or more alarms give the "multiple" string.
     */
    public String getAlarmsSummaryForSpecifiedPedometer(Context context, String pedometerServerId) {
        List<Alarm> alarms = getAlarmsOfSpecifiedPedometer(pedometerServerId);
        String text;
        int alarmCount = alarms == null ? 0 : alarms.size();
        if (alarmCount == 0) {
            text = context.getString(R.string.str_off);
        } else if (alarmCount == 1) {
            final Alarm alarm = alarms.get(0);
            if (alarm.enabled) {
                text = DateUtil.convertSecondsToHourAndMinuteFormat(alarm.timeOffsetSecs);
            } else {
                text = context.getString(R.string.str_off);
            }
        } else {
            text = context.getString(R.string.str_multiple);
        }

        return text;
    }

    public List<Alarm> getAlarmsOfSpecifiedPedometer(String pedometerServerId) {
        return mAlarmQueryManager.queryAlarmsOfSpecifiedPedometer(pedometerServerId);
    }

    public void addAlarm(Alarm alarm, ResultListener resultListener) {
        // Nothing is stored locally here. The alarm is saved only when CreateAlarmRequestListener
        // receives a successful response.
        APIClient.AlarmApi.createAlarm(alarm, new CreateAlarmRequestListener(resultListener));
    }

    public void editAlarm(Alarm alarm, ResultListener resultListener) {
        APIClient.AlarmApi.editAlarm(alarm, new EditAlarmRequestListener(alarm, resultListener));
    }

    public void deleteAlarm(Alarm alarm, ResultListener resultListener) {
        APIClient.AlarmApi.deleteAlarm(alarm, new DeleteAlarmRequestListener(alarm, resultListener));
    }

    public void registerOnAlarmChangedListener(OnAlarmChangedListener listener) {
        // The contains check keeps each listener registered once, so it is called once per change.
        if (!mOnAlarmChangedListeners.contains(listener)) {
            mOnAlarmChangedListeners.add(listener);
        }
    }

    public void unregisterOnAlarmChangedListener(OnAlarmChangedListener listener) {
        if (mOnAlarmChangedListeners.contains(listener)) {
            mOnAlarmChangedListeners.remove(listener);
        }
    }

    public void notifyAlarmChanged() {
        // Listeners must not register or unregister from inside onAlarmChanged, because this loop
        // walks the live list.
        for (OnAlarmChangedListener listener : mOnAlarmChangedListeners) {
            listener.onAlarmChanged();
        }
    }


    /**
     * Returns epoch seconds for today's date at the offset's time of day, moved to the next day
     * when that moment falls before the set time. Example: offset 27000 splits into 7 h, 30 min
     * and 0 s. If alarmSetTimeInSecs is today at 08:00, then today at 07:30 is earlier, so
     * tomorrow at 07:30 is returned.
     */
    public static long expectedAlarmTimeInSecs (long alarmSetTimeInSecs, int alarmTimeOffsetInSecs) {
        final int hh = alarmTimeOffsetInSecs / 60 / 60;
        final int mm = alarmTimeOffsetInSecs / 60 % 60;
        final int ss = alarmTimeOffsetInSecs % 60;
        Calendar expectedAlarmCalendar = Calendar.getInstance();
        expectedAlarmCalendar.set(Calendar.HOUR_OF_DAY, hh);
        expectedAlarmCalendar.set(Calendar.MINUTE, mm);
        expectedAlarmCalendar.set(Calendar.SECOND, ss);

        // The set calls leave the milliseconds from the current time in place, and the division by
        // 1000 drops them, so the result is in whole seconds.
        long expectedTimeInSecs = expectedAlarmCalendar.getTimeInMillis() / 1000;
        //If the expected time is earlier than the time the alarm was set, the alarm goes off the next day.
        if (expectedTimeInSecs < alarmSetTimeInSecs) {
            // Adding to DAY_OF_YEAR carries over month and year boundaries.
            expectedAlarmCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return expectedAlarmCalendar.getTimeInMillis()/1000;
    }

    //Records the time (in seconds) when non repetitive alarm is set
    public static void saveTimeWhenNonRepetitiveAlarmSet (int timeOffsetSecs){
        // Entries are keyed only by the offset, so two alarms at the same time of day share one
        // timestamp.
        final String NON_REPETITIVE_ALARM_SET_PREF_NAME = "non_repetitive_alarm_set";
        String sharedRefKey = String.valueOf(timeOffsetSecs);
        long currTimeInSecs = Calendar.getInstance().getTimeInMillis()/1000;
        SharedPreferencesUtils.sharedInstance().saveLong(NON_REPETITIVE_ALARM_SET_PREF_NAME, sharedRefKey, currTimeInSecs);
    }

    public static void removeTimeWhenNonRepetitiveAlarmSet (int timeOffsetSecs){
        final String NON_REPETITIVE_ALARM_SET_PREF_NAME = "non_repetitive_alarm_set";
        String sharedRefKey = String.valueOf(timeOffsetSecs);
        SharedPreferencesUtils.sharedInstance().removeByKey(NON_REPETITIVE_ALARM_SET_PREF_NAME, sharedRefKey);
    }

    public static long getTimeWhenNonRepetitiveAlarmSet (int timeOffsetSecs){
        final String NON_REPETITIVE_ALARM_SET_PREF_NAME = "non_repetitive_alarm_set";
        String sharedRefKey = String.valueOf(timeOffsetSecs);
        // A result of 0 means no timestamp was saved for this offset.
        long timeWhenSet = SharedPreferencesUtils.sharedInstance().getLong(NON_REPETITIVE_ALARM_SET_PREF_NAME, sharedRefKey, 0L);
        return timeWhenSet;
    }

    /**
     * Stores request.alarm, the alarm carried by the completed request, rather than the object
     * passed to addAlarm.
     */
    private class CreateAlarmRequestListener extends DefaultAlarmRequestListener<CreateAlarmRequest> {

        private CreateAlarmRequestListener(ResultListener resultListener) {
            super(resultListener);
        }

        @Override
        public void onResponse(CreateAlarmRequest request) {
            mAlarmQueryManager.save(request.alarm);
            // Once the server has accepted the alarm, the non-repetitive timestamp saved for its
            // offset is cleared.
            removeTimeWhenNonRepetitiveAlarmSet(request.alarm.timeOffsetSecs);
            super.onResponse(request);
        }
    }

    private class EditAlarmRequestListener extends DefaultAlarmRequestListener<EditAlarmRequest> {

        private Alarm mAlarm;

        private EditAlarmRequestListener(Alarm alarm, ResultListener resultListener) {
            super(resultListener);
            mAlarm = alarm;
        }

        @Override
        public void onResponse(EditAlarmRequest request) {
            // Saves the caller's own alarm object, so the local copy reflects what was sent and
            // not anything the server returned.
            mAlarmQueryManager.saveOrReplaceAlarm(mAlarm);
            removeTimeWhenNonRepetitiveAlarmSet(mAlarm.timeOffsetSecs);
            super.onResponse(request);
        }

    }

    private class DeleteAlarmRequestListener extends DefaultAlarmRequestListener<DeleteAlarmRequest> {

        private Alarm mAlarm;

        private DeleteAlarmRequestListener(Alarm alarm, ResultListener resultListener) {
            super(resultListener);
            mAlarm = alarm;
        }

        @Override
        public void onResponse(DeleteAlarmRequest request) {
            mAlarmQueryManager.deleteAlarm(mAlarm);
            super.onResponse(request);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The cast assumes every error here is a ShineRequestError. Code 1100 reports success;
            // any other code is reported through onFailed.
            ShineRequestError error = (ShineRequestError) volleyError;
            // onResponse in this class and in the base class never reads its argument. Calling it
            // with null therefore deletes the local alarm and reports success, just as a normal
            // reply would.
            if (error.metaMessage != null && error.metaMessage.getCode() == 1100) {
                // Error code 1100 is treated as a successful deletion.
                onResponse(null);
            } else {
                super.onErrorResponse(volleyError);
            }
        }
    }

    /**
     * Shared tail of every request. Success calls onSuccess and then notifies the alarm listeners,
     * and failure calls only onFailed. A null ResultListener is allowed and is skipped.
     */
    private class DefaultAlarmRequestListener<T> implements RequestListener<T> {

        private ResultListener mResultListener;

        private DefaultAlarmRequestListener(ResultListener resultListener) {
            mResultListener = resultListener;
        }

        @Override
        public void onResponse(T request) {
            if (mResultListener != null) {
                mResultListener.onSuccess();
            }
            notifyAlarmChanged();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (mResultListener != null) {
                mResultListener.onFailed();
            }
        }
    }

    public interface OnAlarmChangedListener {
        void onAlarmChanged();
    }

}
