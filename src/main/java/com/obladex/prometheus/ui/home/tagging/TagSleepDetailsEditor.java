/*
 * Gives a base sleep editor its initial date and times, its button texts, and the parts it calls
 * back for: an overlap checker, a commit use case and a time check. The overlap checker loads the
 * stored sleep day for a date. It is rebuilt from the date field whenever the date or the
 * overlapped session changes. A commit registers this editor on the UI bus, the use case posts a
 * TagSleepSessionEvent there, and onEditFinished passes that event to the base class and
 * unregisters. Times are seconds since the epoch, and day strings are formatted at the editor's
 * timezone offset.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.tagsession.TagSleepSessionEvent;
import com.obladex.prometheus.domain.tagsession.TagSleepSessionUseCaseImpl;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

/**
 * Tags a new sleep from a date, start and end time. Like TagActivityDetailsEditor it watches the
 * day's stored sleeps for overlaps and commits through a use case answering on the UI bus.
 */
public class TagSleepDetailsEditor extends BaseSleepDetailsEditor {

    /**
     * Seconds since the epoch, since getDateString multiplies by 1000 before formatting.
     */
    private long mDateTime;

    /**
     * The initial start and end times, which the base class reads back through getInitStartTime
     * and getInitEndTime.
     */
    private long mStartTime;

    private long mEndTime;

    public TagSleepDetailsEditor(Context context, int timezoneOffset, long dateTime, long startTime,
                                 long endTime) {
        super(context, timezoneOffset);
        mDateTime = dateTime;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The first checker loads the day of the initial date; later checkers follow the date
        // field.
        setOverlapChecker(new TimeOverlapChecker(getInitDate()));
    }

    @Override
    protected long getInitDate() {
        return mDateTime;
    }

    @Override
    protected long getInitStartTime() {
        return mStartTime;
    }

    @Override
    protected long getInitEndTime() {
        return mEndTime;
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.save_sleep;
    }

    @Override
    public int getJumpButtonTextResId() {
        return R.string.edit_sleep;
    }

    @Override
    public int getJumpMessageResId() {
        return R.string.tagging_sleep_edit_message;
    }

    @Override
    public void onOverlappedSessionChanged() {
        super.onOverlappedSessionChanged();
        // Rebuilding reloads the stored day for the current date, and onDetailsChanged then runs
        // with the new checker in place.
        setOverlapChecker(new TimeOverlapChecker(mDateField.getValue()));
        onDetailsChanged();
    }

    @Override
    public Intent getEditOverlappedSessionIntent(Context context) {
        // The cast holds because TimeOverlapChecker records only SleepSession objects; the session
        // is null when the last check found no overlap.
        return EditionIntentCreator.createEditSleepIntent(context, getTimezoneOffset(),
                (SleepSession) getOverlapChecker().getOverlappedSession());
    }

    @Override
    public void commitEdit(ResultListener resultListener) {
        // Registered before the commit so the TagSleepSessionEvent reaches onEditFinished.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(resultListener);
    }

    @Override
    protected UseCase createCommitUseCase() {
        // The date is sent as a day string at the editor's offset, and the start and end as int
        // seconds.
        return new TagSleepSessionUseCaseImpl(BusProvider.getUIBusInstance(),
                getDateString(mDateField.getValue()), getTimezoneOffset(),
                mStartTimeField.getValue().intValue(), mEndTimeField.getValue().intValue());
    }

    @Override
    protected boolean isTimeValid() {
        // Whole minutes, as for activities: the end may not pass the current minute.
        long startInMinutes = mStartTimeField.getValue() / 60L;
        long endInMinutes = mEndTimeField.getValue() / 60L;
        // Milliseconds become whole minutes here, so they compare with the fields, which hold
        // seconds.
        long nowInMinutes = System.currentTimeMillis() / 1000L / 60L;
        // For example, start 3600 and end 5400 give 60 and 90 minutes, a gap of 30 that must reach
        // the least gap. Seconds within a minute are dropped, so an end later in the current
        // minute still passes.
        return endInMinutes <= nowInMinutes && endInMinutes - startInMinutes >= getLeastTimeGapInMinutes();
    }

    @Override
    protected void onDateChanged(long dateTime) {
        super.onDateChanged(dateTime);
        // Each date has its own stored day, so a new checker loads the newly chosen one.
        setOverlapChecker(new TimeOverlapChecker(mDateField.getValue()));
    }

    private String getDateString(long date) {
        // The calendar uses the offset's timezone, so a time near midnight falls on the day the
        // user sees rather than the device's day.
        Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(getTimezoneOffset()));
        calendar.setTimeInMillis(date * 1000L);
        return DateUtil.dateFormat(calendar);
    }

    private class TimeOverlapChecker implements OverlapChecker {

        private SleepDay mSleepDay;
        private SleepSession mOverlappedSession;

        /**
         * Loads the day of the date (seconds); a day not stored never overlaps.
         */
        private TimeOverlapChecker(long date) {
            mSleepDay = SleepDayQueryManager.getInstance().findSleepDayByDay(getDateString(date), false);
            if (mSleepDay != null) {
                // Done once for each loaded day, before checkOverlap reads its sessions.
                mSleepDay.buildObj();
            }
        }

        @Override
        public boolean checkOverlap() {
            // Cleared first, so a check that finds no overlap leaves no session from an earlier
            // check.
            mOverlappedSession = null;
            if (mSleepDay == null || mSleepDay.getSessions() == null) {
                return false;
            }
            long editingStartTime = mStartTimeField.getValue();
            long editingEndTime = mEndTimeField.getValue();
            for (SleepSession sleepSession : mSleepDay.getSessions()) {
                // Deleted sessions stay in the day's list but are not compared.
                if (sleepSession.isDeleted()) {
                    continue;
                }
                long startTime = sleepSession.getEditingStartTime();
                long endTime = sleepSession.getEditingEndTime();
                // Start inside, end inside, or the edited range encloses the session
                if (editingStartTime >= startTime && editingStartTime < endTime
                        || editingEndTime > startTime && editingEndTime <= endTime
                        || editingStartTime < startTime && editingEndTime > endTime) {
                    // Only the first overlapping session in list order is kept. Touching ends do
                    // not count: against a session 1000..2000, an edit 2000..3000 fails all three
                    // tests, while an edit 500..1500 passes the second.
                    mOverlappedSession = sleepSession;
                    break;
                }
            }
            return mOverlappedSession != null;
        }

        @Override
        public SleepSession getOverlappedSession() {
            return mOverlappedSession;
        }
    }

    /**
     * Otto delivers by event type, so this runs only while the registration made in commitEdit is
     * active; unregistering stops later events of this type from reaching the editor.
     */
    @Subscribe
    public void onEditFinished(TagSleepSessionEvent event) {
        super.onEditFinished(event);
        BusProvider.getUIBusInstance().unregister(this);
    }
}
