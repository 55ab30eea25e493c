/*
 * Lets the user pick tonight's wake-up time, kept as minutes of the day, before sleep tracking
 * starts. The value is loaded from shared preferences in onCreate, shown formatted in
 * onViewCreated, and changed through a time picker whose callback goes to onTimePicked. The Start
 * button passes the current value to SleepConfirmFragment.newInstance and asks
 * SleepTrackingSetupActivity to navigate there. The time is stored as hour*60+minute and split
 * back with /60 and %60 wherever it is shown or edited.
 */
package com.obladex.prometheus.ui.sleep;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.common.widget.ShineTimePicker;

public class AlarmSettingFragment extends SleepTrackingFragment implements DialogInterface.OnDismissListener {
    /**
     * Default wake-up time in minutes since midnight: 8*60+45 = 525, that is 08:45.
     * SleepTimingActivity and SleepTimingFragment also use it as the fallback when no alarm is
     * stored.
     */
    public final static int DEFAULT_ALARM_MIN = 8 * 60 + 45;

    private TextView mTimeTv;
    private MaterialButton mChangeBtn;

    /**
     * Holds the picker only while it is showing; onDismiss sets it back to null.
     */
    private Dialog mDialog;
    /**
     * Current alarm in minutes of the day, read in onCreate so it is ready before onViewCreated
     * displays it.
     */
    private int mMinutesOfDay;
    private int mSelectedMinutesOfDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMinutesOfDay = SharedPreferencesUtils.sharedInstance().getInt("shared_ref", "standalone_sleep_alarm", DEFAULT_ALARM_MIN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimeTv = (TextView) view.findViewById(R.id.sleep_tracking_time);
        displayTime(mMinutesOfDay);

        mChangeBtn = (MaterialButton) view.findViewById(R.id.sleep_tracking_change_btn);
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayTimePicker();
            }
        });

        // mActionBtn is inherited; here it becomes the Start button.
        mActionBtn.setText(R.string.start);
        // The value handed on is mMinutesOfDay at click time, so a time picked earlier is
        // included.
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SleepTrackingSetupActivity) getActivity()).navigateTo(SleepConfirmFragment.newInstance(mMinutesOfDay), false);
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_standalone_startsleep");
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wake_up_time, container, false);
    }

    @Override
    @StringRes
    public int getTitle() {
        return R.string.tonight;
    }

    private void displayTimePicker() {
        int initialHourOfDay = mMinutesOfDay / 60;
        int initialMinute = mMinutesOfDay % 60;
        boolean is24HourView = DateUtil.is24hFormat();
        // Lollipop and later use the platform TimePickerDialog, and older versions use the app's
        // own dialog built on ShineTimePicker; both report back through onTimePicked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDialog = showMaterialTimePicker(initialHourOfDay, initialMinute, is24HourView);
        } else {
            mDialog = showTimePicker(initialHourOfDay, initialMinute, is24HourView);
        }

        // The fragment listens for dismissal so mDialog is cleared however the dialog closes.
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        mDialog = null;
    }

    /**
     * The parameter shadows the field of the same name; for example, 525 gives hour 8 and minute
     * 45 for DateUtil.formatTime.
     */
    private void displayTime(int mMinutesOfDay) {
        int initialHourOfDay = mMinutesOfDay / 60;
        int initialMinute = mMinutesOfDay % 60;
        mTimeTv.setText(DateUtil.formatTime(initialHourOfDay, initialMinute));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Dialog showMaterialTimePicker(int initialHourOfDay, int initialMinute, boolean is24HourView) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                onTimePicked(hourOfDay, minute);
            }
        }, initialHourOfDay, initialMinute, is24HourView);

        return timePickerDialog;
    }

    /**
     * create() on the app's dialog class builds the Dialog that displayTimePicker shows.
     */
    private Dialog showTimePicker(int initialHourOfDay, int initialMinute, boolean is24HourView) {
        com.obladex.prometheus.common.dialog.TimePickerDialog timePickerDialog = new com.obladex.prometheus.common.dialog.TimePickerDialog(getActivity(), new com.obladex.prometheus.common.dialog.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(ShineTimePicker view, int hourOfDay, int minute) {
                onTimePicked(hourOfDay, minute);
            }
        }, initialHourOfDay, initialMinute, is24HourView);

        return timePickerDialog.create();
    }

    /**
     * Combines the picked hour and minute, so 7 and 30 give 450. The label is redrawn only when
     * this differs from the current value, and the result is kept in memory rather than written to
     * preferences here.
     */
    public void onTimePicked(int hourOfDay, int minute) {
        mSelectedMinutesOfDay = hourOfDay * 60 + minute;
        if (mMinutesOfDay != mSelectedMinutesOfDay) {
            mMinutesOfDay = mSelectedMinutesOfDay;
            displayTime(mMinutesOfDay);
        }
    }
}
