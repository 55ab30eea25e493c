/*
 * Builds a time picker dialog around a calendar in the offset's timezone. It can disable OK
 * outside a range and move the result across a day boundary at a milestone. The factory sets the
 * listener, tag and calendar; setTimeRanges and setMilestoneMinutes must be called before
 * onCreateDialog. When alerts may show, onCreateDialog builds the dialog and checks the OK button
 * on every time change. onClick on OK first settles the day by the milestone rule, then sets the
 * hour and minute, zeroes the seconds and reports the moment in seconds.
 */
package com.obladex.prometheus.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.BoundedDialog;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.widget.ShineTimePicker;

import java.util.Calendar;

/**
 * Picks the time of day of a moment in seconds at a timezone offset, and gives the new moment in
 * seconds under "time". A range, in minutes of the day, keeps OK disabled outside it. A milestone
 * minute of the day ends the time span: a time picked after it falls on the day before.
 */
public class TimeDialogFragment extends SettingDialogFragment implements ShineDialogBuilder.OnClickOnShineDialog {

    private ShineTimePicker mTimePicker;
    /**
     * Set only when the dialog is built; refreshOkButton uses it, and it is only called from that
     * branch.
     */
    private ShineDialogBuilder mBuilder;
    /**
     * Given to the builder, which hands it back to onClick as its tag.
     */
    private int mTag;
    private Calendar mCalendar;
    /**
     * Null means any time is allowed; otherwise both ends are inclusive.
     */
    private int[] mTimeRanges;
    /**
     * A negative value turns the day shift in onClick off.
     */
    private int mMilestoneMinutes = -1;

    public static TimeDialogFragment newChooseTimeInstance(Object listener, int tag, long timeInSeconds,
            int timezoneOffset) {
        TimeDialogFragment dialog = new TimeDialogFragment();
        dialog.checkListener(listener);
        dialog.mTag = tag;
        dialog.mCalendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(timezoneOffset));
        // Incoming seconds become the milliseconds Calendar works in.
        dialog.mCalendar.setTimeInMillis(timeInSeconds * 1000);
        return dialog;
    }

    /**
     * {first, last} allowed minutes of the day.
     */
    public void setTimeRanges(int[] timeRanges) {
        mTimeRanges = timeRanges;
    }

    public void setMilestoneMinutes(int milestoneMinutes) {
        mMilestoneMinutes = milestoneMinutes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTimePicker = new ShineTimePicker(getActivity());
        mTimePicker.setIs24HourView(DateUtil.is24hFormat());
        mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
        mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        customView = mTimePicker;

        BoundedDialog dialog = null;
        if (DialogUtils.shouldShowAlert(getActivity())) {
            String[] buttons = {getString(android.R.string.cancel), getString(android.R.string.ok)};
            mBuilder = new ShineDialogBuilder(getActivity(), buttons);
            mBuilder.setCustomView(customView);
            mBuilder.setDelegate(this);
            mBuilder.setTag(mTag);
            dialog = mBuilder.create();
            // The listener is attached after mBuilder exists, so refreshOkButton always has a
            // builder to update.
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    refreshOkButton();
                }
            });
            // Checks the starting time at once, so a start outside the range opens with OK
            // disabled.
            refreshOkButton();
        }
        return dialog;
    }

    private int getPickedMinutes() {
        // Minutes since midnight. Example: 7:30 gives 450.
        return mTimePicker.getHour() * 60 + mTimePicker.getMinute();
    }

    private void refreshOkButton() {
        int minutes = getPickedMinutes();
        // Example: with range {360, 1320}, 6:00 (360) enables OK, and 22:01 (1321) disables it.
        boolean inRange = mTimeRanges == null || (minutes >= mTimeRanges[0] && minutes <= mTimeRanges[1]);
        mBuilder.setButtonEnabled(ShineDialogBuilder.POSITIVE_INDEX, inRange);
    }

    @Override
    public void onClick(TextView v, int which, int tag) {
        if (which == ShineDialogBuilder.POSITIVE_INDEX) {
            if (mMilestoneMinutes >= 0) {
                // Moves to the milestone's day first: a time after the milestone was on the day
                // before it.
                int oldMinutes = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);
                // Example with milestone 720: an old time of 13:00 on day D moves the calendar to
                // D+1. A pick of 14:00 brings it back to D, while a pick of 10:00 stays on D+1.
                if (oldMinutes > mMilestoneMinutes) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (getPickedMinutes() > mMilestoneMinutes) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            // The picked hour and minute go onto whichever day the milestone step left.
            mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            mCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
            // Milliseconds are not zeroed, but the division below drops them.
            mCalendar.set(Calendar.SECOND, 0);
            Bundle bundle = new Bundle();
            bundle.putLong("time", mCalendar.getTimeInMillis() / 1000);
            listener.pickerDidChanged(bundle);
        }
        // Cancel and OK both close the dialog.
        dismiss();
    }
}
