/*
 * Builds a date picker dialog around a calendar in the timezone of the given offset, and reports
 * the picked date back through the listener. newChooseDateInstance sets the listener and the
 * calendar. setMinDate and setMaxDate are read only in onCreateDialog, so they must be called
 * before the dialog is created. onClick writes the picker's year, month and day into the same
 * calendar, so the incoming time of day is kept.
 */
package com.obladex.prometheus.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.BoundedDialog;
import com.obladex.prometheus.common.widget.ShineDatePicker;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;

import java.util.Calendar;

/**
 * Picks a day at a timezone offset. The day comes in as milliseconds; the limits and the picked
 * day, at the time of day it came with, are in seconds, under "date".
 */
public class DateDialogFragment extends SettingDialogFragment implements ShineDialogBuilder.OnClickOnShineDialog {

    private ShineDatePicker mDatePicker;
    /**
     * Holds the incoming moment in the chosen timezone; only its year, month and day are replaced
     * on OK.
     */
    private Calendar mCalendar;
    /**
     * A negative value means no limit. Both limits are applied only if set before onCreateDialog
     * runs.
     */
    private long mMinDate = -1;
    private long mMaxDate = -1;

    public static DateDialogFragment newChooseDateInstance(Object listener, long dateInMillis,
            int timezoneOffset) {
        DateDialogFragment dialog = new DateDialogFragment();
        dialog.checkListener(listener);
        // The picker's fields and the result are both read in the offset's timezone, not the
        // device's.
        dialog.mCalendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(timezoneOffset));
        dialog.mCalendar.setTimeInMillis(dateInMillis);
        return dialog;
    }

    public void setMinDate(long minDateInSeconds) {
        mMinDate = minDateInSeconds;
    }

    public void setMaxDate(long maxDateInSeconds) {
        mMaxDate = maxDateInSeconds;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_birthday, null, false);
        mDatePicker = (ShineDatePicker) customView.findViewById(R.id.birthday_picker);
        mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (mMinDate >= 0) {
            // The limits are stored in seconds, but the picker takes milliseconds. Example: 1000
            // becomes 1000000.
            mDatePicker.setMinDate(mMinDate * 1000);
        }
        if (mMaxDate >= 0) {
            mDatePicker.setMaxDate(mMaxDate * 1000);
        }
        // The picker opens on the calendar's date, without a change listener.
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), (ShineDatePicker.OnDateChangedListener) null);

        // Stays null when no alert should show, and onCreateDialog then returns null.
        BoundedDialog dialog = null;
        // As in the other picker dialogs, no dialog is built when alerts should not show.
        if (DialogUtils.shouldShowAlert(getActivity())) {
            String[] buttons = {getString(android.R.string.cancel), getString(android.R.string.ok)};
            ShineDialogBuilder builder = new ShineDialogBuilder(getActivity(), buttons);
            builder.setCustomView(customView);
            builder.setDelegate(this);
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public void onClick(TextView v, int which, int tag) {
        // Button 1 is OK; any button dismisses the dialog.
        if (which == 1) {
            // The hour, minute and second of the incoming value are kept. Example: 08:15 on the
            // 3rd, with the 9th picked, gives 08:15 on the 9th.
            mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            Bundle bundle = new Bundle();
            // The division drops the milliseconds.
            bundle.putLong("date", mCalendar.getTimeInMillis() / 1000);
            listener.pickerDidChanged(bundle);
        }
        dismiss();
    }
}
