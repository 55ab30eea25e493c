/*
 * Drives a weight-entry editor with three fields, date, time and weight, which initialize() builds
 * from the initial values a subclass supplies. Dates run from profile creation to now. Times run
 * over minutes of the chosen day up to the present, through a range provider that reads the
 * current day range on each call. Changing the date keeps the time of day and may switch the
 * editor's offset to one stored for that day or to the device default. Each field change calls its
 * hook and then onDetailsChanged.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.EditableValueView;
import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.service.ProfileService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseWeightDetailsEditor extends SessionDetailsEditor {

    /**
     * Holds the fields built in initialize(), and is null until initialize() has run.
     */
    private List<ValueField<?>> mEditableFields;

    protected DateField mDateField;
    protected TimeField mTimeField;
    protected WeightField mWeightField;

    /**
     * Start and end of the selected day, in seconds, in the editor's zone. It is rebuilt whenever
     * the date or offset changes, and the time range provider reads it.
     */
    private DayRange mDayRange;
    private Calendar mTempCalendar;

    /**
     * Computed on each call, so it follows the latest day range. Example: if now is before the day
     * end and falls at 14:30 local, the range is 0 to 870 minutes. Math.max keeps the upper bound
     * from going negative.
     */
    private ValueRangeProvider<Long> mTimeRangeProvider = new ValueRangeProvider<Long>() {
        @Override
        ValueRange<Long> getValueRange() {
            final long endLimit = Math.min(mDayRange.endTime, System.currentTimeMillis() / 1000);
            final long endLimitInMinutes = TimeUtils.getMinutesOfDay(endLimit, getTimezoneOffset());
            return new ValueRange<>(0L, Math.max(0L, endLimitInMinutes));
        }
    };

    public BaseWeightDetailsEditor(Context context, int timezoneOffset) {
        super(context, timezoneOffset);
    }

    @Override
    public void initialize() {
        super.initialize();

        final List<ValueField<?>> editableFields = new ArrayList<>();
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        final FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getFragmentManager();

        final int timezoneOffset = getTimezoneOffset();
        final TimeZone timeZone = TimeUtils.getTimeZoneByOffset(timezoneOffset);

        final long date = getInitDate();
        // The day range must be set before the time field is built, because the time clamp and the
        // range provider both read it.
        mDayRange = DateUtil.getSpecificDayRange(date, timeZone);

        mTempCalendar = Calendar.getInstance(timeZone);
        mTempCalendar.setTimeInMillis(date * 1000);

        // DateField
        mDateField = new DateField(R.string.weight_date, date, timezoneOffset, 0, new DateEditor(fragmentManager, timezoneOffset));
        mDateField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Long>() {
            @Override
            public void onValueChanged(Long value) {
                onDateChanged(value);
                onDetailsChanged();
            }
        });
        final long nowInSeconds = System.currentTimeMillis() / 1000;
        // Dates may range, in seconds, from the profile's creation time to the moment initialize()
        // ran. The upper bound does not move later.
        mDateField.setValueRangeProvider(new StaticValueRangeProvider<>(ProfileService.getInstance().getCurrentProfile().getCreatedAt(), nowInSeconds));
        editableFields.add(mDateField);

        // TimeField
        final long endLimit = Math.min(mDayRange.endTime, nowInSeconds);
        // Clamps the initial time into the day. A time past the earlier of day end and now drops
        // to that limit, and a time before day start rises to day start.
        final long fixedEndTime = Math.max(Math.min(getInitTime(), endLimit), mDayRange.startTime);
        mTimeField = new TimeField(R.string.weight_time, fixedEndTime, timezoneOffset, 0, new TimeEditor(fragmentManager, timezoneOffset));
        mTimeField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Long>() {
            @Override
            public void onValueChanged(Long value) {
                onTimeChanged(value);
                onDetailsChanged();
            }
        });
        mTimeField.setValueRangeProvider(mTimeRangeProvider);
        editableFields.add(mTimeField);

        // WeightField
        mWeightField = new WeightField(getInitWeight(), 1, new WeightEditor(fragmentManager));
        mWeightField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Weight>() {
            @Override
            public void onValueChanged(Weight value) {
                onWeightChanged(value);
                onDetailsChanged();
            }
        });
        editableFields.add(mWeightField);

        mEditableFields = editableFields;
    }

    @Override
    protected void onTimezoneOffsetChanged(int newTimezoneOffset) {
        super.onTimezoneOffsetChanged(newTimezoneOffset);
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(newTimezoneOffset);
        // Recomputes the day range from the current date value under the new zone. The temp
        // calendar also switches zone, so onDateChanged later reads hours and minutes in that
        // zone.
        mDayRange = DateUtil.getSpecificDayRange(mDateField.getValue(), timeZone);
        mTempCalendar.setTimeZone(timeZone);
    }

    @Override
    public int getTitleResId() {
        return R.string.weight_btn_title_default;
    }

    @Override
    public int getPrimaryColor() {
        return getContext().getResources().getColor(R.color.story_blue);
    }

    @Override
    public int getLargeIconResId() {
        return R.drawable.ic_tagging_weight_large;
    }

    @Override
    public int getJumpButtonTextResId() {
        return 0;
    }

    @Override
    public int getJumpMessageResId() {
        return 0;
    }

    @Override
    public List<ValueField<?>> getEditableValueFields() {
        return mEditableFields;
    }

    @Override
    protected void onValueFieldViewBuilt(ValueField<?> valueField, EditableValueView editableValueView) {
        super.onValueFieldViewBuilt(valueField, editableValueView);
        // Subclasses that return false from isDateEditable get a read-only date view. The other
        // fields are not affected.
        if (valueField == mDateField && !isDateEditable()) {
            editableValueView.setEditable(false);
        }
    }

    protected boolean isDateEditable() {
        return true;
    }

    /**
     * First carries the old time of day onto the new date, then looks up the offset that applies
     * to that date.
     */
    protected void onDateChanged(long newDate) {
        final int timezoneOffset = getTimezoneOffset();
        final TimeZone timeZone = TimeUtils.getTimeZoneByOffset(timezoneOffset);
        mDayRange = DateUtil.getSpecificDayRange(newDate, timeZone);
        final long oldTime = mTimeField.getValue();
        mTempCalendar.setTimeInMillis(oldTime * 1000);
        final int hours = mTempCalendar.get(Calendar.HOUR_OF_DAY);
        final int minutes = mTempCalendar.get(Calendar.MINUTE);
        final int minutesInDay = hours * 60 + minutes;
        // Example: an old time of 08:15 gives 495 minutes, so the new time is newDate + 29700
        // seconds.
        final long newTimeInSeconds = newDate + minutesInDay * 60;
        mTimeField.setValue(newTimeInSeconds);
        int oldTimezoneOffset = getTimezoneOffset();
        TimeZone originTimeZone = TimeUtils.getTimeZoneByOffset(oldTimezoneOffset);
        Calendar calendar = Calendar.getInstance(originTimeZone);
        calendar.setTimeInMillis(newDate * 1000);
        String date = DateUtil.dateFormat(calendar);
        WeightDayQueryManager weightDayQueryManager = WeightDayQueryManager.getInstance();
        // The offset comes from the stored weight day for this date string when one exists.
        // Otherwise it is the device default zone's offset at that instant, converted from
        // milliseconds to seconds.
        WeightDay weightDay = weightDayQueryManager.findWeightDayByDate(date);
        int newTimezoneOffset;
        if (weightDay != null) {
            newTimezoneOffset = (int)weightDay.getTimezoneOffset();
        } else {
            newTimezoneOffset = TimeZone.getDefault().getOffset(newDate * 1000) / 1000;
        }
        
        if (newTimezoneOffset != oldTimezoneOffset) {
            // Both fields shift back by the offset difference. Example: an old offset of 3600 and
            // a new one of 7200 give a difference of 3600, so the date and time each lose 3600
            // seconds.
            int oldTimeZoneChangeValueFromNew = newTimezoneOffset - oldTimezoneOffset;
            mDateField.setTimezoneOffset(newTimezoneOffset);
            mDateField.setValue(newDate - oldTimeZoneChangeValueFromNew);
            changeTimezoneOffset(newTimezoneOffset);
            mTimeField.setTimezoneOffset(newTimezoneOffset);
            mTimeField.setValue(mTimeField.getValue() - oldTimeZoneChangeValueFromNew);
        }
    }

    /**
     * These empty hooks run before onDetailsChanged, and subclasses override them to react to time
     * or weight edits.
     */
    protected void onTimeChanged(long newTime) {
        // Override this
    }

    protected void onWeightChanged(Weight newWeight) {
        // Override this
    }

    /**
     * The returned value is in seconds, since initialize() multiplies it by 1000 for the calendar.
     */
    protected abstract long getInitDate();

    protected abstract long getInitTime();

    protected abstract Weight getInitWeight();

}
