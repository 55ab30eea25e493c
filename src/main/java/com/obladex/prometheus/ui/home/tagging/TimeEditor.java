/*
 * Edits a time value by showing a TimeDialogFragment seeded with the current time and the editor's
 * timezone offset. An optional allowed range and, when the callback is a TimeEditCallback, a
 * milestone in minutes are added before the dialog is shown. The time the dialog reports under its
 * "time" extra is handed back through the callback.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.os.Bundle;

import com.obladex.prometheus.ui.profile.SettingDialogFragment;
import com.obladex.prometheus.ui.profile.TimeDialogFragment;

public class TimeEditor implements ValueEditor<Long> {

    private FragmentManager mFragmentManager;
    private int mTimezoneOffset;

    public TimeEditor(FragmentManager fragmentManager, int timezoneOffset) {
        mFragmentManager = fragmentManager;
        mTimezoneOffset = timezoneOffset;
    }

    /**
     * Affects only pickers shown afterwards, because the offset is read when each dialog is
     * created.
     */
    public void setTimezoneOffset(int timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
    }

    @Override
    public void editValue(final Long time, final ValueEditCallback<Long> callback, final ValueRange<Long> timeRange) {
        showTimePicker(time, callback, timeRange);
    }

    private void showTimePicker(final Long time, final ValueEditCallback<Long> callback, ValueRange<Long> timeRange) {
        TimeDialogFragment timeDialogFragment = TimeDialogFragment.newChooseTimeInstance(new SettingDialogFragment.PickerChangedListener() {
            @Override
            public void pickerDidChanged(Bundle extras) {
                long picked = extras.getLong("time");
                callback.onValueEdit(picked);
            }
        }, -1, time, mTimezoneOffset);
        if (timeRange != null) {
            // Passed as a two-element int array, start then end, narrowed from Long.
            timeDialogFragment.setTimeRanges(new int[]{timeRange.getStart().intValue(), timeRange.getEnd().intValue()});
        }
        if (callback instanceof TimeEditCallback) {
            int milestone = ((TimeEditCallback) callback).getMilestoneMinutes();
            // A negative milestone means none, and the dialog is left at its default.
            if (milestone >= 0) {
                timeDialogFragment.setMilestoneMinutes(milestone);
            }
        }
        timeDialogFragment.show(mFragmentManager, "time_picker");
    }

    public interface TimeEditCallback extends ValueEditCallback<Long> {

        /**
         * Return a negative value to show no milestone.
         */
        public int getMilestoneMinutes();

    }

}
