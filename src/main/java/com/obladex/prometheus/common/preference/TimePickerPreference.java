/*
 * Preference that edits a time of day, stored as minutes since midnight, through a time-picker
 * dialog. A click splits the stored value into hour and minute. It then opens the platform dialog
 * on Lollipop and later, or the app's own dialog on older systems, and registers itself as the
 * dismiss listener. Picking a time only records it as pending. The stored value changes when the
 * dialog is dismissed, and only if the change listener accepts the pending value.
 */
package com.obladex.prometheus.common.preference;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.widget.ShineTimePicker;

public class TimePickerPreference extends Preference implements DialogInterface.OnDismissListener {

    private int mMinutesOfDay;
    /**
     * Pending value written by the dialog and committed in onDismiss; setTime resets it to the
     * stored time.
     */
    private int mSelectedMinutesOfDay;
    private Dialog mDialog;

    public TimePickerPreference(Context context) {
        super(context);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTime(int minutesOfDay) {
        mMinutesOfDay = minutesOfDay;
        // Keeps the pending value in step, so a dismissal with no pick reports the time set here.
        mSelectedMinutesOfDay = mMinutesOfDay;
        notifyChanged();
    }

    public int getTime() {
        return mMinutesOfDay;
    }

    @Override
    protected void onClick() {
        // Ignores repeated clicks while a dialog is already on screen.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Example: 495 minutes gives hour 8 and minute 15.
        int initialHourOfDay = mMinutesOfDay / 60;
        int initialMinute = mMinutesOfDay % 60;
        boolean is24HourView = DateUtil.is24hFormat();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDialog = showMaterialTimePicker(initialHourOfDay, initialMinute, is24HourView);
        } else {
            mDialog = showTimePicker(initialHourOfDay, initialMinute, is24HourView);
        }
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    private Dialog showMaterialTimePicker(int initialHourOfDay, int initialMinute, boolean is24HourView) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        onTimePicked(hourOfDay, minute);
                    }
                }, initialHourOfDay, initialMinute,
                is24HourView);
        return timePickerDialog;
    }

    private Dialog showTimePicker(int initialHourOfDay, int initialMinute, boolean is24HourView) {
        com.obladex.prometheus.common.dialog.TimePickerDialog timePickerDialog =
                new com.obladex.prometheus.common.dialog.TimePickerDialog(getContext(),
                new com.obladex.prometheus.common.dialog.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(ShineTimePicker view, int hourOfDay,
                                          int minute) {
                        onTimePicked(hourOfDay, minute);
                    }
                }, initialHourOfDay, initialMinute,
                is24HourView);
        // create() yields the Dialog that onClick registers for dismissal and shows.
        return timePickerDialog.create();
    }

    public void onTimePicked(int hourOfDay, int minute) {
        // Example: 13:05 becomes 13 * 60 + 5 = 785. The value is held until the dialog is
        // dismissed.
        mSelectedMinutesOfDay = hourOfDay * 60 + minute;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared first so the next click can open a fresh dialog.
        mDialog = null;
        // Runs on every dismissal, picked or not. If the listener rejects the value, the stored
        // time stays as it was.
        if (callChangeListener(mSelectedMinutesOfDay)) {
            mMinutesOfDay = mSelectedMinutesOfDay;
            notifyChanged();
        }
    }
}
