package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.common.utils.DateUtil;

/**
 * A moment in seconds since the epoch, shown as the time of day at the field's timezone offset.
 */
public class TimeField extends ValueField<Long> {

    private final TimeEditor mTimeEditor;
    private int mTimezoneOffset;
    /**
     * Minute of day marked in the picker; negative for none.
     */
    private int mMilestoneMinutes = -1;

    public TimeField(int labelResId, long time, int timezoneOffset, int size, TimeEditor timeEditor) {
        super(labelResId, time, size, timeEditor);
        mTimeEditor = timeEditor;
        mTimezoneOffset = timezoneOffset;
    }

    /**
     * The shown time and later pickers follow the new offset; the value itself is kept.
     */
    public void setTimezoneOffset(int timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
        mTimeEditor.setTimezoneOffset(timezoneOffset);
        refreshValueView();
    }

    public void setMilestoneMinutes(long milestoneMinutes) {
        mMilestoneMinutes = (int) milestoneMinutes;
    }

    @Override
    protected ValueEditCallback<Long> createValueEditCallback() {
        return new TimeEditor.TimeEditCallback() {
            @Override
            public int getMilestoneMinutes() {
                return mMilestoneMinutes;
            }

            @Override
            public void onValueEdit(Long value) {
                onValueEdited(value);
            }
        };
    }

    @Override
    protected String formatValue(Context context, Long time) {
        return DateUtil.convertTimestampToHourAndMinuteFormat(time, mTimezoneOffset);
    }
}
