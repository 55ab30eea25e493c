/*
 * Lets a user edit the date, start time and end time of a session that lasts over a span of time,
 * keeping the three values consistent with each other. initialize() reads the starting values from
 * subclass hooks, clamps them to the chosen day and to the current time, and builds the three
 * fields with change listeners. Editing the date moves both times onto the new day, keeps their
 * duration and can shift every field when the new day has a different timezone offset. The
 * start-time and end-time range providers read the other field's current value each time they are
 * asked. They also read mDayRange, which changes whenever the date or the timezone changes.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.EditableValueView;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.service.ProfileService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class LastingSessionDetailsEditor extends SessionDetailsEditor {
    protected DateField mDateField;
    protected TimeField mStartTimeField;
    protected TimeField mEndTimeField;
    /**
     * Start and end, in seconds, of the selected day in the current timezone; the clamps and the
     * previous-day check compare against it.
     */
    private DayRange mDayRange;
    private List<ValueField<?>> mEditableFields;
    /**
     * Reused calendar for reading the hour and minute of a time in the current timezone.
     */
    private Calendar mTempCalendar;
    private static final int MINUTES_OF_A_DAY = 1440;
    private static final int SECONDS_OF_A_DAY = 86400;

    public LastingSessionDetailsEditor(Context context, int timezoneOffset) {
        super(context, timezoneOffset);
    }

    /**
     * Clamps val into [min, max] by checking the lower bound first and the upper bound second, so
     * the upper bound wins when min > max: val 5, min 10, max 8 gives 10 and then 8.
     */
    public long makeSureInRange(long val, long min, long max) {
        if (val < min) val = min;
        if (val > max) val = max;
        return val;
    }

    @Override
    public void initialize() {
        super.initialize();
        List<ValueField<?>> editableFields = new ArrayList<ValueField<?>>();
        FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getFragmentManager();
        int timezoneOffset = getTimezoneOffset();
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(timezoneOffset);
        long date = getInitDate();
        // The day range must be computed from the starting date before the times below are clamped
        // against it.
        mDayRange = DateUtil.getSpecificDayRange(date, timeZone);

        mTempCalendar = Calendar.getInstance(timeZone);
        mTempCalendar.setTimeInMillis(date * 1000);

        // date
        mDateField = new DateField(getDateLabelResId(), date, timezoneOffset,
                1,
                new DateEditor(fragmentManager, timezoneOffset));
        mDateField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Long>() {
            @Override
            public void onValueChanged(Long value) {
                onDateChanged(value);
                onDetailsChanged();
            }
        });
        long nowInSeconds = System.currentTimeMillis() / 1000;
        // Dates may be picked only from the profile's creation time up to now.
        mDateField.setValueRangeProvider(new StaticValueRangeProvider<Long>(
                ProfileService.getInstance().getCurrentProfile().getCreatedAt(),
                nowInSeconds));
        editableFields.add(mDateField);

        // start time
        boolean canStartFromPreviousDay = canStartFromPreviousDay();
        long endLimit = Math.min(mDayRange.endTime, nowInSeconds);

        // The end time is held inside the selected day and never later than now.
        long fixedEndTime = makeSureInRange(getInitEndTime(), mDayRange.startTime, endLimit);
        // The start may go back one extra day only when the subclass allows it, and it stays at
        // least the minimum gap before the end. With a 2-minute gap, the start can be at most 120
        // seconds before fixedEndTime.
        long fixedStartTime = makeSureInRange(getInitStartTime(), canStartFromPreviousDay ?
                        mDayRange.startTime - SECONDS_OF_A_DAY : mDayRange.startTime,
                fixedEndTime - getLeastTimeGapInMinutes() * 60);
        mStartTimeField = new TimeField(getStartTimeLabelResId(), fixedStartTime, timezoneOffset,
                0,
                new TimeEditor(fragmentManager, timezoneOffset));
        mStartTimeField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Long>() {
            @Override
            public void onValueChanged(Long value) {
                onDetailsChanged();
            }
        });
        long endMinutesInDay = TimeUtils.getMinutesOfDay(fixedEndTime, timezoneOffset);
        // When a start on the previous day is allowed, the start field is given the end's minute
        // of day as a milestone instead of a range limit.
        if (canStartFromPreviousDay) {
            mStartTimeField.setMilestoneMinutes((int) endMinutesInDay);
        } else {
            mStartTimeField.setValueRangeProvider(mStartTimeRangeProvider);
        }
        editableFields.add(mStartTimeField);

        // end time
        mEndTimeField = new TimeField(getEndTimeLabelResId(), fixedEndTime, timezoneOffset,
                0,
                new TimeEditor(fragmentManager, timezoneOffset));
        mEndTimeField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Long>() {
            @Override
            public void onValueChanged(Long value) {
                onEndTimeChanged(value);
                onDetailsChanged();
            }
        });
        mEndTimeField.setValueRangeProvider(mEndTimeRangeProvider);
        editableFields.add(mEndTimeField);

        mEditableFields = editableFields;
    }

    protected abstract long getInitDate();

    protected abstract long getInitStartTime();

    protected abstract long getInitEndTime();

    @Override
    protected void onTimezoneOffsetChanged(int timezoneOffset) {
        super.onTimezoneOffsetChanged(timezoneOffset);
        TimeZone newTimeZone = TimeUtils.getTimeZoneByOffset(timezoneOffset);
        mDayRange = DateUtil.getSpecificDayRange(mDateField.getValue(), newTimeZone);
        mTempCalendar.setTimeZone(newTimeZone);
    }

    @Override
    public List<ValueField<?>> getEditableValueFields() {
        return mEditableFields;
    }

    @Override
    protected void onValueFieldViewBuilt(ValueField<?> valueField, EditableValueView view) {
        super.onValueFieldViewBuilt(valueField, view);
        if (valueField == mDateField && !isDateEditable()) {
            view.setEditable(false);
        }
    }
    
    protected boolean isDateEditable() {
        return true;
    }
    
    protected boolean canStartFromPreviousDay() {
        return false;
    }

    /**
     * The start may fall anywhere from midnight up to the minimum gap before the end, in minutes
     * of day. For an end at 08:30 (510 minutes) and a gap of 2, the range is 0 to 508.
     */
    private ValueRangeProvider<Long> mStartTimeRangeProvider = new ValueRangeProvider<Long>() {

        @Override
        ValueRange<Long> getValueRange() {
            long endTimeInMinutes = TimeUtils.getMinutesOfDay(mEndTimeField.getValue(), getTimezoneOffset());
            return new ValueRange<Long>(0L, endTimeInMinutes - getLeastTimeGapInMinutes());
        }
    };

    /**
     * The end range runs from the start plus the minimum gap up to the end of the day or now,
     * whichever is earlier, in minutes of day.
     */
    private ValueRangeProvider<Long> mEndTimeRangeProvider = new ValueRangeProvider<Long>() {

        @Override
        ValueRange<Long> getValueRange() {
            boolean startFromPreviousDay = mStartTimeField.getValue() < mDayRange.startTime;
            long endLimitInMinutes = TimeUtils.getMinutesOfDay(
                    Math.min(mDayRange.endTime, System.currentTimeMillis() / 1000), getTimezoneOffset());
            long startTimeInMinutes = TimeUtils.getMinutesOfDay(mStartTimeField.getValue(), getTimezoneOffset());
            // When the start lies on the previous day, the left edge wraps past midnight: a start
            // at 23:59 (1439) plus a gap of 2 gives 1441 - 1440 = 1. Otherwise the left edge is
            // capped at the right edge. For example, start 10:00 (600) gives 602, but if now is
            // 09:00 (540) today, both edges become 540.
            long endTimeLeftEdge = startFromPreviousDay ?
                    Math.max(0, getLeastTimeGapInMinutes() + startTimeInMinutes - MINUTES_OF_A_DAY) :
                    Math.min(endLimitInMinutes, getLeastTimeGapInMinutes() + startTimeInMinutes);
            return new ValueRange<Long>(endTimeLeftEdge, endLimitInMinutes);
        }
    };

    protected int getLeastTimeGapInMinutes() {
        return 2;
    }


    protected void onDateChanged(long newDate) {
        boolean canStartFromPreviousDay = canStartFromPreviousDay();
        // This must be evaluated before mDayRange is replaced, because it compares the start
        // against the old day.
        boolean startFromPreviousDay = mStartTimeField.getValue() < mDayRange.startTime;
        int timezoneOffset = getTimezoneOffset();
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(timezoneOffset);
        mDayRange = DateUtil.getSpecificDayRange(mDateField.getValue(), timeZone);

        // The duration is kept so that the end can be rebuilt from the moved start.
        long deltaInSeconds = mEndTimeField.getValue() - mStartTimeField.getValue();
        long oldStartTime = mStartTimeField.getValue();
        mTempCalendar.setTimeInMillis(oldStartTime * 1000);
        int startHours = mTempCalendar.get(Calendar.HOUR_OF_DAY);
        int startMinutes = mTempCalendar.get(Calendar.MINUTE);
        int startMinutesInDay = startHours * 60 + startMinutes;

        // Only hours and minutes carry over, so any seconds are dropped. A start at 07:15:40 gives
        // 435 minutes, and the new start becomes newDate + 26100, or one day earlier when the old
        // start was on the previous day.
        long newStartTimeInSeconds = (startFromPreviousDay ? newDate - SECONDS_OF_A_DAY : newDate)
                + startMinutesInDay * 60;
        mStartTimeField.setValue(newStartTimeInSeconds);
        long newEndTimeInSeconds = newStartTimeInSeconds + deltaInSeconds;
        mEndTimeField.setValue(newEndTimeInSeconds);
        if (canStartFromPreviousDay) {
            mStartTimeField.setMilestoneMinutes(TimeUtils.getMinutesOfDay(newEndTimeInSeconds, timezoneOffset));
        }

        // Shift all fields if the new date has a different timezone offset
        int oldTimezoneOffset = getTimezoneOffset();
        Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(oldTimezoneOffset));
        calendar.setTimeInMillis(newDate * 1000);
        String dateString = DateUtil.dateFormat(calendar);
        int newTimezoneOffset = getTimezoneOffsetOfDate(dateString);
        // When the new date's offset differs, every value is shifted back by the difference. For
        // an old offset of 3600 and a new one of 7200, the delta is 3600 and each field loses 3600
        // seconds.
        if (newTimezoneOffset != oldTimezoneOffset) {
            int timezoneOffsetDelta = newTimezoneOffset - oldTimezoneOffset;
            mDateField.setTimezoneOffset(newTimezoneOffset);
            mDateField.setValue(newDate - timezoneOffsetDelta);
            changeTimezoneOffset(newTimezoneOffset);
            mStartTimeField.setTimezoneOffset(newTimezoneOffset);
            mStartTimeField.setValue(mStartTimeField.getValue() - timezoneOffsetDelta);
            mEndTimeField.setTimezoneOffset(newTimezoneOffset);
            mEndTimeField.setValue(mEndTimeField.getValue() - timezoneOffsetDelta);
        }
    }

    /**
     * By default this returns the device zone's offset, in seconds, at the date field's current
     * value; subclasses may override it.
     */
    protected int getTimezoneOffsetOfDate(String dateString) {
        return TimeZone.getDefault().getOffset(mDateField.getValue() * 1000) / 1000;
    }

    /**
     * Keeps the start field's milestone on the end's minute of day when a start on the previous
     * day is allowed.
     */
    protected void onEndTimeChanged(long newEndTime) {
        boolean canStartFromPreviousDay = canStartFromPreviousDay();
        if (canStartFromPreviousDay) {
            mStartTimeField.setMilestoneMinutes(TimeUtils.getMinutesOfDay(newEndTime, getTimezoneOffset()));
        }
    }

    protected abstract boolean isTimeValid();

    @Override
    protected boolean isReadyToCommit() {
        return isTimeValid();
    }

    protected abstract int getDateLabelResId();

    protected abstract int getStartTimeLabelResId();

    protected abstract int getEndTimeLabelResId();
}
