/*
 * Shows a date picker inside the shared dialog frame with Cancel and OK buttons, starting from a
 * time given in seconds. The constructor turns those seconds into a calendar, either from
 * DateUtil.calendarAtGMT0 or in the device's default zone. It seeds the picker from that calendar
 * and registers itself for both picker changes and button clicks. Each picker change goes on to an
 * optional change listener. Pressing OK closes the dialog and hands the picker's year, month and
 * day to the set listener.
 */
package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.widget.ShineDatePicker;

import java.util.Calendar;

public class DatePickerDialog extends EvlariaDialog implements ShineDatePicker.OnDateChangedListener,
        DialogInterface.OnClickListener {
    /**
     * The buttons are passed to setButton as the array {cancel, ok}, so the OK button reports
     * index 1.
     */
    private static final int INDEX_OK = 1;

    private ShineDatePicker mDatePicker;
    private OnDateSetSetListener mListener;
    private OnDateChangedListener mDateChangedListener;

    public DatePickerDialog(Context context, long initialTimeInSec, boolean isUsingUTC, OnDateSetSetListener listener) {
        super(context);
        setNoMessage();
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_change_birthday, null);
        mDatePicker = (ShineDatePicker) customView.findViewById(R.id.birthday_picker);
        Calendar calendar;
        if (isUsingUTC) {
            calendar = DateUtil.calendarAtGMT0();
        } else {
            calendar = Calendar.getInstance();
        }
        // This converts seconds to milliseconds. The int 1000 is widened to long by the long
        // operand, so large times don't overflow. The zone chosen above decides which day is
        // shown, because the same instant can fall on different dates in UTC and in local time.
        calendar.setTimeInMillis(1000 * initialTimeInSec);
        // Calendar.MONTH is zero-based, so January reaches the picker as 0.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setCustomView(customView);
        String[] buttonTexts = new String[] { context.getResources().getString(R.string.alert_cancel),
                context.getResources().getString(R.string.alert_ok) };
        setButton(buttonTexts, this);
        mListener = listener;
    }

    public void setDateChangedListener(OnDateChangedListener listener) {
        mDateChangedListener = listener;
    }

    @Override
    public void onDateChanged(ShineDatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no change listener set, picker changes are simply dropped.
        if (mDateChangedListener != null) {
            mDateChangedListener.onDateChanged(mDatePicker, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes for every button. Only the OK index goes on to report a date, which is
        // read from the picker at click time.
        dismiss();
        if (mListener != null && which == INDEX_OK) {
            mListener.onDateSet(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    public interface OnDateSetSetListener {
        public void onDateSet(int year, int month, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        public void onDateChanged(ShineDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
