package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.common.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A day, given as its start in seconds since the epoch and shown as a date at the field's
 * timezone offset.
 */
public class DateField extends ValueField<Long> {

    private final DateEditor mDateEditor;
    private int mTimezoneOffset;

    public DateField(int labelResId, long date, int timezoneOffset, int size, DateEditor dateEditor) {
        super(labelResId, date, size, dateEditor);
        mDateEditor = dateEditor;
        mTimezoneOffset = timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
        mDateEditor.setTimezoneOffset(timezoneOffset);
        refreshValueView();
    }

    @Override
    protected String formatValue(Context context, Long date) {
        return DateUtil.convertTimestampDateStringWithFormat(date, mTimezoneOffset,
                new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()));
    }
}
