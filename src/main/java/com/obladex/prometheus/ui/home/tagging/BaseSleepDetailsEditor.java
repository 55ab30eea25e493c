/*
 * Fills in the sleep-specific title, color, icon and field labels for LastingSessionDetailsEditor,
 * lets a sleep start on the previous day, and takes a day's timezone offset from its stored sleep
 * day when there is one. The rest of the editing is left to the base class and subclasses.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.model.SleepDay;

/**
 * Shared editor for sleep sessions. A sleep belongs to the day it ends on and may start on the
 * evening before.
 */
public abstract class BaseSleepDetailsEditor extends LastingSessionDetailsEditor {

    public BaseSleepDetailsEditor(Context context, int timezoneOffset) {
        super(context, timezoneOffset);
    }

    @Override
    public int getTitleResId() {
        return R.string.sleep;
    }

    @Override
    public int getPrimaryColor() {
        return getContext().getResources().getColor(R.color.color_sleep);
    }

    @Override
    public int getLargeIconResId() {
        return R.drawable.ic_device_tagging_sleep;
    }

    @Override
    protected boolean canStartFromPreviousDay() {
        // Always true, so the start time may lie on the day before the sleep's date.
        return true;
    }

    /**
     * A day already stored keeps its recorded offset.
     */
    @Override
    protected int getTimezoneOffsetOfDate(String date) {
        // Looked up by the day key each time; without a stored sleep day the base class decides
        // the offset.
        SleepDay sleepDay = SleepDayQueryManager.getInstance().findSleepDayByDay(date, false);
        return sleepDay != null ? sleepDay.getTimezoneOffset() : super.getTimezoneOffsetOfDate(date);
    }

    @Override
    protected int getDateLabelResId() {
        return R.string.sleep_date;
    }

    @Override
    protected int getStartTimeLabelResId() {
        return R.string.sleep_start;
    }

    @Override
    protected int getEndTimeLabelResId() {
        return R.string.sleep_end;
    }

}
